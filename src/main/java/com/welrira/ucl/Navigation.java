/*
 * Builds the main window's menu bar, tool bar and status bar, plus a card panel that holds every
 * registered screen, and sends each menu and tool bar command to whichever screen is on show. A
 * command reaches a screen by looking up a public method by name (clear, find, save, delete and so
 * on) through reflection. A screen takes part in a command just by declaring that method, and a
 * missing method is treated as nothing to do. Switching screens clears the old screen, offering to
 * save first, then shows the new card, enables only that screen's actions and calls its init
 * method. Save and delete then commit or roll back the shared Params.db, and every error is shown
 * as a dialog over Params.frame.
 */
package com.welrira.ucl;

import com.welrira.textfields.TextField;
import com.welrira.utils.ClearAllAction;
import com.welrira.utils.CopyAction;
import com.welrira.utils.CutAction;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.PasteAction;
import com.welrira.utils.SaveOutput;
import com.welrira.utils.SelectAllAction;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.border.BevelBorder;
import javax.swing.border.SoftBevelBorder;

/**
 * The constructor builds the card panel, menu bar, tool bar and status bar once, and the getters
 * near the end hand them out. The frame, database, logged-on user and menu settings are all read
 * from Params rather than held here.
 */
public class Navigation {
    /**
     * Uses CardLayout, with one card per registered screen, each named by its applicationScreens
     * key.
     */
    private JPanel navigationPanel = new JPanel();
    private JMenuBar menuBar = null;
    private JToolBar toolBar = null;
    private JToolBar statusBar = null;
    /**
     * Switches cards by name. showScreen passes the registry key, so the card names given in
     * createNavigationPanel must match the keys used everywhere else.
     */
    private CardLayout navigationLayout = new CardLayout();
    /**
     * The object of the screen on show, whose methods every action method calls through
     * reflection. It stays null until the first screen is shown, and while null each action method
     * returns at once without acting.
     */
    private Object currentScreen;
    private ApplicationScreen currentApplicationScreen;
    /**
     * Registry key of the screen on show. screenHelpAction and refreshEnabledActions read it, and
     * showScreen pushes the old value onto screenStack before replacing it.
     */
    private String thisScreen;
    /**
     * Keys of the screens that Close goes back to; actionClose pops the last one. navigateTo with
     * addToStack true resets the stack to just "Title", so after any menu navigation Close returns
     * to the title screen.
     */
    private Vector<String> screenStack = new Vector<String>();
    /**
     * Screens keyed by the names that menu items navigate with. A key need not equal the screen's
     * title: the key "Lecturers" has the title "Course Leaders", and "User Details" has "System
     * Users".
     */
    private Hashtable<String,ApplicationScreen> applicationScreens = new Hashtable<String,ApplicationScreen>();

    
    /**
     * Each action is shared by its menu item and its tool bar button, so one setEnabled call in
     * setEnabledActions greys out or enables both controls together.
     */
    public AbstractAction closeAction;
    public AbstractAction clearAction;
    public AbstractAction clearFilterAction;
    public AbstractAction findAction;
    public AbstractAction saveAction;
    public AbstractAction printAction;
    public AbstractAction printPreviewAction;
    public AbstractAction addAction;
    public AbstractAction deleteAction;
    public AbstractAction helpContentsAction;
    public AbstractAction screenHelpAction;
    public AbstractAction exportToExcelAction;  
    public AbstractAction chartAction;
    public AbstractAction emailAction;
    /**
     * These edit actions are built in createActions but setEnabledActions never touches them, so
     * their enabled state is whatever their own classes give it, whichever screen is on show.
     */
    public ClearAllAction clearAllAction;
    public SelectAllAction selectAllAction;
    public CutAction cutAction;
    public CopyAction copyAction;
    public PasteAction pasteAction;  
    /**
     * Status bar fields, public so code outside this class can write to them. setStatus is the
     * route used here for the message field.
     */
    public TextField statusMessage = new TextField();
    public TextField userId = new TextField();
    public TextField userType = new TextField();
    public TextField environment = new TextField();
    /**
     * Built once with this object and reused by each createSecurityMenu call. Its tick is reset
     * from Params.securityEnabled every time the menu bar is built.
     */
    public JCheckBoxMenuItem securityEnabledMenuOption = new JCheckBoxMenuItem("Enable security",false);
    /**
     * One three-element Vector per item passed through setMenuItemAccelerator: the full "|"-joined
     * path, the menu name and the item name. createMenuBar replaces it with an empty Vector before
     * building.
     */
    public Vector<Object> configurableAcceleratorMenuItems = null;
    /**
     * Same three-element layout as configurableAcceleratorMenuItems, but filled by
     * setMenuItemAccess, so it lists only items that go through the access check.
     */
    public Vector<Vector> configurableAccessMenuItems = null;
    /**
     * One MenuItemHelpTopic per item passed through setMenuItemHelp, holding its help page, names
     * and "|"-joined path.
     */
    public Vector<MenuItemHelpTopic> menuItemHelpTopics = null;

    /**
     * The order of these calls matters. Each later step reads something an earlier one built, and
     * the last step needs all of them.
     */
    public Navigation() {
      // Loads images first because createActions, every menu, the tool bar and the title screen
      // take their icons from Images.
      Images.loadImages();
      createActions();
      // Must run after createActions. Each screen's action array captures the action references at
      // this moment, so with the order reversed the arrays would hold nulls.
      applicationScreens();
      // Runs after the registry exists, because getScreenHelpURL looks up registry entries while
      // the menus are built.
      createMenuBar();
      createToolBar();
      createStatusBar();
      // Adds the cards only after applicationScreens has filled the registry, since it walks that
      // table.
      createNavigationPanel();
      // Shows the title card without pushing onto the stack. currentScreen is still null here, so
      // actionClear returns true without asking to save, and screenStack stays empty.
      navigateTo("Title",false);
    }

    /**
     * Adds each registered screen's object as a card under its key, so the object must be a
     * Component or the cast fails. Hashtable enumeration order is unspecified, which makes the
     * card CardLayout shows first arbitrary until the constructor's navigateTo("Title") picks one.
     */
    private void createNavigationPanel() {
      navigationPanel.setLayout(navigationLayout);
      Enumeration screens = applicationScreens.keys();
      while (screens.hasMoreElements()) {
        String screenName = (String)screens.nextElement();
        ApplicationScreen screen = applicationScreens.get(screenName);
        // The cast depends on every screen object in the registry being a Swing component, which
        // holds for the title JPanel and is required of every other screen class.
        Component screenObject = (Component)screen.getScreenObject();
        navigationPanel.add(screenObject, screenName);
      }
    }

    /**
     * The title card is a white panel with the title image in the BorderLayout centre, so the
     * image sits in the middle of whatever room the card gets.
     */
    private JPanel setupTitleScreen() {
      JPanel titlePanel = new JPanel();
      titlePanel.setLayout(new BorderLayout(0,0));
      titlePanel.setBackground(Color.white);
      titlePanel.add(new JLabel(Images.titleIcon), "Center");

      return titlePanel;
    }

    /**
     * Each ApplicationScreen bundles four things: the screen object, the title suffix for the
     * window, the help page file name and the actions to enable while it shows. The arrays decide
     * which controls work on each screen. For example, Modules lists no saveAction, so the Save
     * button and menu item stay disabled there.
     */
    private void applicationScreens() {
      JPanel titlePanel = setupTitleScreen();
      // The title screen has no help page and an empty action array. On it setEnabledActions
      // leaves only Help topics enabled, so Close, Save and Screen help are all disabled.
      ApplicationScreen titleScreen  = new ApplicationScreen(titlePanel, "UCL", null, new AbstractAction[]{});
      applicationScreens.put("Title",titleScreen);

      ApplicationScreen menuAcceleratorsScreen = new ApplicationScreen(new MenuAccelerators(), "Menu Accelerators", "MenuAccelerators.html", new AbstractAction[]{closeAction,saveAction,screenHelpAction});
      applicationScreens.put("Menu Accelerators", menuAcceleratorsScreen);
      
      ApplicationScreen userTypeScreen = new ApplicationScreen(new UserType(), "User Types", "UserType.html",new AbstractAction[]{closeAction,clearAction,findAction,saveAction,addAction,deleteAction,screenHelpAction});
      applicationScreens.put("User Types", userTypeScreen);

      ApplicationScreen userDetailsScreen = new ApplicationScreen(new UserDetails(), "System Users", "UserDetails.html",new AbstractAction[]{closeAction,clearAction,clearFilterAction,findAction,saveAction,addAction,deleteAction,screenHelpAction});
      applicationScreens.put("User Details", userDetailsScreen);

      ApplicationScreen menuAccessScreen = new ApplicationScreen(new MenuAccess(), "Menu Access", "MenuAccess.html", new AbstractAction[]{closeAction,clearAction,findAction,saveAction,addAction,deleteAction,screenHelpAction});
      applicationScreens.put("Menu Access", menuAccessScreen);

      ApplicationScreen loggedOnUsersScreen = new ApplicationScreen(new LoggedOnUsers(), "Logged On Users", "LoggedOnUsers.html", new AbstractAction[]{closeAction,clearAction,findAction,deleteAction,screenHelpAction});
      applicationScreens.put("Logged On Users", loggedOnUsersScreen);

      ApplicationScreen parameterDetailsScreen = new ApplicationScreen(new ParameterDetails(), "System Parameters", "SystemParameters.html", new AbstractAction[]{closeAction,saveAction,screenHelpAction});
      applicationScreens.put("Parameter Details", parameterDetailsScreen);

      ApplicationScreen academicYearScreen = new ApplicationScreen(new AcademicYear(), "Academic Years", "AcademicYear.html",new AbstractAction[]{closeAction,saveAction,addAction,deleteAction,screenHelpAction});
      applicationScreens.put("Academic Years", academicYearScreen);

      ApplicationScreen activityScreen = new ApplicationScreen(new Activity(), "Activities", "Activity.html",new AbstractAction[]{closeAction,saveAction,addAction,deleteAction,screenHelpAction});
      applicationScreens.put("Activities", activityScreen);
      
      ApplicationScreen lecturerScreen = new ApplicationScreen(new Lecturer(), "Course Leaders", "Lecturer.html",new AbstractAction[]{closeAction,saveAction,addAction,deleteAction,screenHelpAction});
      applicationScreens.put("Lecturers", lecturerScreen);
      
      ApplicationScreen administratorScreen = new ApplicationScreen(new Administrator(),"Administrators","Administrator.html",new AbstractAction[]{closeAction,saveAction,addAction,deleteAction,screenHelpAction});
      applicationScreens.put("Administrators", administratorScreen);
      
      ApplicationScreen modulesScreen = new ApplicationScreen(new Modules(),"Modules","Modules.html",new AbstractAction[]{closeAction,findAction,addAction,deleteAction,screenHelpAction});
      applicationScreens.put("Modules",modulesScreen);

      ApplicationScreen teachingAssistantsScreen = new ApplicationScreen(new TeachingAssistants(),"Teaching Assistants","TeachingAssistants.html",new AbstractAction[]{closeAction,findAction,addAction,deleteAction,screenHelpAction});
      applicationScreens.put("Teaching Assistants", teachingAssistantsScreen);

      ApplicationScreen workUndertakenScreen = new ApplicationScreen(new WorkUndertaken(),"Work Undertaken","WorkUndertaken.html",new AbstractAction[]{closeAction,saveAction,findAction,addAction,deleteAction,screenHelpAction});
      applicationScreens.put("Work Undertaken", workUndertakenScreen);
    }

    /**
     * Each anonymous action only forwards to the matching action method further down. Its name and
     * icon appear on both the menu item and the tool bar button built from it.
     */
    private void createActions() {
      closeAction = new AbstractAction("Close", Images.closeIcon) {
        public void actionPerformed(ActionEvent e) {
          actionClose();
        }
      };

      clearAction = new AbstractAction("Clear", Images.clearIcon) {
        public void actionPerformed(ActionEvent e) {
          actionClear(true);
        }
      };
      
      clearFilterAction = new AbstractAction("Clear filter", Images.clearFilterIcon) {
        public void actionPerformed(ActionEvent e) {
          actionClearFilter();
        }
      };      
      
      findAction = new AbstractAction("Find", Images.findIcon) {
        public void actionPerformed(ActionEvent e) {
          actionFind();
        }
      };

      saveAction = new AbstractAction("Save", Images.saveIcon) {
        public void actionPerformed(ActionEvent e) {
          actionSave();
        }
      };

      printAction = new AbstractAction("Print", Images.printIcon) {
        public void actionPerformed(ActionEvent e) {
          actionPrint();
        }
      };

      printPreviewAction = new AbstractAction("Print preview", Images.previewIcon) {
        public void actionPerformed(ActionEvent e) {
          actionPrintPreview();
        }
      };

      addAction = new AbstractAction("Add record", Images.addIcon) {
        public void actionPerformed(ActionEvent e) {
          actionAdd();
        }
      };

      deleteAction = new AbstractAction("Delete record", Images.deleteIcon) {
        public void actionPerformed(ActionEvent e) {
          actionDelete();
        }
      };
      
      helpContentsAction = new AbstractAction("Help topics", Images.helpContentsIcon) {
        public void actionPerformed(ActionEvent e) {
          actionHelp("Contents");
        }
      };

      // Reads thisScreen when clicked, not when created, so the help shown is always for the
      // screen on show at that moment.
      screenHelpAction = new AbstractAction("Help using this screen", Images.screenHelpIcon) {
        public void actionPerformed(ActionEvent e) {
          actionHelp(thisScreen);
        }
      };

      exportToExcelAction = new AbstractAction("Export to Excel",Images.excelIcon) {
        public void actionPerformed(ActionEvent e) {
          actionExportToExcel();
        }
      };

      chartAction = new AbstractAction("Chart",Images.chartIcon) {
        public void actionPerformed(ActionEvent e) {
          actionChart();
        }
      };

      emailAction = new AbstractAction("Email",Images.emailIcon) {
        public void actionPerformed(ActionEvent e) {
          actionEmail();
        }
      };

      // The cut, copy and paste actions take icons from Images. The clear-all and select-all
      // actions are built without one.
      cutAction = new CutAction(Images.cutIcon);
      copyAction = new CopyAction(Images.copyIcon);
      pasteAction = new PasteAction(Images.pasteIcon);
      clearAllAction = new ClearAllAction();
      selectAllAction = new SelectAllAction();
    }

    //-----------------------------------------------------------------------------------------------------------------
    // Menu bar creation
    //-----------------------------------------------------------------------------------------------------------------
    
    public void createMenuBar() {
      // All three Vectors are replaced before any menu is built, so entries from an earlier build
      // do not pile up when createMenuBar runs again. The Params setup calls also come first,
      // because setMenuItemAccelerator and setMenuItemAccess read Params.menuItemAccelerators and
      // Params.menuItemAccess while the menus are built.
      configurableAcceleratorMenuItems = new Vector<Object>();
      Params.setupMenuItemAccelerators();
      configurableAccessMenuItems = new Vector<Vector>();
      Params.setupMenuItemAccess();
      menuItemHelpTopics = new Vector<MenuItemHelpTopic>();
      menuBar = new JMenuBar();
      JMenu fileMenu = createFileMenu();
      JMenu editMenu = createEditMenu();
      JMenu viewMenu = createViewMenu();
      JMenu appMenu = createSetupMenu();
      JMenu teachingAssistantsMenu = createTeachingAssistantsMenu();
      JMenu reportsMenu = createReportsMenu();
      JMenu helpMenu = createHelpMenu();
      
      // For one combination of the numeric settings Params.opSystem and Params.applicationLF, the
      // bar and each top-level menu take the default background colour of a freshly made JPanel.
      if (Params.opSystem==5 && Params.applicationLF==1) {
        Color menuColour = (new JPanel()).getBackground();
        menuBar.setBackground(menuColour);
        fileMenu.setBackground(menuColour);
        editMenu.setBackground(menuColour);
        viewMenu.setBackground(menuColour);
        appMenu.setBackground(menuColour);
        teachingAssistantsMenu.setBackground(menuColour);
        reportsMenu.setBackground(menuColour);
        helpMenu.setBackground(menuColour);
      }
      
      // The order of these adds is the left-to-right order of the menus in the bar.
      menuBar.add(fileMenu);
      menuBar.add(editMenu);
      menuBar.add(viewMenu);
      menuBar.add(appMenu);
      menuBar.add(teachingAssistantsMenu);
      menuBar.add(reportsMenu);
      menuBar.add(helpMenu);
    }

    /**
     * Items bound to the shared actions get fixed accelerators here and skip the configurable
     * accelerator, access and help bookkeeping. Only the Database submenu items go through
     * setMenuItemAccelerator, setMenuItemAccess and setMenuItemHelp.
     */
    private JMenu createFileMenu() {
      JMenuItem menuItem = null;
      JMenu fileMenu = new JMenu("File");
      
      fileMenu.setMnemonic('F');
      fileMenu.setIcon(Images.fileMenuIcon);

      // Mnemonics and accelerators are set on the JMenuItem returned by add, not on the action, so
      // the tool bar buttons built from the same actions do not get them.
      menuItem = fileMenu.add(clearAction);
      menuItem.setMnemonic('L');
      menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, ActionEvent.CTRL_MASK));

      menuItem = fileMenu.add(clearFilterAction);
      menuItem.setMnemonic('T');
      menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, ActionEvent.CTRL_MASK));
      
      menuItem = fileMenu.add(findAction);
      menuItem.setMnemonic('F');
      menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, ActionEvent.CTRL_MASK));

      menuItem = fileMenu.add(closeAction);
      menuItem.setMnemonic('C');
      // Close is Shift+Escape.
      menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, ActionEvent.SHIFT_MASK));

      fileMenu.add(new JSeparator());

      menuItem = fileMenu.add(saveAction);
      menuItem.setMnemonic('S');
      menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK));
      
      menuItem = fileMenu.add(printAction);
      menuItem.setMnemonic('P');
      menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, ActionEvent.CTRL_MASK));
      
      menuItem = fileMenu.add(printPreviewAction);
      menuItem.setMnemonic('W');
      menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, ActionEvent.CTRL_MASK));

      menuItem = fileMenu.add(exportToExcelAction);
      menuItem.setMnemonic('O');
      menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, ActionEvent.CTRL_MASK));

      menuItem = fileMenu.add(chartAction);
      menuItem.setMnemonic('R');
      menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, ActionEvent.CTRL_MASK));
      
      fileMenu.add(new JSeparator());

      // Passes the File menu's text as the parent, so the stored paths of the Database items read
      // like "File|Database|Export database".
      menuItem = fileMenu.add(createDatabaseMenu(fileMenu.getText()));
      menuItem.setIcon(Images.databaseIcon);
      
      fileMenu.add(new JSeparator());

      // Alt+F4 and this item call AppExit directly, without going through saveModifications, so
      // unsaved changes on the current screen are not offered for saving.
      menuItem = fileMenu.add("Exit");
      menuItem.setMnemonic('X');
      menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F4, ActionEvent.ALT_MASK));
      menuItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          AppExit();
        }
      });
      
      return fileMenu;
    }

    /**
     * Every item follows the same pattern: mnemonic, configurable accelerator, access check, help
     * topic, then a listener. setMenuItemAccess may disable an item for the current user when the
     * menu is built.
     */
    private JMenu createDatabaseMenu(String parentMenu) {
      JMenuItem menuItem = null;
      JMenu databaseMenu = new JMenu("Database");
      
      databaseMenu.setMnemonic('D');

      menuItem = databaseMenu.add("Export database");
      menuItem.setMnemonic('E');
      setMenuItemAccelerator(menuItem,databaseMenu.getText(),menuItem.getText(),parentMenu);
      setMenuItemAccess(menuItem,databaseMenu.getText(),menuItem.getText(),parentMenu);
      setMenuItemHelp("ExportDatabase.html",databaseMenu.getText(),menuItem.getText(),parentMenu);
      // The listener only constructs the dialog and keeps no reference to it. Nothing here checks
      // for unsaved changes on the current screen first.
      menuItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          new ExportDatabaseDialog();
        }
      });

      menuItem = databaseMenu.add("Import database");
      menuItem.setMnemonic('I');
      setMenuItemAccelerator(menuItem,databaseMenu.getText(),menuItem.getText(),parentMenu);
      setMenuItemAccess(menuItem,databaseMenu.getText(),menuItem.getText(),parentMenu);  
      setMenuItemHelp("ImportDatabase.html",databaseMenu.getText(),menuItem.getText(),parentMenu);
      menuItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          new ImportDatabaseDialog();
        }
      });

      databaseMenu.add(new JSeparator());

      menuItem = databaseMenu.add("Clear down database");
      menuItem.setMnemonic('C');
      setMenuItemAccelerator(menuItem,databaseMenu.getText(),menuItem.getText(),parentMenu);
      setMenuItemAccess(menuItem,databaseMenu.getText(),menuItem.getText(),parentMenu);  
      setMenuItemHelp("DeleteDatabase.html",databaseMenu.getText(),menuItem.getText(),parentMenu);
      menuItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          new DeleteDatabaseDialog();
        }
      });
      
      return databaseMenu;
    }

    /**
     * The add and delete items share addAction and deleteAction with the tool bar, so they follow
     * the per-screen enabling done by setEnabledActions.
     */
    private JMenu createEditMenu() {
      JMenuItem menuItem = null;
      JMenu editMenu = new JMenu("Edit");    
      
      editMenu.setMnemonic('E');
      editMenu.setIcon(Images.editMenuIcon);

      menuItem = editMenu.add(addAction);
      menuItem.setMnemonic('D');
      menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, ActionEvent.CTRL_MASK));

      menuItem = editMenu.add(deleteAction);
      menuItem.setMnemonic('E');
      menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, ActionEvent.CTRL_MASK));

      editMenu.add(new JSeparator());

      // Clear all, select all, cut, copy and paste get mnemonics but no accelerators here.
      menuItem = editMenu.add(clearAllAction);
      menuItem.setMnemonic('L');

      menuItem = editMenu.add(selectAllAction);
      menuItem.setMnemonic('A');

      editMenu.add(new JSeparator());

      menuItem = editMenu.add(cutAction);
      menuItem.setMnemonic('T');

      menuItem = editMenu.add(copyAction);
      menuItem.setMnemonic('C');

      menuItem = editMenu.add(pasteAction);
      menuItem.setMnemonic('P');
      
      editMenu.add(new JSeparator());

      // Gets a configurable accelerator and a help topic but no setMenuItemAccess call, so every
      // user can open the Menu Accelerators screen.
      menuItem = editMenu.add("Menu shortcuts");
      menuItem.setMnemonic('M');
      setMenuItemAccelerator(menuItem,editMenu.getText(),menuItem.getText(),null);
      setMenuItemHelp(getScreenHelpURL("Menu Accelerators"),editMenu.getText(),menuItem.getText(),null);
      menuItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          navigateTo("Menu Accelerators",true);
        }
      });
      
      // Added only when security is on and the user is not SYSTEM, judged when the menu is built.
      // Ticking or unticking security later does not add or remove it until createMenuBar runs
      // again.
      if (Params.securityEnabled && !Params.userID.equals("SYSTEM")) {
        menuItem = editMenu.add("Change password");
        menuItem.setMnemonic('P');
        setMenuItemAccelerator(menuItem,editMenu.getText(),menuItem.getText(),null);
        setMenuItemHelp("ChangePassword.html",editMenu.getText(),menuItem.getText(),null);
        menuItem.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            changePassword();
          }
        });
      }

      return editMenu;
    }
  
    /**
     * The View menu holds a single item, with no accelerator and no access check.
     */
    private JMenu createViewMenu() {
      JMenuItem menuItem = null;
      JMenu viewMenu = new JMenu("View");
      
      viewMenu.setMnemonic('V');
      viewMenu.setIcon(Images.viewMenuIcon);
      
      // Refresh only repaints Params.frame. It does not reload data on the current screen.
      menuItem = viewMenu.add("Refresh");
      menuItem.setMnemonic('F');
      menuItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          Params.frame.repaint();
        }
      });

      return viewMenu;
    }  
  
    /**
     * Every item here except the Security submenu navigates with addToStack true, which clears the
     * current screen (offering to save) and leaves the back stack holding just "Title".
     */
    private JMenu createSetupMenu() {
      JMenuItem menuItem = null; 
      JMenu setupMenu = new JMenu("Setup");
      
      setupMenu.setMnemonic('S');
      setupMenu.setIcon(Images.setupMenuIcon);
      
      // The Security submenu is built with "Setup" as its parent, so its items get paths like
      // "Setup|Security|User types".
      menuItem = setupMenu.add(createSecurityMenu(setupMenu.getText()));
      
      setupMenu.add(new JSeparator());
      
      // The help page comes from the registry entry for "Parameter Details" through
      // getScreenHelpURL, so the menu help and the screen's own help always name the same page.
      menuItem = setupMenu.add("System configuration");
      menuItem.setMnemonic('C');
      setMenuItemAccelerator(menuItem,setupMenu.getText(),menuItem.getText(),null);
      setMenuItemAccess(menuItem,setupMenu.getText(),menuItem.getText(),null);
      setMenuItemHelp(getScreenHelpURL("Parameter Details"),setupMenu.getText(),menuItem.getText(),null);
      menuItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          navigateTo("Parameter Details",true);
        }
      });
        
      setupMenu.add(new JSeparator());
      
      menuItem = setupMenu.add("Academic years");
      menuItem.setMnemonic('Y');
      setMenuItemAccelerator(menuItem,setupMenu.getText(),menuItem.getText(),null);
      setMenuItemAccess(menuItem,setupMenu.getText(),menuItem.getText(),null);
      setMenuItemHelp(getScreenHelpURL("Academic Years"),setupMenu.getText(),menuItem.getText(),null);
      menuItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          navigateTo("Academic Years",true);
        }
      });

      menuItem = setupMenu.add("Activities");
      menuItem.setMnemonic('A');
      setMenuItemAccelerator(menuItem,setupMenu.getText(),menuItem.getText(),null);
      setMenuItemAccess(menuItem,setupMenu.getText(),menuItem.getText(),null);
      setMenuItemHelp(getScreenHelpURL("Activities"),setupMenu.getText(),menuItem.getText(),null);
      menuItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          navigateTo("Activities",true);
        }
      });
      
      menuItem = setupMenu.add("Course leaders");
      menuItem.setMnemonic('L');
      setMenuItemAccelerator(menuItem,setupMenu.getText(),menuItem.getText(),null);
      setMenuItemAccess(menuItem,setupMenu.getText(),menuItem.getText(),null);
      setMenuItemHelp(getScreenHelpURL("Lecturers"),setupMenu.getText(),menuItem.getText(),null);
      menuItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          navigateTo("Lecturers",true);
        }
      });
      
      menuItem = setupMenu.add("Administrators");
      menuItem.setMnemonic('D');
      setMenuItemAccelerator(menuItem,setupMenu.getText(),menuItem.getText(),null);
      setMenuItemAccess(menuItem,setupMenu.getText(),menuItem.getText(),null);
      setMenuItemHelp(getScreenHelpURL("Administrators"),setupMenu.getText(),menuItem.getText(),null);
      menuItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          navigateTo("Administrators",true);
        }
      });
      
      menuItem = setupMenu.add("Modules");
      menuItem.setMnemonic('M');
      setMenuItemAccelerator(menuItem,setupMenu.getText(),menuItem.getText(),null);
      setMenuItemAccess(menuItem,setupMenu.getText(),menuItem.getText(),null);
      setMenuItemHelp(getScreenHelpURL("Modules"),setupMenu.getText(),menuItem.getText(),null);
      menuItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          navigateTo("Modules",true);
        }
      });
      
      return setupMenu;
    }

    /**
     * The enable-security check box and four navigation items. The check box goes through the same
     * accelerator, access and help bookkeeping as ordinary items.
     */
    private JMenu createSecurityMenu(String parentMenu) {
      JMenuItem menuItem = null;
      JMenu securityMenu = new JMenu("Security");
      
      securityMenu.setMnemonic('S');

      // The tick is refreshed from Params.securityEnabled each time the menu is built, because the
      // check box object itself is reused.
      securityEnabledMenuOption.setState(Params.securityEnabled);
      securityMenu.add(securityEnabledMenuOption) ;
      setMenuItemAccelerator(securityEnabledMenuOption,securityMenu.getText(),securityEnabledMenuOption.getText(),parentMenu);
      setMenuItemAccess(securityEnabledMenuOption,securityMenu.getText(),securityEnabledMenuOption.getText(),parentMenu);
      setMenuItemHelp("EnableSecurity.html",securityMenu.getText(),securityEnabledMenuOption.getText(),parentMenu);
      // The item outlives a rebuilt menu bar, so the listener of an earlier build is taken off first.
      for (ActionListener listener : securityEnabledMenuOption.getActionListeners()) securityEnabledMenuOption.removeActionListener(listener);
      securityEnabledMenuOption.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // Only the switch to on is guarded. Turning security off skips the user check and goes
          // straight to Params.setSecurityEnabled.
          if (securityEnabledMenuOption.getState()) {
            boolean usersExist = false;
            // Returns one row per user, and a single row is enough to prove the table is not
            // empty.
            String users = " select 0 from\t tblUser";
            try {
              ResultSet resultSet = Params.db_statement.executeQuery(users);
              if (resultSet.next()) {
                usersExist = true;
              }
              resultSet.close();
            }
            catch (SQLException ex) {
              JOptionPane.showMessageDialog(Params.frame,ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode(),"Error",JOptionPane.ERROR_MESSAGE);
              securityEnabledMenuOption.setState(false);
              return;
            }
            // With no users, or when the query fails, the box is unticked and returns before
            // saving anything. Security therefore cannot be switched on against an empty user
            // table.
            if (!usersExist) {
              JOptionPane.showMessageDialog(Params.frame, "No users have been setup", "Error", JOptionPane.ERROR_MESSAGE);
              securityEnabledMenuOption.setState(false);
              return;
            }
          }
          // The new tick state is passed on in both directions. Any exception is only shown as a
          // message.
          try {
            Params.setSecurityEnabled(securityEnabledMenuOption.getState());
          }
          catch (Exception ex) {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
          }
        }
      });
      
      // Each of these items opens a screen with navigateTo(key, true), so the current screen is
      // cleared first and the back stack ends up as just "Title".
      menuItem = securityMenu.add("User types");
      menuItem.setMnemonic('T');
      setMenuItemAccelerator(menuItem,securityMenu.getText(),menuItem.getText(),parentMenu);
      setMenuItemAccess(menuItem,securityMenu.getText(),menuItem.getText(),parentMenu);
      setMenuItemHelp(getScreenHelpURL("User Types"),securityMenu.getText(),menuItem.getText(),parentMenu);
      menuItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          navigateTo("User Types",true);
        }
      });
      
      menuItem = securityMenu.add("System users");
      menuItem.setMnemonic('U');
      setMenuItemAccelerator(menuItem,securityMenu.getText(),menuItem.getText(),parentMenu);
      setMenuItemAccess(menuItem,securityMenu.getText(),menuItem.getText(),parentMenu);
      setMenuItemHelp(getScreenHelpURL("User Details"),securityMenu.getText(),menuItem.getText(),parentMenu);
      menuItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          navigateTo("User Details",true);
        }
      });
      
      menuItem = securityMenu.add("Menu access");
      menuItem.setMnemonic('A');
      setMenuItemAccelerator(menuItem,securityMenu.getText(),menuItem.getText(),parentMenu);
      setMenuItemAccess(menuItem,securityMenu.getText(),menuItem.getText(),parentMenu);
      setMenuItemHelp(getScreenHelpURL("Menu Access"),securityMenu.getText(),menuItem.getText(),parentMenu);
      menuItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          navigateTo("Menu Access",true);
        }
      });
      
      securityMenu.add(new JSeparator());
      
      menuItem = securityMenu.add("Logged on users");
      menuItem.setMnemonic('L');
      setMenuItemAccelerator(menuItem,securityMenu.getText(),menuItem.getText(),parentMenu);
      setMenuItemAccess(menuItem,securityMenu.getText(),menuItem.getText(),parentMenu);  
      setMenuItemHelp(getScreenHelpURL("Logged On Users"),securityMenu.getText(),menuItem.getText(),parentMenu);
      menuItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          navigateTo("Logged On Users",true);
        }
      });

      return securityMenu;
    }
    
    /**
     * Both items navigate with addToStack true. Their help pages come from the registry through
     * getScreenHelpURL, and the access check may disable either one for the current user.
     */
    private JMenu createTeachingAssistantsMenu() {
      JMenuItem menuItem = null;
      JMenu teachingAssistantsMenu = new JMenu("Teaching Assistants");
      
      teachingAssistantsMenu.setMnemonic('A');
      teachingAssistantsMenu.setIcon(Images.teachingAssistantsMenuIcon);
      
      menuItem =  teachingAssistantsMenu.add("Teaching assistants");
      menuItem.setMnemonic('A');
      setMenuItemAccelerator(menuItem,teachingAssistantsMenu.getText(),menuItem.getText(),null);
      setMenuItemAccess(menuItem,teachingAssistantsMenu.getText(),menuItem.getText(),null);  
      setMenuItemHelp(getScreenHelpURL("Teaching Assistants"),teachingAssistantsMenu.getText(),menuItem.getText(),null);
      menuItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          navigateTo("Teaching Assistants",true);
        }
      });
      menuItem =  teachingAssistantsMenu.add("Work undertaken");
      menuItem.setMnemonic('W');
      setMenuItemAccelerator(menuItem,teachingAssistantsMenu.getText(),menuItem.getText(),null);
      setMenuItemAccess(menuItem,teachingAssistantsMenu.getText(),menuItem.getText(),null);
      setMenuItemHelp(getScreenHelpURL("Work Undertaken"),teachingAssistantsMenu.getText(),menuItem.getText(),null);
      menuItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          navigateTo("Work Undertaken",true);
        }
      });
      
      return teachingAssistantsMenu;
    }
    
    /**
     * Four of the report items construct a report class directly. Course leaders instead calls the
     * report object in Params in preview mode with an empty string argument, and any exception it
     * throws is shown as an error dialog.
     */
    private JMenu createReportsMenu() {
      JMenuItem menuItem = null;
      JMenu reportsMenu = new JMenu("Reports");

      reportsMenu.setMnemonic('R');
      reportsMenu.setIcon(Images.reportsMenuIcon);
      
      menuItem = reportsMenu.add("Modules");
      menuItem.setMnemonic('M');
      setMenuItemAccelerator(menuItem,reportsMenu.getText(),menuItem.getText(),null);
      setMenuItemAccess(menuItem,reportsMenu.getText(),menuItem.getText(),null);
      setMenuItemHelp("PrintModules.html",reportsMenu.getText(),menuItem.getText(),null);
      menuItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          new PrintModules();
        }
      });
      
      menuItem = reportsMenu.add("Course leaders");
      menuItem.setMnemonic('L');
      setMenuItemAccelerator(menuItem,reportsMenu.getText(),menuItem.getText(),null);
      setMenuItemAccess(menuItem,reportsMenu.getText(),menuItem.getText(),null);
      setMenuItemHelp("PrintLecturers.html",reportsMenu.getText(),menuItem.getText(),null);
      menuItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // The constructor-based report items have no try block here, so any exception from them
          // propagates out of the listener.
          try {
            Params.crystalReport.runLecturersReport(CrystalReport.PREVIEW_REPORT,"");
            }
          catch(Exception ex) {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
          }
        }
      });
      
      menuItem = reportsMenu.add("Teaching assistant activities");
      menuItem.setMnemonic('A');
      setMenuItemAccelerator(menuItem,reportsMenu.getText(),menuItem.getText(),null);
      setMenuItemAccess(menuItem,reportsMenu.getText(),menuItem.getText(),null);
      setMenuItemHelp("PrintActivities.html",reportsMenu.getText(),menuItem.getText(),null);
      menuItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          new PrintActivities();
          }
      });
      
      menuItem = reportsMenu.add("Teaching assistant pay");
      menuItem.setMnemonic('P');
      setMenuItemAccelerator(menuItem,reportsMenu.getText(),menuItem.getText(),null);
      setMenuItemAccess(menuItem,reportsMenu.getText(),menuItem.getText(),null);
      setMenuItemHelp("PrintTeachingAssistantPay.html",reportsMenu.getText(),menuItem.getText(),null);
      menuItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          new PrintTeachingAssistantPay();
          }
      }); 
      menuItem = reportsMenu.add("Activity pay");
      menuItem.setMnemonic('Y');
      setMenuItemAccelerator(menuItem,reportsMenu.getText(),menuItem.getText(),null);
      setMenuItemAccess(menuItem,reportsMenu.getText(),menuItem.getText(),null);
      setMenuItemHelp("PrintActivityPay.html",reportsMenu.getText(),menuItem.getText(),null);
      menuItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          new PrintActivityPay();
          }
      }); 
      
      return reportsMenu;
    }

    /**
     * Help topics and screen help share their actions with the tool bar. About is a plain item
     * whose About window is owned by Params.frame.
     */
    private JMenu createHelpMenu() {      
      JMenuItem menuItem = null;
      JMenu helpMenu = new JMenu("Help");
      
      helpMenu.setMnemonic('H');
      helpMenu.setIcon(Images.helpMenuIcon);

      menuItem = helpMenu.add(helpContentsAction);
      menuItem.setMnemonic('T');
      // A modifier mask of 0 makes F1 alone the Help topics accelerator.
      menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));

      menuItem = helpMenu.add(screenHelpAction);
      menuItem.setMnemonic('S');
      // Screen help is Alt+F1, while F1 alone opens the contents.
      menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, ActionEvent.ALT_MASK));
      
      helpMenu.add(new JSeparator());

      // About gets a mnemonic and an icon but no accelerator, access check or help topic.
      menuItem = helpMenu.add("About UCL...");
      menuItem.setMnemonic('A');
      menuItem.setIcon(Images.smallAboutIcon);
      menuItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          new About(Params.frame);
        }
      });

      return helpMenu;
    }

    //-----------------------------------------------------------------------------------------------------------------
    // Tool bar creation
    //-----------------------------------------------------------------------------------------------------------------

    private void createToolBar() {
      // Every button is 50 by 42 pixels, except Clear Filter, which is 65 wide to fit its longer
      // label. The maximum size is set equal to the preferred size so the tool bar's box layout
      // cannot stretch them, and the text and an 11-point font are set on each button.
      JButton button = null;
      
      toolBar = new JToolBar();

      // Sets a 5-pixel gap before the first button. The wider separators further on split the
      // buttons into close, save, edit, filter and help groups.
      toolBar.addSeparator(new Dimension(5,0));

      //  Close buttons
      button = toolBar.add(clearAction);
      // The button text is set here because the caption wanted on the tool bar differs from the
      // action name in some cases: "Add" rather than "Add record", and "Preview" rather than
      // "Print preview".
      button.setText("Clear");
      button.setPreferredSize(new Dimension(50,42));
      button.setMaximumSize(new Dimension(50,42));
      button.setToolTipText("Clear");
      button.setFont(button.getFont().deriveFont(11f));

      button = toolBar.add(findAction);
      button.setText("Find");
      button.setPreferredSize(new Dimension(50,42));
      button.setMaximumSize(new Dimension(50,42));
      button.setToolTipText("Find");
      button.setFont(button.getFont().deriveFont(11f));
      
      button = toolBar.add(closeAction);
      button.setText("Close");
      button.setPreferredSize(new Dimension(50,42));
      button.setMaximumSize(new Dimension(50,42));
      button.setToolTipText("Close");
      button.setFont(button.getFont().deriveFont(11f));

      toolBar.addSeparator(new Dimension(10,0));

      //  Save buttons
      button = toolBar.add(saveAction);
      button.setText("Save");
      button.setPreferredSize(new Dimension(50,42));
      button.setMaximumSize(new Dimension(50,42));
      button.setToolTipText("Save");
      button.setFont(button.getFont().deriveFont(11f));

      button = toolBar.add(printAction);
      button.setText("Print");
      button.setPreferredSize(new Dimension(50,42));
      button.setMaximumSize(new Dimension(50,42));
      button.setToolTipText("Print");
      button.setFont(button.getFont().deriveFont(11f));

      button = toolBar.add(printPreviewAction);
      button.setText("Preview");
      button.setPreferredSize(new Dimension(50,42));
      button.setMaximumSize(new Dimension(50,42));
      button.setToolTipText("Print preview");
      button.setFont(button.getFont().deriveFont(11f));

      toolBar.addSeparator(new Dimension(10,0));

      //  Add buttons
      button = toolBar.add(addAction);
      button.setText("Add");
      button.setPreferredSize(new Dimension(50,42));
      button.setMaximumSize(new Dimension(50,42));
      button.setToolTipText("Add record");
      button.setFont(button.getFont().deriveFont(11f));
      
      button = toolBar.add(deleteAction);
      button.setText("Delete");
      button.setPreferredSize(new Dimension(50,42));
      button.setMaximumSize(new Dimension(50,42));
      button.setToolTipText("Delete record");
      button.setFont(button.getFont().deriveFont(11f));
      
      toolBar.addSeparator(new Dimension(10,0));
      
      //  View buttons
      button = toolBar.add(clearFilterAction);
      // Widened to 65 pixels; its two-word label would not fit the 50-pixel width the other
      // buttons use.
      button.setText("Clear Filter");
      button.setPreferredSize(new Dimension(65,42));
      button.setMaximumSize(new Dimension(65,42));
      button.setToolTipText("Clear filter");
      button.setFont(button.getFont().deriveFont(11f));
      
      toolBar.addSeparator(new Dimension(20,0));      
      
      //  View help buttons
      button = toolBar.add(screenHelpAction);
      button.setText("Help");
      button.setPreferredSize(new Dimension(50,42));
      button.setMaximumSize(new Dimension(50,42));
      button.setToolTipText("Help using this screen");
      button.setFont(button.getFont().deriveFont(11f));

      // A 50-pixel gap, after which the logo panel takes whatever width is left.
      toolBar.addSeparator(new Dimension(50,0));
      
      // The logo panel uses a right-aligned FlowLayout, so the logo sits at the right end of the
      // bar with 10 pixels of horizontal and 3 of vertical padding.
      JPanel logoPanel = new JPanel();
      logoPanel.setLayout(new FlowLayout(FlowLayout.RIGHT,10,3));
      logoPanel.add(new JLabel(Images.companyLogoIcon));
      toolBar.add(logoPanel);
      
      // A raised bevel border frames the bar, and setFloatable(false) stops the user from dragging
      // the bar out of the window.
      toolBar.setBorder(new BevelBorder(BevelBorder.RAISED));
      toolBar.setFloatable(false);
    }

    //-----------------------------------------------------------------------------------------------------------------
    // Status bar creation
    //-----------------------------------------------------------------------------------------------------------------

    private void createStatusBar() {
      // The status bar is a non-floatable JToolBar holding, from left to right, the message field
      // and then fixed-width user ID, user type and environment fields.
      statusBar = new JToolBar();

      statusBar.addSeparator(new Dimension(5,0));

      //  Status bar messages
      statusMessage.setFont(new Font("CourierNew",Font.PLAIN,11));
      // All four fields use an 11-point font, and the environment field's text is drawn in red.
      userId.setFont(new Font("CourierNew",Font.PLAIN,11));
      userType.setFont(new Font("CourierNew",Font.PLAIN,11));
      environment.setFont(new Font("CourierNew",Font.PLAIN,11));
      environment.setForeground(Color.red);
      // The minimum, maximum and preferred sizes are all equal, so these three fields keep fixed
      // widths of 80, 75 and 90 pixels. Only the message panel grows or shrinks with the window.
      userId.setMinimumSize(new Dimension(80,20));
      userId.setMaximumSize(new Dimension(80,20));
      userId.setPreferredSize(new Dimension(80,20));
      userType.setMinimumSize(new Dimension(75,20));
      userType.setMaximumSize(new Dimension(75,20));
      userType.setPreferredSize(new Dimension(75,20));
      environment.setMinimumSize(new Dimension(90,20));
      environment.setMaximumSize(new Dimension(90,20));
      environment.setPreferredSize(new Dimension(90,20));
      // All four fields are display-only, because they are filled from code.
      statusMessage.setEditable(false);
      userId.setEditable(false);
      userType.setEditable(false);
      environment.setEditable(false);
      statusMessage.setBorder(new BevelBorder(BevelBorder.LOWERED));
      userId.setBorder(new BevelBorder(BevelBorder.LOWERED));
      userType.setBorder(new BevelBorder(BevelBorder.LOWERED));
      environment.setBorder(new BevelBorder(BevelBorder.LOWERED));
      statusMessage.setToolTipText("Status message");
      userId.setToolTipText("User ID");
      userType.setToolTipText("User type");
      environment.setToolTipText("Environment");

      // The message field sits in the centre of its own BorderLayout panel, so it stretches across
      // all the width the fixed fields leave free.
      JPanel statusMessagePanel = new JPanel();
      statusMessagePanel.setLayout(new BorderLayout());
      statusMessagePanel.add(statusMessage, BorderLayout.CENTER);
      statusBar.add(statusMessagePanel);
      statusBar.addSeparator(new Dimension(4,0));
      statusBar.add(userId);
      statusBar.addSeparator(new Dimension(2,0));
      statusBar.add(userType);
      statusBar.addSeparator(new Dimension(2,0));
      statusBar.add(environment);
      statusBar.addSeparator(new Dimension(2,0));
      statusBar.setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED));
      statusBar.setFloatable(false);
    }

    //-----------------------------------------------------------------------------------------------------------------
    // Set function to associated a menu item with an accelerator key stroke
    //-----------------------------------------------------------------------------------------------------------------

    private void setMenuItemAccelerator(JMenuItem menuItem, String menuName, String menuItemName, String parentMenuName) {
      // Matches on menu name and item name only, and the first match wins. Two items with the same
      // names under different parent menus would therefore take the same keystroke. The path is
      // recorded whether or not a keystroke was found, so every item passed here is listed as
      // configurable.
      MenuItemAccelerator menuItemAccelerator = null;
      
      // A keystroke found here replaces any accelerator the item already has. If nothing matches,
      // the item is left unchanged.
      for (int i=0;i<Params.menuItemAccelerators.size();i++) {
        menuItemAccelerator = Params.menuItemAccelerators.elementAt(i);
        if (menuItemAccelerator.getMenuName().equals(menuName) && menuItemAccelerator.getMenuItemName().equals(menuItemName)) {
          menuItem.setAccelerator(menuItemAccelerator.getKeyStroke());
          break;
        }
      }
      
      // Worked example: parent "File", menu "Database" and item "Export database" give the path
      // "File|Database|Export database". With a null parent, menu "Setup" and item "Modules" give
      // "Setup|Modules".
      String menuItemPath = "";
      if (parentMenuName != null) {
        menuItemPath = menuItemPath + parentMenuName + "|";
      }      
      menuItemPath = menuItemPath + menuName + "|" + menuItemName;
      Vector<Object> configurableAcceleratorMenuItem = new Vector<Object>();
      configurableAcceleratorMenuItem.addElement(menuItemPath);
      configurableAcceleratorMenuItem.addElement(menuName);
      configurableAcceleratorMenuItem.addElement(menuItemName);
      configurableAcceleratorMenuItems.addElement(configurableAcceleratorMenuItem);
    }

    //-----------------------------------------------------------------------------------------------------------------
    // Set function to associated enable or disable a menu item
    //-----------------------------------------------------------------------------------------------------------------

    private void setMenuItemAccess(JMenuItem menuItem, String menuName, String menuItemName, String parentMenuName) {
      // SYSTEM gets every item enabled. Any other user starts with the item disabled, and it is
      // re-enabled only if Params.menuItemAccess has an entry with the same menu name and item
      // name, whatever the parent menu.
      MenuItemAccess menuItemAccess = null;
      
      // The SYSTEM check compares the user ID exactly, so the case of the letters matters.
      if (!Params.userID.equals("SYSTEM")) {
        menuItem.setEnabled(false);
        for (int i=0;i<Params.menuItemAccess.size();i++) {
          menuItemAccess = Params.menuItemAccess.elementAt(i);
          if (menuItemAccess.getMenuName().equals(menuName) && menuItemAccess.getMenuItemName().equals(menuItemName)) {
            menuItem.setEnabled(true);
            break;
          }
        }
      }
      else {
        menuItem.setEnabled(true);
      }
      
      // Builds the same "|"-joined path as setMenuItemAccelerator and records it whether or not
      // access was granted, so every item checked here can be configured.
      String menuItemPath = "";
      if (parentMenuName != null) {
        menuItemPath = menuItemPath + parentMenuName + "|";
      }      
      menuItemPath = menuItemPath + menuName + "|" + menuItemName;
      Vector<Object> configurableAccessMenuItem = new Vector<Object>();
      configurableAccessMenuItem.addElement(menuItemPath);
      configurableAccessMenuItem.addElement(menuName);
      configurableAccessMenuItem.addElement(menuItemName);
      configurableAccessMenuItems.addElement(configurableAccessMenuItem);
    }
    
    /**
     * Only records a help topic under the item's path. It does not touch the menu item itself.
     */
    private void setMenuItemHelp(String helpURL, String menuName, String menuItemName, String parentMenuName) {
      MenuItemHelpTopic menuItemHelpTopic = null;
      
      String menuItemPath = "";
      if (parentMenuName != null) {
        menuItemPath = menuItemPath + parentMenuName + "|";
      }      
      menuItemPath = menuItemPath + menuName + "|" + menuItemName;
      menuItemHelpTopic  = new MenuItemHelpTopic(helpURL, menuName, menuItemName, menuItemPath);
      menuItemHelpTopics.addElement(menuItemHelpTopic);
    }

    //-----------------------------------------------------------------------------------------------------------------
    // Generic functions
    //-----------------------------------------------------------------------------------------------------------------

    private boolean checkModifications() {
      // Yes returns whatever actionSave returns, so a failed save keeps the user where they are.
      // No returns true, and the caller goes on, which drops the changes. Cancel or closing the
      // dialog returns false.
      int option = JOptionPane.showConfirmDialog(Params.frame, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
      // CLOSED_OPTION is what showConfirmDialog returns when the dialog is closed with the window
      // control.
      if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION) return false;
      // actionSave commits Params.db on success, so answering Yes writes to the database before
      // the caller moves on.
      if (option == JOptionPane.YES_OPTION) return actionSave();
      return true;
    }
    
    /**
     * Asks the current screen, through a public no-argument modified() method, whether it holds
     * unsaved changes; a screen without that method counts as unmodified. Returns false only when
     * the user cancels or closes the question, the save fails or the reflective call fails. Callers treat false as "stay
     * where we are".
     */
    public boolean saveModifications() {
      // Returns true before any screen has been shown, so the first navigation never asks about
      // saving.
      if (currentScreen == null) return true;
      try {
        Class[] parameterTypes = null;
        Object[] arguments = null;
        // A null parameter type array means a no-argument lookup. getMethod finds only public
        // methods, inherited ones included.
        Method modifiedMethod = currentScreen.getClass().getMethod("modified",parameterTypes);
        // The result is unboxed from Boolean, so a screen's modified method must return boolean.
        boolean returnValue = ((Boolean)modifiedMethod.invoke(currentScreen,arguments)).booleanValue();
        if (!returnValue) return true;
        else return checkModifications();
      }
      catch (NoSuchMethodException e) {
        return true;
      }
      catch (IllegalAccessException e) {
        JOptionPane.showMessageDialog(Params.frame, "Could not access the modified method of "+currentScreen.getClass().getName()+"\n"+e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        return false;
      }
      catch (InvocationTargetException e) {
        JOptionPane.showMessageDialog(Params.frame, (e.getTargetException()).getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        return false;
      }
    }

    /**
     * Asks about unsaved changes once, then pops the last key and navigates with saveMods false so
     * the question is not asked twice. Worked example: after opening Modules from the menu, the
     * stack is ["Title"]. Close pops it, leaving [], and shows Title.
     */
    public void actionClose() {
      if (!saveModifications()) return;
      // Requires at least one entry on screenStack. The title screen, the only one reached without
      // pushing, does not enable closeAction.
      int lastScreenId = screenStack.size()-1;
      String lastScreenName = screenStack.elementAt(lastScreenId);
      screenStack.removeElementAt(lastScreenId);
      // addToStack is false so that going back does not push the screen being left.
      navigateTo(lastScreenName,false,false);
    }
    
    /**
     * Called by navigateTo after each switch to let the new screen set itself up. The status
     * message is cleared, and a screen without an init method is left as it is.
     */
    public void actionInit() {
      setStatus("");
      if (currentScreen == null) return;
      try {
        Class[] parameterTypes = null;
        Object[] arguments = null;
        Method initMethod = currentScreen.getClass().getMethod("init",parameterTypes);
        initMethod.invoke(currentScreen,arguments);
      }
      catch (NoSuchMethodException e) {
      }
      catch (IllegalAccessException e) {
        JOptionPane.showMessageDialog(Params.frame, "Could not access the init method of "+currentScreen.getClass().getName()+"\n"+e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      }
      catch (InvocationTargetException e) {
        JOptionPane.showMessageDialog(Params.frame, (e.getTargetException()).getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      }
    }
    
    /**
     * Follows the same pattern as actionInit but calls a no-argument menuInit method. Nothing in
     * this class calls it.
     */
    public void actionMenuInit() {
      setStatus("");
      if (currentScreen == null) return;
      try {
        Class[] parameterTypes = null;
        Object[] arguments = null;
        Method menuInitMethod = currentScreen.getClass().getMethod("menuInit",parameterTypes);
        menuInitMethod.invoke(currentScreen,arguments);
      }
      catch (NoSuchMethodException e) {
      }
      catch (IllegalAccessException e) {
        JOptionPane.showMessageDialog(Params.frame, "Could not access the menuInit method of "+currentScreen.getClass().getName()+"\n"+e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      }
      catch (InvocationTargetException e) {
        JOptionPane.showMessageDialog(Params.frame, (e.getTargetException()).getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      }
    }
    
    /**
     * With saveMods false it clears without asking, which actionClose relies on after asking
     * itself. Returns false only when the user cancels the save question, the save fails or the
     * clear call fails, and navigateTo then stays on the current screen.
     */
    public boolean actionClear(boolean saveMods) {
      setStatus("");
      if (currentScreen == null) return true;
      // The save question comes before the clear because clearing would throw the unsaved edits
      // away.
      if (saveMods && !saveModifications()) return false;
      try {
        Class[] parameterTypes = null;
        Object[] arguments = null;
        Method clearMethod = currentScreen.getClass().getMethod("clear",parameterTypes);
        clearMethod.invoke(currentScreen,arguments);
        return true;
      }
      catch (NoSuchMethodException e) {
        return true;
      }
      catch (IllegalAccessException e) {
        JOptionPane.showMessageDialog(Params.frame, "Could not access the clear method of "+currentScreen.getClass().getName()+"\n"+e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        return false;
      }
      catch (InvocationTargetException e) {
        JOptionPane.showMessageDialog(Params.frame, (e.getTargetException()).getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        return false;
      }
    }

    /**
     * Unlike clear, it leaves the status message as it is and does not offer to save, because
     * clearing a filter does not discard edits.
     */
    public void actionClearFilter() {
      if (currentScreen == null) return;
      try {
        Class[] parameterTypes = null;
        Object[] arguments = null;
        Method clearFilterMethod = currentScreen.getClass().getMethod("clearFilter",parameterTypes);
        clearFilterMethod.invoke(currentScreen,arguments);
      }
      catch (NoSuchMethodException e) {
      }
      catch (IllegalAccessException e) {
        JOptionPane.showMessageDialog(Params.frame, "Could not access the clearFilter method of "+currentScreen.getClass().getName()+"\n"+e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      }
      catch (InvocationTargetException e) {
        JOptionPane.showMessageDialog(Params.frame, (e.getTargetException()).getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      }
    }    
    
    /**
     * Offers to save first, since a new search replaces what is on screen. The wait cursor is
     * reset on every path, including each failure.
     */
    public boolean actionFind() {
      setStatus("");
      if (currentScreen == null) return true;
      // A false from saveModifications means the user cancelled or the save failed, so the search
      // is not run.
      if (!saveModifications()) return false;
      // Sets the wait cursor on the main frame for the length of the screen's find method.
      Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      try {
        Class[] parameterTypes = null;
        Object[] arguments = null;
        Method findMethod = currentScreen.getClass().getMethod("find",parameterTypes);
        findMethod.invoke(currentScreen,arguments);
      }
      catch (NoSuchMethodException e) {
        Params.frame.setCursor(Cursor.getDefaultCursor());
        return true;
      }
      catch (IllegalAccessException e) {
        Params.frame.setCursor(Cursor.getDefaultCursor());
        JOptionPane.showMessageDialog(Params.frame, "Could not access the find method of "+currentScreen.getClass().getName()+"\n"+e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        return false;
      }
      catch (InvocationTargetException e) {
        Params.frame.setCursor(Cursor.getDefaultCursor());
        JOptionPane.showMessageDialog(Params.frame, (e.getTargetException()).getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        return false;
      }
      Params.frame.setCursor(Cursor.getDefaultCursor());
      return true;
    }
    
    /**
     * Calls a find(String) method on the screen without offering to save or clearing the status.
     * Unlike the other actions, it rethrows a failure from the screen's own code so the caller can
     * handle it, after resetting the cursor.
     */
    public boolean actionFind(String paramValue) throws Exception {
      if (currentScreen == null) return true;
      Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      try {
        Class[] parameterTypes = {String.class};
        Object[] arguments = {paramValue};
        Method findMethod = currentScreen.getClass().getMethod("find",parameterTypes);
        findMethod.invoke(currentScreen,arguments);
      }
      catch (NoSuchMethodException e) {
        Params.frame.setCursor(Cursor.getDefaultCursor());
        return true;
      }
      catch (IllegalAccessException e) {
        Params.frame.setCursor(Cursor.getDefaultCursor());
        JOptionPane.showMessageDialog(Params.frame, "Could not access the find method of "+currentScreen.getClass().getName()+"\n"+e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        return false;
      }
      catch (InvocationTargetException e) {
        Params.frame.setCursor(Cursor.getDefaultCursor());
        // The InvocationTargetException itself is thrown, not its cause, so callers must unwrap
        // getTargetException for the screen's own error.
        throw e;
      }
      Params.frame.setCursor(Cursor.getDefaultCursor());
      return true;
    }
    
    /**
     * Calls a two-String find method on the screen and shows errors as dialogs. Like the
     * one-argument form, it neither offers to save nor clears the status.
     */
    public boolean actionFind(String param1, String param2) {
      if (currentScreen == null) return true;
      Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      try {
        Class[] parameterTypes = {String.class,String.class};
        Object[] arguments = {param1,param2};
        Method findMethod = currentScreen.getClass().getMethod("find",parameterTypes);
        findMethod.invoke(currentScreen,arguments);
      }
      catch (NoSuchMethodException e) {
        Params.frame.setCursor(Cursor.getDefaultCursor());
        return true;
      }
      catch (IllegalAccessException e) {
        Params.frame.setCursor(Cursor.getDefaultCursor());
        JOptionPane.showMessageDialog(Params.frame, "Could not access the find method of "+currentScreen.getClass().getName()+"\n"+e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        return false;
      }
      catch (InvocationTargetException e) {
        Params.frame.setCursor(Cursor.getDefaultCursor());
        JOptionPane.showMessageDialog(Params.frame, (e.getTargetException()).getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        return false;
      }
      Params.frame.setCursor(Cursor.getDefaultCursor());
      return true;
    }
    
    /**
     * Calls the screen's save method, then commits Params.db, and shows "Details saved" only after
     * the commit succeeds. If the save throws, the transaction is rolled back. A screen with no
     * save method returns true without committing.
     */
    public boolean actionSave() {
      if (currentScreen == null) return true;
      Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      try {
        Class[] parameterTypes = null;
        Object[] arguments = null;
        Method saveMethod = currentScreen.getClass().getMethod("save",parameterTypes);
        saveMethod.invoke(currentScreen,arguments);
      }
      catch (NoSuchMethodException e) {
        // With no save method, nothing is committed and no status is shown.
        Params.frame.setCursor(Cursor.getDefaultCursor());
        return true;
      }
      catch (IllegalAccessException e) {
        Params.frame.setCursor(Cursor.getDefaultCursor());
        JOptionPane.showMessageDialog(Params.frame, "Could not access the save method of "+currentScreen.getClass().getName()+"\n"+e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        return false;
      }
      catch (InvocationTargetException e) {
        Params.frame.setCursor(Cursor.getDefaultCursor());
        JOptionPane.showMessageDialog(Params.frame, (e.getTargetException()).getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        // The rollback discards whatever the failed save had already written in the open
        // transaction. A rollback failure gets its own message but still returns false.
        try {
          Params.db.rollback();
        }
        catch (Exception re) {
          JOptionPane.showMessageDialog(Params.frame, "Could not rollback the transaction\n"+re.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
        return false;
      }
      // The commit is reached only when the screen's save returned normally.
      try {
        Params.db.commit();
      }
      catch (Exception ce) {
        Params.frame.setCursor(Cursor.getDefaultCursor());
        JOptionPane.showMessageDialog(Params.frame, "Could not commit the transaction\n"+ce.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        return false;
      }
      Params.frame.setCursor(Cursor.getDefaultCursor());
      setStatus("Details saved");
      return true;
    }
    
    /**
     * Returns true when the user answers anything but Yes, so declining is not reported as a
     * failure. Otherwise it mirrors actionSave: the screen's delete runs, then a commit on success
     * or a rollback on failure, with "Details deleted" shown only after the commit.
     */
    public boolean actionDelete() {
      if (currentScreen == null) return true;
      int option = JOptionPane.showConfirmDialog(Params.frame, "Delete the selected record(s)", "Delete", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
      // The question is asked before the wait cursor is set, so the dialog is shown with the
      // normal cursor.
      if (option != JOptionPane.YES_OPTION) return true;
      Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      try {
        Class[] parameterTypes = null;
        Object[] arguments = null;
        Method deleteMethod = currentScreen.getClass().getMethod("delete",parameterTypes);
        deleteMethod.invoke(currentScreen,arguments);
      }
      catch (NoSuchMethodException e) {
        Params.frame.setCursor(Cursor.getDefaultCursor());
        return true;
      }
      catch (IllegalAccessException e) {
        Params.frame.setCursor(Cursor.getDefaultCursor());
        JOptionPane.showMessageDialog(Params.frame, "Could not access the delete method of "+currentScreen.getClass().getName()+"\n"+e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        return false;
      }
      catch (InvocationTargetException e) {
        Params.frame.setCursor(Cursor.getDefaultCursor());
        // A screen's delete can throw an exception with the message "DELETE ABORTED" to stop
        // without an error dialog. The transaction is still rolled back.
        if (!"DELETE ABORTED".equals((e.getTargetException()).getMessage())) {
          JOptionPane.showMessageDialog(Params.frame, (e.getTargetException()).getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
        // The rollback runs whether or not a message was shown, so an aborted delete leaves no
        // partial changes in the transaction.
        try {
          Params.db.rollback();
        }
        catch (Exception re) {
          JOptionPane.showMessageDialog(Params.frame, "Could not rollback the transaction\n"+re.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
        return false;
      }
      try {
        Params.db.commit();
      }
      catch (Exception ce) {
        Params.frame.setCursor(Cursor.getDefaultCursor());
        JOptionPane.showMessageDialog(Params.frame, "Could not commit the transaction\n"+ce.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        return false;
      }
      Params.frame.setCursor(Cursor.getDefaultCursor());
      setStatus("Details deleted");
      return true;
    }
    
    /**
     * Calls the screen's add method under a wait cursor. Nothing is committed here; that is left
     * to a later save.
     */
    public void actionAdd() {
      if (currentScreen == null) return;
      Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      try {
        Class[] parameterTypes = null;
        Object[] arguments = null;
        Method addMethod = currentScreen.getClass().getMethod("add",parameterTypes);
        addMethod.invoke(currentScreen,arguments);
      }
      catch (NoSuchMethodException e) {
        Params.frame.setCursor(Cursor.getDefaultCursor());
        return;
      }
      catch (IllegalAccessException e) {
        Params.frame.setCursor(Cursor.getDefaultCursor());
        JOptionPane.showMessageDialog(Params.frame, "Could not access the add method of "+currentScreen.getClass().getName()+"\n"+e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        return;
      }
      catch (InvocationTargetException e) {
        Params.frame.setCursor(Cursor.getDefaultCursor());
        JOptionPane.showMessageDialog(Params.frame, (e.getTargetException()).getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        return;
      }
      Params.frame.setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Calls the screen's print method under a wait cursor, which is reset on every path. A screen
     * without the method does nothing.
     */
    public void actionPrint() {
      if (currentScreen == null) return;
      Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      try {
        Class[] parameterTypes = null;
        Object[] arguments = null;
        Method printMethod = currentScreen.getClass().getMethod("print",parameterTypes);
        printMethod.invoke(currentScreen,arguments);
      }
      catch (NoSuchMethodException e) {
        Params.frame.setCursor(Cursor.getDefaultCursor());
        return;
      }
      catch (IllegalAccessException e) {
        Params.frame.setCursor(Cursor.getDefaultCursor());
        JOptionPane.showMessageDialog(Params.frame, "Could not access the print method of "+currentScreen.getClass().getName()+"\n"+e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        return;
      }
      catch (InvocationTargetException e) {
        Params.frame.setCursor(Cursor.getDefaultCursor());
        JOptionPane.showMessageDialog(Params.frame, (e.getTargetException()).getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        return;
      }
      Params.frame.setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Calls the screen's printPreview method, following the same wait-cursor and error pattern as
     * actionPrint.
     */
    public void actionPrintPreview() {
      if (currentScreen == null) return;
      Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      try {
        Class[] parameterTypes = null;
        Object[] arguments = null;
        Method printPreviewMethod = currentScreen.getClass().getMethod("printPreview",parameterTypes);
        printPreviewMethod.invoke(currentScreen,arguments);
      }
      catch (NoSuchMethodException e) {
        Params.frame.setCursor(Cursor.getDefaultCursor());
        return;
      }
      catch (IllegalAccessException e) {
        Params.frame.setCursor(Cursor.getDefaultCursor());
        JOptionPane.showMessageDialog(Params.frame, "Could not access the printPreview method of "+currentScreen.getClass().getName()+"\n"+e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        return;
      }
      catch (InvocationTargetException e) {
        Params.frame.setCursor(Cursor.getDefaultCursor());
        JOptionPane.showMessageDialog(Params.frame, (e.getTargetException()).getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        return;
      }
      Params.frame.setCursor(Cursor.getDefaultCursor());
    }
    
    /**
     * Calls the screen's exportToExcel method without changing the cursor. Errors from the screen
     * are shown as dialogs.
     */
    public void actionExportToExcel() {
      if (currentScreen == null) return;
      try {
        Class[] parameterTypes = null;
        Object[] arguments = null;
        Method exportToExcelMethod = currentScreen.getClass().getMethod("exportToExcel",parameterTypes);
        exportToExcelMethod.invoke(currentScreen,arguments);
      }
      catch (NoSuchMethodException e) {
        return;
      }
      catch (IllegalAccessException e) {
        JOptionPane.showMessageDialog(Params.frame, "Could not access the exportToExcel method of "+currentScreen.getClass().getName()+"\n"+e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        return;
      }
      catch (InvocationTargetException e) {
        JOptionPane.showMessageDialog(Params.frame, (e.getTargetException()).getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        return;
      }
    }
    
    /**
     * Here the error dialog is shown before the cursor is reset, so the wait cursor stays on the
     * frame while the message is open.
     */
    public void actionChart() {
      if (currentScreen == null) return;
      Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      try {
        Class[] parameterTypes = null;
        Object[] arguments = null;
        Method chartMethod = currentScreen.getClass().getMethod("chart",parameterTypes);
        chartMethod.invoke(currentScreen,arguments);
      }
      catch (NoSuchMethodException e) {
        Params.frame.setCursor(Cursor.getDefaultCursor());
        return;
      }
      catch (IllegalAccessException e) {
        JOptionPane.showMessageDialog(Params.frame, "Could not access the chart method of "+currentScreen.getClass().getName()+"\n"+e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        Params.frame.setCursor(Cursor.getDefaultCursor());
        return;
      }
      catch (InvocationTargetException e) {
        JOptionPane.showMessageDialog(Params.frame, (e.getTargetException()).getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        Params.frame.setCursor(Cursor.getDefaultCursor());
        return;
      }
      Params.frame.setCursor(Cursor.getDefaultCursor());
    }
    
    /**
     * Calls the screen's email method with no cursor change. A screen without the method does
     * nothing.
     */
    public void actionEmail() {
      if (currentScreen == null) return;
      try {
        Class[] parameterTypes = null;
        Object[] arguments = null;
        Method emailMethod = currentScreen.getClass().getMethod("email",parameterTypes);
        emailMethod.invoke(currentScreen,arguments);
      }
      catch (NoSuchMethodException e) {
        return;
      }
      catch (IllegalAccessException e) {
        JOptionPane.showMessageDialog(Params.frame, "Could not access the email method of "+currentScreen.getClass().getName()+"\n"+e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        return;
      }
      catch (InvocationTargetException e) {
        JOptionPane.showMessageDialog(Params.frame, (e.getTargetException()).getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        return;
      }
    }
    
    /**
     * Calls the screen's goTo method. Nothing in this class calls actionGoTo, and no menu item or
     * tool bar button is bound to it.
     */
    public void actionGoTo() {
      if (currentScreen == null) return;
      try {
        Class[] parameterTypes = null;
        Object[] arguments = null;
        Method goToMethod = currentScreen.getClass().getMethod("goTo",parameterTypes);
        goToMethod.invoke(currentScreen,arguments);
      }
      catch (NoSuchMethodException e) {
        return;
      }
      catch (IllegalAccessException e) {
        JOptionPane.showMessageDialog(Params.frame, "Could not access the goTo method of "+currentScreen.getClass().getName()+"\n"+e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        return;
      }
      catch (InvocationTargetException e) {
        JOptionPane.showMessageDialog(Params.frame, (e.getTargetException()).getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        return;
      }
    }
    
    /**
     * For a screen key, the help page is looked up in the registry and handed to the screen's own
     * help(String) method if it has one. Otherwise a Help window is opened on that page. The key
     * must be registered.
     */
    public void actionHelp(String screen) {
      ApplicationScreen appScreen = null;
      String helpURL=null;
      // "Contents" is the only value that skips the registry lookup. Any other string is treated
      // as a screen key.
      if (!screen.equals("Contents")) {
        appScreen = applicationScreens.get(screen);
        helpURL = appScreen.getHelpURL();
        try {
          Class[] parameterTypes = {String.class};
          Object[] arguments = {helpURL};
          Method helpMethod = currentScreen.getClass().getMethod("help",parameterTypes);
          helpMethod.invoke(currentScreen,arguments);
        }
        catch (NoSuchMethodException e) {
          // The fallback when the screen does not handle help itself: a Help window owned by
          // Params.frame.
          new Help(Params.frame,helpURL);
        }
        catch (IllegalAccessException e) {
          JOptionPane.showMessageDialog(Params.frame, "Could not access the help method of "+currentScreen.getClass().getName()+"\n"+e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
        catch (InvocationTargetException e) {
          JOptionPane.showMessageDialog(Params.frame, (e.getTargetException()).getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
      }
      else {
        // For "Contents", helpURL is still null when it is passed to Help.
        new Help(Params.frame,helpURL);
      }
    }
    
    /**
     * Opens a help page owned by a dialog rather than the main frame. The wait cursor is on
     * Params.frame while the Help window is built.
     */
    public void showHelpPage(EscapeDialog dialog, String helpURL) {
      Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      new Help(dialog,helpURL);
      Params.frame.setCursor(Cursor.getDefaultCursor());
    }
    
    /**
     * Opens a Help window on helpURL owned by the dialog, then calls setHelpURL with linkURL so
     * the window moves on to that link.
     */
    public void showHelpPageLink(EscapeDialog dialog, String helpURL, String linkURL) {
      Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      Help help = new Help(dialog,helpURL);
      help.setHelpURL(linkURL);
      Params.frame.setCursor(Cursor.getDefaultCursor());
    }    
    
    /**
     * Same as the dialog form, but the Help window is owned by the given frame.
     */
    public void showHelpPage(JFrame frame, String helpURL) {
      Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      new Help(frame,helpURL);
      Params.frame.setCursor(Cursor.getDefaultCursor());
    }
    
    /**
     * Same as the dialog form of showHelpPageLink, but the Help window is owned by the given
     * frame.
     */
    public void showHelpPageLink(JFrame frame, String helpURL, String linkURL) {
      Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      Help help = new Help(frame,helpURL);
      help.setHelpURL(linkURL);
      Params.frame.setCursor(Cursor.getDefaultCursor());
    }
    
    /**
     * Re-applies the action set of the screen on show, for code that has changed the enabled state
     * of the shared actions.
     */
    public void refreshEnabledActions() {
      setEnabledActions(thisScreen);
    }
    
    /**
     * Starts from a known state, with every listed action disabled except Help topics, then
     * enables exactly the actions in the screen's array. The screen key must be registered.
     */
    private void setEnabledActions(String screen) {
      closeAction.setEnabled(false);
      clearAction.setEnabled(false);
      clearFilterAction.setEnabled(false);
      findAction.setEnabled(false);
      saveAction.setEnabled(false);
      addAction.setEnabled(false);
      deleteAction.setEnabled(false);
      printAction.setEnabled(false);
      printPreviewAction.setEnabled(false);
      // Help topics is the only shared action enabled on every screen, the title screen included.
      helpContentsAction.setEnabled(true);
      screenHelpAction.setEnabled(false);
      exportToExcelAction.setEnabled(false);      
      emailAction.setEnabled(false);
      chartAction.setEnabled(false);

      // Print, print preview, export, chart and email appear in no screen's array in the registry,
      // so this step leaves them disabled on every screen.
      ApplicationScreen appScreen = applicationScreens.get(screen);
      AbstractAction enabledActions[] = appScreen.getEnabledActions();
      for (int i=0;i<enabledActions.length;i++) enabledActions[i].setEnabled(true);
    }

    /**
     * Returns the help page file name registered for a screen key. The key must be registered.
     */
    private String getScreenHelpURL(String screen) {
      ApplicationScreen appScreen = null;
      String helpURL=null;
      appScreen = applicationScreens.get(screen);
      helpURL = appScreen.getHelpURL();
      return helpURL;
    }
    
    /**
     * Clears the current screen with the save question, for the menu items and the constructor.
     */
    private void navigateTo(String screen, boolean addToStack) {
      navigateTo(screen,addToStack,true);
    }
    
    /**
     * The order matters. The old screen is cleared first while it is still current, the new card
     * is shown, and init runs last on the new screen. If clearing fails or the user cancels,
     * nothing changes.
     */
    private void navigateTo(String screen, boolean addToStack, boolean saveMods) {
      // actionClear acts on the screen being left, since currentScreen has not been switched yet.
      if (!actionClear(saveMods)) return;
      showScreen(screen,addToStack);
      // showScreen has just pushed the old key, but it is replaced here by a stack holding only
      // "Title". Worked example: from Modules, choosing Activities leaves ["Title"], not ["Title",
      // "Modules"].
      if (addToStack) {
        screenStack.removeAllElements();
        screenStack.addElement("Title");
      }
      // init is called on the new screen, because showScreen has already switched currentScreen.
      actionInit();
    }
    
    /**
     * Switches the enabled actions, window title, current screen and visible card to the given
     * key. It does not clear the old screen or call init; navigateTo does that around it. Public,
     * so other code can switch cards directly.
     */
    public void showScreen(String screen, boolean addToStack) {
      ApplicationScreen appScreen = null;
      setEnabledActions(screen);
      appScreen = applicationScreens.get(screen);
      // The title screen shows just the application title. Any other screen adds " - " and its
      // screen title, for example the title followed by " - Course Leaders".
      if (screen.equals("Title")) Params.frame.setTitle(Params.licensedApplicationTitle);
      else Params.frame.setTitle(Params.licensedApplicationTitle+" - "+appScreen.getScreenTitle());
      currentApplicationScreen = appScreen;
      currentScreen = appScreen.getScreenObject();
      // Pushes the key of the screen being left, which is null on the very first call, before
      // thisScreen is overwritten.
      if (addToStack) screenStack.addElement(thisScreen);
      thisScreen = screen;
      // The card is chosen by the same key, which createNavigationPanel used as the card name.
      navigationLayout.show(navigationPanel, screen);
    }
    
    //-----------------------------------------------------------------------------------------------------------------
    // Getting panels
    //-----------------------------------------------------------------------------------------------------------------

    public JPanel getNavigationPanel() {
      // The card panel holding every screen, for the caller to place in the frame.
      return navigationPanel;
    }
    
    /**
     * Returns the bar built by the most recent createMenuBar call.
     */
    public JMenuBar getMenuBar() {
      return menuBar;
    }

    /**
     * Returns the tool bar built once in the constructor.
     */
    public JToolBar getToolBar() {
      return toolBar;
    }

    /**
     * Returns the status bar built once in the constructor.
     */
    public JToolBar getStatusBar() {
      return statusBar;
    }

    //-----------------------------------------------------------------------------------------------------------------
    // Getting current application screen objects
    //-----------------------------------------------------------------------------------------------------------------

    public ApplicationScreen getCurrentApplicationScreen() {
      // The registry entry of the screen on show, or null before the first screen is shown.
      return currentApplicationScreen;
    }

    //-----------------------------------------------------------------------------------------------------------------
    //  Set status bar messages
    //-----------------------------------------------------------------------------------------------------------------

    public void setStatus(String statusMessage) {
      // A leading space keeps the text off the bevelled border. An empty message still leaves that
      // single space.
      this.statusMessage.setText(" "+statusMessage);
    }

    //-----------------------------------------------------------------------------------------------------------------
    // Change the logged on user's password
    //-----------------------------------------------------------------------------------------------------------------

    public void changePassword() {
      // Passes the logged-on user's ID from Params to the logon object's changePassword.
      Params.userLogon.changePassword(Params.userID);
    }

    //-----------------------------------------------------------------------------------------------------------------
    // Exit the application
    //-----------------------------------------------------------------------------------------------------------------

    public void AppExit() {
      
      // Logout errors are ignored so that a failed logout cannot stop the shutdown.
      try {
	      Params.userLogon.logoutUser(Params.userID);
	      }
        catch (Exception e) {
        }
      
      //Stop all database operations and close the database connection
      Params.CloseDBConnections();
      
      // Output capture is stopped only if it was turned on through Params.logFile.
      if (Params.logFile) SaveOutput.stop();
      // Deletes each temporary file listed in Params.tempFiles. File.delete reports failure by
      // returning false, which is not checked, so a file that cannot be deleted does not stop the
      // exit.
      for (int file=0;file<Params.tempFiles.size();file++) {
        File tempFile = Params.tempFiles.elementAt(file);
        tempFile.delete();
      }
      // Exits with status 0 whatever happened in the steps above.
      System.exit(0);
    }
    
    /**
     * Returns to the title screen through navigateTo, offering to save first. It passes addToStack
     * false, so it does not push a screen onto the back stack.
     */
    public void closeAll() {
      navigateTo("Title",false);
    }
}
