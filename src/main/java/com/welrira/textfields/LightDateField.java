package com.welrira.textfields;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Date without a component: turns display text, java.util.Date values and SQL date literals into
 * each other. An empty field has no date.
 */
public class LightDateField {

  /* Display format: day, month, year, joined by the delimiter */
  public static final int DDMMYYYY = 1;

  /* Database formats: both databases take a quoted ISO date ('yyyy-mm-dd') for a DATE column */
  public static final int DB_ISO = 1;
  public static final int DB_MYSQL = 2;

  private String delimiter = "/";
  private Calendar date = null;

  public LightDateField() {
  }

  /*--------------------------------------------------------------------------------*/
  /**
   * DDMMYYYY is the one display format, and DB_ISO and DB_MYSQL give the same literal, so only
   * the delimiter changes what the field does.
   */
  public void setDisplayFormat(int displayFormat, String delimiter, int dbFormat) {
    this.delimiter = delimiter;
  }

  /*--------------------------------------------------------------------------------*/
  /**
   * Takes the date part of a value; null empties the field.
   */
  public void setDate(Date value) {
    if (value == null) {
      date = null;
      return;
    }
    date = Calendar.getInstance();
    date.setTime(value);
    date.set(Calendar.HOUR_OF_DAY, 0);
    date.set(Calendar.MINUTE, 0);
    date.set(Calendar.SECOND, 0);
    date.set(Calendar.MILLISECOND, 0);
  }

  /*--------------------------------------------------------------------------------*/
  /**
   * Takes display text, e.g. 5/3/2024 for 5 March 2024; blank empties the field.
   */
  public void setDate(String text) throws Exception {
    if (text.trim().equals("")) {
      date = null;
      return;
    }
    String invalid = "Enter a valid date (dd" + delimiter + "mm" + delimiter + "yyyy): " + text;
    String d = Pattern.quote(delimiter);
    Matcher matcher = Pattern.compile("(\\d{1,2})" + d + "(\\d{1,2})" + d + "(\\d{4})").matcher(text.trim());
    if (!matcher.matches()) throw new Exception(invalid);
    Calendar value = Calendar.getInstance();
    value.clear();
    value.setLenient(false);
    value.set(Integer.parseInt(matcher.group(3)), Integer.parseInt(matcher.group(2)) - 1, Integer.parseInt(matcher.group(1)));
    try {
      value.getTime();
    }
    catch (IllegalArgumentException ex) {
      throw new Exception(invalid);
    }
    date = value;
  }

  /*--------------------------------------------------------------------------------*/
  /**
   * The date, or null for an empty field.
   */
  public Calendar getDate() {
    return date;
  }

  /*--------------------------------------------------------------------------------*/
  /**
   * The display text, or "" for an empty field.
   */
  public String getText() {
    if (date == null) return "";
    return new SimpleDateFormat("dd" + delimiter + "MM" + delimiter + "yyyy").format(date.getTime());
  }

  /*--------------------------------------------------------------------------------*/
  /**
   * The SQL literal for inserts and updates: 'yyyy-mm-dd', or null for an empty field.
   */
  public String getDBDate() {
    if (date == null) return "null";
    return new SimpleDateFormat("''yyyy-MM-dd''").format(date.getTime());
  }

  /*--------------------------------------------------------------------------------*/
  /**
   * The SQL literal for where clauses; the same as getDBDate.
   */
  public String getDBQueryDate() {
    return getDBDate();
  }
}
