package com.welrira.utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Sends the program's output (System.out and System.err) to a file.
 */
public class SaveOutput {
  private static PrintStream savedOut = null;
  private static PrintStream savedErr = null;
  private static PrintStream logStream = null;

  /*--------------------------------------------------------------------------------*/
  /**
   * Sends the output to the file, written afresh; a file that cannot be opened is reported and
   * the output stays where it was.
   */
  public static void start(String file) {
    stop();
    try {
      logStream = new PrintStream(new FileOutputStream(file), true);
    }
    catch (IOException ex) {
      System.err.println(ex.getMessage());
      return;
    }
    savedOut = System.out;
    savedErr = System.err;
    System.setOut(logStream);
    System.setErr(logStream);
  }

  /*--------------------------------------------------------------------------------*/
  /**
   * Sends the output back where it went before start, and closes the file.
   */
  public static void stop() {
    if (logStream == null) return;
    System.setOut(savedOut);
    System.setErr(savedErr);
    logStream.close();
    logStream = null;
  }
}
