/*
 * Creates the application's images as empty images of fixed sizes and keeps them in public static
 * fields that other classes read directly. loadImages fills every field, so it must run before any
 * component that uses them is built, such as NameList's paging buttons; otherwise those components
 * get null icons.
 */
package com.welrira.ucl;

import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

/**
 * The application's icons and images. The art is not shipped: each is a blank placeholder of the
 * usual size.
 */
public class Images {
  public static Image iconImage;
  public static ImageIcon titleIcon, companyLogoIcon, smallAboutIcon;
  public static ImageIcon closeIcon, clearIcon, clearFilterIcon, findIcon, saveIcon, printIcon, previewIcon;
  public static ImageIcon addIcon, deleteIcon, helpContentsIcon, screenHelpIcon, excelIcon, chartIcon, emailIcon;
  public static ImageIcon cutIcon, copyIcon, pasteIcon;
  public static ImageIcon fileMenuIcon, editMenuIcon, viewMenuIcon, setupMenuIcon, teachingAssistantsMenuIcon;
  public static ImageIcon reportsMenuIcon, helpMenuIcon, databaseIcon;
  public static ImageIcon backIcon, forwardIcon, upIcon, downIcon;

  /**
   * Gives each field a new image: the title 600 by 400, the logo 120 by 32, the window image 32 by
   * 32 and every other icon 16 by 16. Calling it again replaces all the objects.
   */
  public static void loadImages() {
    iconImage = blank(32, 32).getImage();
    titleIcon = blank(600, 400);
    companyLogoIcon = blank(120, 32);
    closeIcon = blank(16, 16);
    clearIcon = blank(16, 16);
    clearFilterIcon = blank(16, 16);
    findIcon = blank(16, 16);
    saveIcon = blank(16, 16);
    printIcon = blank(16, 16);
    previewIcon = blank(16, 16);
    addIcon = blank(16, 16);
    deleteIcon = blank(16, 16);
    helpContentsIcon = blank(16, 16);
    screenHelpIcon = blank(16, 16);
    excelIcon = blank(16, 16);
    chartIcon = blank(16, 16);
    emailIcon = blank(16, 16);
    cutIcon = blank(16, 16);
    copyIcon = blank(16, 16);
    pasteIcon = blank(16, 16);
    smallAboutIcon = blank(16, 16);
    fileMenuIcon = blank(16, 16);
    editMenuIcon = blank(16, 16);
    viewMenuIcon = blank(16, 16);
    setupMenuIcon = blank(16, 16);
    teachingAssistantsMenuIcon = blank(16, 16);
    reportsMenuIcon = blank(16, 16);
    helpMenuIcon = blank(16, 16);
    databaseIcon = blank(16, 16);
    backIcon = blank(16, 16);
    forwardIcon = blank(16, 16);
    upIcon = blank(16, 16);
    downIcon = blank(16, 16);
  }

  /**
   * A new TYPE_INT_ARGB image is fully transparent until drawn on, so the icon has its size but
   * shows nothing.
   */
  private static ImageIcon blank(int width, int height) {
    return new ImageIcon(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB));
  }
}
