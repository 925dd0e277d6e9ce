package com.welrira.textfields;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * Text field for an amount: takes digits, and the decimal and grouping separators that the
 * amount format uses; its text converts to and from amounts as LightAmountField's does.
 */
public class AmountField extends NumberField {
  private DecimalFormat amountFormat = new DecimalFormat();
  private LightAmountField amount = new LightAmountField();

  public AmountField() {
  }

  /*--------------------------------------------------------------------------------*/
  /**
   * Sets the DecimalFormat pattern (e.g. "#,##0.00").
   */
  public void setAmountFormat(String pattern) {
    amountFormat = new DecimalFormat(pattern);
    amount.setAmountFormat(pattern);
  }

  /*--------------------------------------------------------------------------------*/
  public void setAmount(double value) {
    amount.setAmount(value);
    setText(amount.getText());
  }

  /*--------------------------------------------------------------------------------*/
  public void setAmount(String value) throws Exception {
    amount.setAmount(value);
    setText(amount.getText());
  }

  /*--------------------------------------------------------------------------------*/
  /**
   * The amount the text shows, as a plain decimal for SQL text.
   */
  public BigDecimal getAmount() throws Exception {
    amount.setAmount(getText());
    return amount.getAmount();
  }

  /*--------------------------------------------------------------------------------*/
  protected boolean accepts(char c) {
    if (super.accepts(c)) return true;
    if (c == amountFormat.getDecimalFormatSymbols().getDecimalSeparator()) return amountFormat.getMaximumFractionDigits() > 0;
    return amountFormat.isGroupingUsed() && c == amountFormat.getDecimalFormatSymbols().getGroupingSeparator();
  }
}
