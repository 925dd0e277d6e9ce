package com.welrira.utils;

/**
 * String helpers.
 */
public class StringManager {

  /*--------------------------------------------------------------------------------*/
  /**
   * The text for use inside a quoted SQL string literal: each single quote is doubled.
   */
  public static String SQLStringFormat(String text) {
    return text.replace("'", "''");
  }
}
