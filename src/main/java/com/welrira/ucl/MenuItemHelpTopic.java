package com.welrira.ucl;

/**
 * The help page of a menu item, recorded by its menu path.
 */
public class MenuItemHelpTopic {
  private String helpURL;
  private String menuName;
  private String menuItemName;
  private String menuItemPath;

  public MenuItemHelpTopic(String helpURL, String menuName, String menuItemName, String menuItemPath) {
    this.helpURL = helpURL;
    this.menuName = menuName;
    this.menuItemName = menuItemName;
    this.menuItemPath = menuItemPath;
  }

  public String getHelpURL() {
    return helpURL;
  }

  public String getMenuItemPath() {
    return menuItemPath;
  }
}
