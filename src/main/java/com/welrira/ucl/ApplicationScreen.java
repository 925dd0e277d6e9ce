package com.welrira.ucl;

import javax.swing.AbstractAction;

/**
 * A screen of the card panel: the screen object, its title, its help page and the shared actions
 * enabled while it shows.
 */
public class ApplicationScreen {
  private Object screenObject;
  private String screenTitle;
  private String helpURL;
  private AbstractAction[] enabledActions;

  public ApplicationScreen(Object screenObject, String screenTitle, String helpURL, AbstractAction[] enabledActions) {
    this.screenObject = screenObject;
    this.screenTitle = screenTitle;
    this.helpURL = helpURL;
    this.enabledActions = enabledActions;
  }

  public Object getScreenObject() {
    return screenObject;
  }

  public String getScreenTitle() {
    return screenTitle;
  }

  public String getHelpURL() {
    return helpURL;
  }

  public AbstractAction[] getEnabledActions() {
    return enabledActions;
  }
}
