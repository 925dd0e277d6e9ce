package com.welrira.textfields;

/**
 * Whole number held as its display text, without a component: turns table cell text and
 * database values into each other. An empty field is the number 0.
 */
public class LightNumberField {
  private String text = "";

  public LightNumberField() {
  }

  /*--------------------------------------------------------------------------------*/
  public void setNumber(int number) {
    text = Integer.toString(number);
  }

  /*--------------------------------------------------------------------------------*/
  /**
   * Takes display text; null or blank empties the field.
   */
  public void setNumber(String number) throws Exception {
    if (number == null || number.trim().equals("")) {
      text = "";
      return;
    }
    try {
      setNumber(Integer.parseInt(number.trim()));
    }
    catch (NumberFormatException ex) {
      throw new Exception("Enter a whole number: " + number);
    }
  }

  /*--------------------------------------------------------------------------------*/
  public int getNumber() {
    if (text.equals("")) return 0;
    return Integer.parseInt(text);
  }

  /*--------------------------------------------------------------------------------*/
  public String getText() {
    return text;
  }
}
