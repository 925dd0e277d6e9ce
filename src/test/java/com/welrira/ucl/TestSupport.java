package com.welrira.ucl;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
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
              SwingUtilities.invokeLater(() -> {
                if (answer instanceof String) {
                  pane.setInputValue(answer);
                  pane.setValue(Integer.valueOf(JOptionPane.OK_OPTION));
                }
                else pane.setValue(answer);
                message.complete(String.valueOf(pane.getMessage()));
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

  /** Message of the answered dialog, waiting for it and for the events queued behind it. */
  static String message(Future<String> dialog) throws Exception {
    String message = dialog.get(25, TimeUnit.SECONDS);
    settle();
    return message;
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

  /** The button with the tool tip inside the container. */
  static AbstractButton tip(Container container, String tip) {
    for (Component component : container.getComponents()) {
      if (component instanceof AbstractButton && tip.equals(((AbstractButton) component).getToolTipText())) return (AbstractButton) component;
      AbstractButton found = component instanceof Container ? tip((Container) component, tip) : null;
      if (found != null) return found;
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

  /** The menu bar item at the path of texts, e.g. "Setup", "Academic years". */
  static JMenuItem menuItem(String... path) {
    JMenuItem item = null;
    for (int i = 0; i < Params.frame.getJMenuBar().getMenuCount() && item == null; i++) {
      if (Params.frame.getJMenuBar().getMenu(i).getText().equals(path[0])) item = Params.frame.getJMenuBar().getMenu(i);
    }
    for (int level = 1; level < path.length; level++) {
      JMenu menu = (JMenu) item;
      item = null;
      for (int i = 0; i < menu.getItemCount() && item == null; i++) {
        if (menu.getItem(i) != null && menu.getItem(i).getText().equals(path[level])) item = menu.getItem(i);
      }
    }
    return item;
  }

  /** Chooses the menu item at the path, as the user does. */
  static void click(String... path) throws Exception {
    onEdt(() -> menuItem(path).doClick());
  }

  /** Runs the statement with its values and commits. */
  static void sql(String statement, Object... values) throws Exception {
    PreparedStatement ps = Params.db.prepareStatement(statement);
    for (int i = 0; i < values.length; i++) ps.setObject(i + 1, values[i]);
    ps.executeUpdate();
    ps.close();
    Params.db.commit();
  }

  /** The first column of the first row of the query, as an int. */
  static int count(String query) throws Exception {
    ResultSet resultSet = Params.db.createStatement().executeQuery(query);
    resultSet.next();
    int count = resultSet.getInt(1);
    resultSet.close();
    return count;
  }
}
