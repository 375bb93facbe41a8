/*
 * Holds one shared property clipboard named "LocalClipboard" plus the data flavors that tag what
 * is put on it: business objects, template signatures, two kinds of comment text, FCS objects and
 * two TIS variants.
 */
package org.renvivel.ohs.phase2.apps.p2pp;

import java.awt.datatransfer.DataFlavor;

import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.FCS;
import org.renvivel.ohs.dfs.TIS;
import org.renvivel.ohs.instruments.TemplateSignature;

/**
 * This class provides access to the local "clipboard", based on the local
 * "property clipboard" mechanism.
 */
public abstract class LocalClipboard {
	public static PropertyClipboard CLIPBOARD = new PropertyClipboard(
			"LocalClipboard");

	public static final DataFlavor BO_FLAVOR = new DataFlavor(
			BusinessObject.class, "BusinessObject");

	public static final DataFlavor TEMPLATE_FLAVOR = new DataFlavor(
			TemplateSignature.class, "TemplateSignature");

	/**
	 * This flavor and the next both wrap String, so only their presentable names tell them apart.
	 */
	public static final DataFlavor OB_COMMENT_FLAVOR = new DataFlavor(
			String.class, "UserComments");

	public static final DataFlavor OB_COMMENT_INST_FLAVOR = new DataFlavor(
			String.class, "InstrumentComments");

    public static final DataFlavor FCS_FLAVOR = new DataFlavor(FCS.class, "FindingCharts");
    /**
     * TIS_FLAVOR and ST_TIS_FLAVOR share the TIS class and differ only in their presentable names.
     */
    public static final DataFlavor TIS_FLAVOR = new DataFlavor(TIS.class, "TimeIntervals");
    public static final DataFlavor ST_TIS_FLAVOR = new DataFlavor(TIS.class, "STTimeIntervals");
}
