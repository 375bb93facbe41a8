package org.renvivel.ohs.utilities;

import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class ImageUtils
{
  public ImageUtils()
  {
  }

  public static Icon getIcon(String nameOfIcon)
  {
    // The class is resolved once and cached; if it cannot be found, a NoClassDefFoundError is
    // thrown.
    Class thisClass = imageUtilsClass != null ?
    imageUtilsClass :
    ( imageUtilsClass = classForName("org.renvivel.ohs.utilities.ImageUtils"));

    thisClass.getClassLoader();

    // A file of the given name in the jar
    String fileInJar = "org/renvivel/ohs/icons/" + nameOfIcon;

    // The icon is looked up through the system class loader
    URL url = ClassLoader.getSystemResource(fileInJar);
    // Names are relative to the icons package, e.g. "open.gif" is looked up as
    // "org/renvivel/ohs/icons/open.gif".
    return new ImageIcon(url);
  }
  static Class imageUtilsClass;

  static Class classForName(String s)
  {
    try
    {
      return Class.forName(s);
    }
    catch(ClassNotFoundException _ex)
    {
      throw new NoClassDefFoundError(_ex.getMessage());
    }
  }
}
