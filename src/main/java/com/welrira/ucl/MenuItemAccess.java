package com.welrira.ucl;

/**
 * A menu item the logged on user's type may use.
 */
public class MenuItemAccess {
  private String menuName;
  private String menuItemName;

  public MenuItemAccess(String menuName, String menuItemName) {
    this.menuName = menuName;
    this.menuItemName = menuItemName;
  }

  public String getMenuName() {
    return menuName;
  }

  public String getMenuItemName() {
    return menuItemName;
  }
}
