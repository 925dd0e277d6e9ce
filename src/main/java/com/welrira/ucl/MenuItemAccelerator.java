/*
 * Holds one configured key stroke with the names of its menu and menu item; all three are set by
 * the constructor and only read afterwards, as there is no setter.
 */
package com.welrira.ucl;

import javax.swing.KeyStroke;

/**
 * A key stroke configured for a menu item.
 */
public class MenuItemAccelerator {
  private String menuName;
  private String menuItemName;
  private KeyStroke keyStroke;

  public MenuItemAccelerator(String menuName, String menuItemName, KeyStroke keyStroke) {
    this.menuName = menuName;
    this.menuItemName = menuItemName;
    this.keyStroke = keyStroke;
  }

  public String getMenuName() {
    return menuName;
  }

  public String getMenuItemName() {
    return menuItemName;
  }

  public KeyStroke getKeyStroke() {
    return keyStroke;
  }
}
