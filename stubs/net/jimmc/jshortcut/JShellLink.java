/*
 * Plain stand-in for net.jimmc.jshortcut.JShellLink, the Windows shell link library that
 * com.welrira.ucl.Shortcut writes its shortcuts through; only the members Shortcut calls. It makes
 * no real Windows .lnk file: save() writes a small text file at folder + name + ".lnk" holding the
 * target, arguments, working folder and icon it was given.
 */
package net.jimmc.jshortcut;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

public class JShellLink {

  private String folder;
  private String name;
  private String path;
  private String arguments;
  private String workingDirectory;
  private String iconLocation;

  /**
   * The shell folder of the name ("common_desktopdirectory", "common_programs", ...): a folder of
   * that name under the system property jshortcut.dir, or under user.home when it is not set.
   */
  public static String getDirectory(String name) {
    return new File(System.getProperty("jshortcut.dir", System.getProperty("user.home")), name).getPath();
  }

  public void setFolder(String folder) {
    this.folder = folder;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setPath(String path) {
    this.path = path;
  }

  public void setArguments(String arguments) {
    this.arguments = arguments;
  }

  public void setWorkingDirectory(String workingDirectory) {
    this.workingDirectory = workingDirectory;
  }

  public void setIconLocation(String iconLocation) {
    this.iconLocation = iconLocation;
  }

  /** Writes the link file, making its folder when missing. */
  public void save() throws IOException {
    File folderFile = new File(folder);
    folderFile.mkdirs();
    PrintWriter out = new PrintWriter(new File(folderFile, name + ".lnk"), "UTF-8");
    try {
      out.println("target=" + path);
      out.println("arguments=" + arguments);
      out.println("workingDirectory=" + workingDirectory);
      out.println("icon=" + iconLocation);
    }
    finally {
      out.close();
    }
  }
}
