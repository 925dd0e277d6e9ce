/*
 * Tests LightDateField as set up from the Params date settings. The first test goes from display
 * text to an SQL literal, through a Derby DATE column, and back to display text. The second test
 * covers empty and impossible dates.
 */
package com.welrira.textfields;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.welrira.ucl.Params;

import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

/**
 * LightDateField's formats as the program sets them from Params: display text to the SQL
 * literal, through a Derby DATE column, and back.
 */
public class LightDateFieldTest {

  @Test
  public void displayDateToDatabaseAndBack() throws Exception {
    LightDateField date = new LightDateField();
    date.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
    date.setDate("5/3/2024");
    // The assertion expects day before month in the display text and a quoted year-month-day
    // literal for the database.
    assertEquals("'2024-03-05'", date.getDBDate());

    // Each run makes a fresh temporary directory, and create=true makes a new embedded Derby
    // database inside it.
    Connection db = DriverManager.getConnection("jdbc:derby:" + Files.createTempDirectory("ucltest").resolve("db") + ";create=true");
    Statement statement = db.createStatement();
    statement.executeUpdate("create table tblDate (WorkDate date)");
    statement.executeUpdate("insert into tblDate values (" + date.getDBDate() + ")");
    // The row is found only if the getDBQueryDate form equals the stored date.
    ResultSet resultSet = statement.executeQuery("select WorkDate from tblDate where WorkDate = " + date.getDBQueryDate());
    resultSet.next();
    LightDateField read = new LightDateField();
    read.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
    read.setDate(resultSet.getDate(1));
    assertEquals("05/03/2024", read.getText());
    db.close();
  }

  @Test
  public void emptyAndInvalidDates() throws Exception {
    LightDateField date = new LightDateField();
    date.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
    date.setDate("");
    assertEquals("", date.getText());
    // An empty date gives the unquoted SQL word null.
    assertEquals("null", date.getDBDate());
    try {
      date.setDate("31/02/2024");
      fail("31/02/2024 taken");
    }
    catch (Exception ex) {
      // A rejected date leaves the text empty.
      assertEquals("", date.getText());
    }
  }
}
