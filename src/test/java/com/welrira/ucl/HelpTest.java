/*
 * Opens help and About dialogs through Navigation's actions and the menu bar, then waits for them
 * by polling: dialog() finds the showing EscapeDialog by its title, and page() waits until its
 * editor pane has loaded a page whose path ends as expected. The tests follow a link in the
 * contents, open screen help for each screen, and step from About to the version history and bug
 * list pages.
 */
package com.welrira.ucl;

import static org.junit.Assert.*;

import com.welrira.utils.EscapeDialog;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.text.Document;

import org.junit.Before;
import org.junit.Test;

public class HelpTest {

  @Before
  public void start() throws Exception {
    TestSupport.startProgram();
  }

  /** The showing dialog of the title, waiting for it. */
  static EscapeDialog dialog(String title) throws Exception {
    // Polls up to 400 times at 50 ms, about 20 seconds, and gives null if no such dialog appears.
    for (int i = 0; i < 400; i++) {
      for (Window window : Window.getWindows()) {
        if (window instanceof EscapeDialog && window.isShowing() && title.equals(((EscapeDialog) window).getTitle())) return (EscapeDialog) window;
      }
      Thread.sleep(50);
    }
    return null;
  }

  /** The name of the page the dialog shows once loaded. */
  static String page(EscapeDialog dialog, String expected) throws Exception {
    JEditorPane pane = TestSupport.find(dialog, JEditorPane.class);
    // Waits up to 200 × 50 ms for the page; the file must then exist on disk, so the page has to
    // be a local file.
    for (int i = 0; i < 200 && (pane.getPage() == null || !pane.getPage().getPath().endsWith(expected)); i++) Thread.sleep(50);
    assertTrue(new File(pane.getPage().getPath()).exists());
    return new File(pane.getPage().getPath()).getName();
  }

  static JMenuItem menuItem(String menuText, String itemText) {
    for (int m = 0; m < Params.frame.getJMenuBar().getMenuCount(); m++) {
      JMenu menu = Params.frame.getJMenuBar().getMenu(m);
      // Only the menu whose text matches is scanned; getItem returns null for a separator, hence
      // the null check.
      for (int i = 0; menu.getText().equals(menuText) && i < menu.getItemCount(); i++) {
        if (menu.getItem(i) != null && menu.getItem(i).getText().equals(itemText)) return menu.getItem(i);
      }
    }
    return null;
  }

  @Test
  public void contentsOpensChosenTopic() throws Exception {
    TestSupport.onEdt(() -> Params.navigation.helpContentsAction.actionPerformed(null));
    EscapeDialog help = dialog("UCL - Help");
    JEditorPane pane = TestSupport.find(help, JEditorPane.class);
    TestSupport.onEdt(() -> {
      try {
        Document doc = pane.getDocument();
        // The offset of the link text plus 2 lands inside the link; modelToView2D turns that
        // offset into a rectangle, and the click goes 2 pixels below its top.
        Rectangle link = pane.modelToView2D(doc.getText(0, doc.getLength()).indexOf("Setup > Activities") + 2).getBounds();
        pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_CLICKED, 0, 0, link.x, link.y + 2, 1, false, MouseEvent.BUTTON1));
      }
      catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
    assertEquals("Activity.html", page(help, "Activity.html"));
    TestSupport.onEdt(() -> help.dispose());
  }

  @Test
  public void screenHelpOpensScreenPage() throws Exception {
    TestSupport.onEdt(() -> menuItem("Setup", "Activities").doClick());
    TestSupport.onEdt(() -> Params.navigation.screenHelpAction.actionPerformed(null));
    EscapeDialog help = dialog("UCL - Help");
    assertEquals("Activity.html", page(help, "Activity.html"));
    TestSupport.onEdt(() -> help.dispose());

    Set<String> pages = new HashSet<String>();
    String[] screens = {"Menu Accelerators", "User Types", "User Details", "Menu Access", "Logged On Users", "Parameter Details", "Academic Years",
        "Activities", "Lecturers", "Administrators", "Modules", "Teaching Assistants", "Work Undertaken"};
    // Each screen is shown and its help opened in one step; the set of page file names must end
    // with one entry per screen, so no two screens share a page.
    for (String screen : screens) {
      TestSupport.onEdt(() -> {
        Params.navigation.showScreen(screen, false);
        Params.navigation.screenHelpAction.actionPerformed(null);
      });
      EscapeDialog screenHelp = dialog("UCL - Help");
      pages.add(page(screenHelp, ".html"));
      TestSupport.onEdt(() -> screenHelp.dispose());
    }
    assertEquals(screens.length, pages.size());
  }

  @Test
  public void aboutShowsVersionHistoryAndBugList() throws Exception {
    // The click is queued rather than waited for, because About stays open until Ok is clicked.
    TestSupport.later(() -> menuItem("Help", "About UCL...").doClick());
    EscapeDialog about = dialog("About UCL");
    JLabel title = TestSupport.find(about, JLabel.class);
    assertEquals(Params.licensedApplicationTitle, title.getText());
    // The version label is the second child of the panel that holds the title label.
    assertEquals("Version 1.0", ((JLabel) title.getParent().getComponent(1)).getText());
    TestSupport.onEdt(() -> TestSupport.button(about, "Version history").doClick());
    EscapeDialog history = dialog("UCL - Version History");
    assertEquals("VersionHistory.html", page(history, "VersionHistory.html"));
    TestSupport.onEdt(() -> TestSupport.button(history, "Bug list").doClick());
    assertEquals("BugList.html", page(history, "BugList.html"));
    TestSupport.onEdt(() -> history.dispose());
    TestSupport.onEdt(() -> TestSupport.button(about, "Ok").doClick());
    assertFalse(about.isShowing());
  }
}
