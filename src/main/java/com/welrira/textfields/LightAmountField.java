package com.welrira.textfields;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.ParsePosition;

/**
 * Amount held as its display text in the amount format, without a component: turns table cell
 * text and database values into each other. An empty field is the amount 0.
 */
public class LightAmountField {
  private DecimalFormat amountFormat;
  private String text = "";

  public LightAmountField() {
    setAmountFormat(new DecimalFormat().toPattern());
  }

  /*--------------------------------------------------------------------------------*/
  /**
   * Sets the DecimalFormat pattern (e.g. "#,##0.00"); amounts are rounded half up to it.
   */
  public void setAmountFormat(String pattern) {
    amountFormat = new DecimalFormat(pattern);
    amountFormat.setRoundingMode(RoundingMode.HALF_UP);
    amountFormat.setParseBigDecimal(true);
  }

  /*--------------------------------------------------------------------------------*/
  public void setAmount(double amount) {
    text = amountFormat.format(amount);
  }

  /*--------------------------------------------------------------------------------*/
  /**
   * Takes text in the amount format; null or blank empties the field.
   */
  public void setAmount(String amount) throws Exception {
    if (amount == null || amount.trim().equals("")) {
      text = "";
      return;
    }
    ParsePosition position = new ParsePosition(0);
    Number number = amountFormat.parse(amount.trim(), position);
    if (number == null || position.getIndex() < amount.trim().length()) {
      throw new Exception("Enter a valid amount: " + amount);
    }
    text = amountFormat.format(number);
  }

  /*--------------------------------------------------------------------------------*/
  /**
   * The amount as shown, as a plain decimal for SQL text.
   */
  public BigDecimal getAmount() {
    if (text.equals("")) return BigDecimal.ZERO;
    return (BigDecimal) amountFormat.parse(text, new ParsePosition(0));
  }

  /*--------------------------------------------------------------------------------*/
  public String getText() {
    return text;
  }
}
