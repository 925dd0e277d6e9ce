package com.welrira.ucl;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Starts the program as UCL does, on a new Derby database in a temporary folder, and drives its
 * modal dialogs. Surefire runs each test class in a JVM of its own.
 */
class TestSupport {

  static boolean started = false;

  /** Opens a new database and builds the main window, once per test class. */
  static synchronized void startProgram() throws Exception {
    if (started) return;
    File folder = Files.createTempDirectory("ucltest").toFile();
    Params.database = "DERBY";
    Params.db_name = new File(folder, "db").getAbsolutePath();
    UCL.openDatabase();
    onEdt(() -> UCL.createFrame());
    started = true;
  }

  /** Runs the code on the event thread and waits for it. */
  static void onEdt(Runnable code) throws Exception {
    SwingUtilities.invokeAndWait(code);
  }

  /**
   * Waits in the background for the next JOptionPane dialog, answers it with the given value
   * (JOptionPane.YES_OPTION, OK_OPTION, ...; for an input dialog a String is entered and OK
   * pressed) and gives its message.
   */
  static Future<String> answerDialog(Object answer) {
    CompletableFuture<String> message = new CompletableFuture<String>();
    Thread watcher = new Thread(() -> {
      long end = System.currentTimeMillis() + 20000;
      while (System.currentTimeMillis() < end) {
        for (Window window : Window.getWindows()) {
          if (window instanceof JDialog && window.isShowing()) {
            JOptionPane pane = find((JDialog) window, JOptionPane.class);
            if (pane != null) {
              message.complete(String.valueOf(pane.getMessage()));
              SwingUtilities.invokeLater(() -> {
                if (answer instanceof String) {
                  pane.setInputValue(answer);
                  pane.setValue(Integer.valueOf(JOptionPane.OK_OPTION));
                }
                else pane.setValue(answer);
              });
              return;
            }
          }
        }
        try { Thread.sleep(50); } catch (InterruptedException e) { return; }
      }
      message.complete(null);
    });
    watcher.setDaemon(true);
    watcher.start();
    return message;
  }

  /** Message of the answered dialog, waiting for it. */
  static String message(Future<String> dialog) throws Exception {
    return dialog.get(25, TimeUnit.SECONDS);
  }

  /** Starts the code on the event thread without waiting, for code that opens a modal dialog. */
  static void later(Runnable code) {
    SwingUtilities.invokeLater(code);
  }

  /** Waits until every queued event has run. */
  static void settle() throws Exception {
    onEdt(() -> { });
  }

  /** The first component of the class inside the container, depth first. */
  static <T> T find(Container container, Class<T> type) {
    for (Component component : container.getComponents()) {
      if (type.isInstance(component)) return type.cast(component);
      if (component instanceof Container) {
        T found = find((Container) component, type);
        if (found != null) return found;
      }
    }
    return null;
  }

  /** The button with the text inside the container. */
  static AbstractButton button(Container container, String text) {
    for (Component component : container.getComponents()) {
      if (component instanceof AbstractButton && text.equals(((AbstractButton) component).getText())) return (AbstractButton) component;
      if (component instanceof Container) {
        AbstractButton found = button((Container) component, text);
        if (found != null) return found;
      }
    }
    return null;
  }

  /** Waits for a showing window of the class and gives it. */
  static <T extends Window> T window(Class<T> type) throws Exception {
    long end = System.currentTimeMillis() + 20000;
    while (System.currentTimeMillis() < end) {
      for (Window window : Window.getWindows()) {
        if (type.isInstance(window) && window.isShowing()) return type.cast(window);
      }
      Thread.sleep(50);
    }
    return null;
  }
}
