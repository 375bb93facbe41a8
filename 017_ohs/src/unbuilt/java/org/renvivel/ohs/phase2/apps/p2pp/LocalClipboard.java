package org.renvivel.ohs.phase2.apps.p2pp;

import java.awt.datatransfer.DataFlavor;

import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.FCS;
import org.renvivel.ohs.dfs.TIS;
import org.renvivel.ohs.instruments.TemplateSignature;

/** This stores the clipboard and the data flavors of the data that can be moved between folders.
 *
 *  <BR>
 *  The data transfered to the clipboard is as follows
 *<OL>
 * 	<LI> <B> The Business Object </B>
 *
 * 	<LI> <B> Template Signatures </B>
 *
 * 	<LI> <B> User Comments </B>
 * 	<BR> Transfered as Strings.
 *
 * 	<LI> <B> The Finding Charts </B>
 *
 * 	<LI> <B> Time Intervals </B>
 * 	</OL>
 */
abstract public class LocalClipboard {

   /**
    * A single static clipboard shared by the whole application.
    */
   public static PropertyClipboard CLIPBOARD = new PropertyClipboard("LocalClipboard");
   public static final DataFlavor BO_FLAVOR =
      new DataFlavor(BusinessObject.class, "BusinessObject");
   public static final DataFlavor TEMPLATE_FLAVOR =
      new DataFlavor(TemplateSignature.class, "TemplateSignature");
   public static final DataFlavor OB_COMMENT_FLAVOR =
      new DataFlavor(String.class, "UserComments");
   public static final DataFlavor FCS_FLAVOR =
      new DataFlavor(FCS.class, "FindingCharts");
   public static final DataFlavor TIS_FLAVOR =
      new DataFlavor(TIS.class, "TimeIntervals");
   /**
    * DataFlavor.equals ignores the presentable name, so this flavor equals TIS_FLAVOR. Only the
    * name tells them apart.
    */
   public static final DataFlavor ST_TIS_FLAVOR =
      new DataFlavor(TIS.class, "STTimeIntervals");

}
