package org.renvivel.ohs.utilities;

import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.apache.log4j.Category;

/**
 * ImageUtils class
 * to retrive the handle to the image
 * from jar or classpath
 */
public class ImageUtils {

       private static Category stdlog_ =
           Category.getInstance( ImageUtils.class);

        /**
        * Retrive the Handle for any icon specified through the path and the imageIcon name
        */
       public static Icon getIcon( String imageIconName)
       {
           javax.swing.Icon image = null;

           ClassLoader cl = ImageUtils.class.getClassLoader();

           String iconToFind = "" + imageIconName;

           URL sysResource = ClassLoader.getSystemResource( iconToFind);


           if( sysResource != null) {
               image = new ImageIcon( sysResource);

           }
           else {
               stdlog_.error( " sysResource from classloader \"" + iconToFind + "\" not found");
           }


           return image;
       }
}
