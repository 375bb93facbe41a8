/*
 * Builds Swing tree nodes that describe a calibration or observation block for display. The root
 * is labelled with the run name and block name. Under it come a details node and, for observation
 * blocks only, the target, constraint set, time intervals and acquisition template. After these
 * come one node per template signature. Every leaf holds text of the form "label : value".
 * Parameter names with a dot are grouped under a sub-node named by their prefix.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import java.util.Hashtable;

import javax.swing.tree.DefaultMutableTreeNode;

import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ConstraintSet;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservationDescription;
import org.renvivel.ohs.dfs.Target;
import org.renvivel.ohs.dfs.TimeInterval;
import org.renvivel.ohs.docview.datatrans.AdaptorFactory;
import org.renvivel.ohs.docview.datatrans.DegreeAdaptor;
import org.renvivel.ohs.instruments.Parameter;
import org.renvivel.ohs.instruments.TemplateSignature;

/**
 * A class that creates and returns DefaultMutableTreeNode
 * that represents the Data Model objects.
 **/

public class OBTreeNodeFactory {
	private static final int tabPos = 35;

	/**
	 * Sentinel for the optional float fields of a target: a value equal to 0 is left out of the
	 * tree.
	 */
	private static float NULL_FLOAT = 0;

	/**
	 * Class of Target, loaded on the first addTarget call and then reused as the key for the
	 * adaptor lookups.
	 */
	static Class targetClass;

	private OBTreeNodeFactory() {
	}

	/**
	 * The root label joins run and block names, so run "R1" with block "cal" gives "R1-cal"; the
	 * block's run must not be null.
	 */
	public static DefaultMutableTreeNode createCB(CalibrationBlock cb) {
		DefaultMutableTreeNode nodes = new DefaultMutableTreeNode(cb.getObsRun().getName() + "-" + cb.getName());
		// add simple items
		addDetails(nodes, cb);

		// add signature
		addTemplateSignature(nodes, cb);
		return nodes;
	}

	/**
	 * Children are added in call order, so details always come first and signatures last; the
	 * block's target must not be null, because addTarget reads its name unconditionally.
	 */
	public static DefaultMutableTreeNode createOB(ObservationBlock ob) {
		DefaultMutableTreeNode nodes = new DefaultMutableTreeNode(ob.getObsRun().getName() + "-" + ob.getName());

		addDetails(nodes, ob);

		addTarget(nodes, ob.getTarget());

		addConstraintSet(nodes, ob);

		addTimeIntervals(nodes, ob.getTimeIntervals());

		addAcquisitionTemplate(nodes, ob);
		addTemplateSignature(nodes, ob);

		return nodes;
	}

	private static void addDetails(DefaultMutableTreeNode node, CalibrationBlock cb) {
		DefaultMutableTreeNode details = new DefaultMutableTreeNode("Details ...");
		add(details, "Repository ID", cb.getId());

		add(details, "Observer comments", cb.getObsComments());
		// The QC grade exists only on observation blocks, so calibration blocks get no grade row.
		if (cb instanceof ObservationBlock) {
			add(details, "Observer QC grade", ((ObservationBlock) cb).getObsGrade());
		}
		add(details, "User priority", cb.getUserPriority());
		add(details, "Rank Class", cb.getObsRun().getRankClass());
		// Mode, instrument and IP version rows are written only when the block has an observation
		// description.
		if (cb.getOd() != null) {
			add(details, "Observing mode", cb.getOd().getMode());
		}
		add(details, "Status", cb.getStatus());
		add(details, "User ID", cb.getOwnerId());
		add(details, "User Comments", cb.getUserComments());
		ObservationDescription od = cb.getOd();

		if (od != null) {
			add(details, "Instrument", od.getInstrument());
			add(details, "IP Version", od.getIPVersion());
		}
		node.add(details);

	}

	/**
	 * The node label is the target name followed by RA and declination, converted by the degree
	 * adaptors registered for those Target properties, giving "name ra , dec".
	 */
	private static void addTarget(DefaultMutableTreeNode node, Target target) {
		StringBuffer buffer = new StringBuffer(target.getName());
		DegreeAdaptor degAdaptor = null;
		// The ternary loads the Target class only while the cached field is still null and stores
		// the result, so later lookups skip the class load.
		degAdaptor = (DegreeAdaptor) AdaptorFactory.getAdaptor(targetClass == null ? (targetClass = loadClass("org.renvivel.ohs.dfs.Target"))
				: targetClass, "RA");
		buffer.append(" " + degAdaptor.fromMetaLevelObject(new Integer(target.getRA())));

		degAdaptor = (DegreeAdaptor) AdaptorFactory.getAdaptor(targetClass == null ? (targetClass = loadClass("org.renvivel.ohs.dfs.Target"))
				: targetClass, "Declination");
		buffer.append(" , " + degAdaptor.fromMetaLevelObject(new Integer(target.getDeclination())));

		DefaultMutableTreeNode leaf = new DefaultMutableTreeNode(buffer.toString());

		add(leaf, "Equinox", target.getEquinox());
		// Proper motions, magnitude and differential motions are added only when non-zero, so a
		// magnitude of exactly 0 is hidden; equinox and comments are always shown.
		add(leaf, "Prop. motion alpha", target.getPropRA(), NULL_FLOAT);
		add(leaf, "Prop. motion delta", target.getProperDeclination(), NULL_FLOAT);
		add(leaf, "Magnitude", target.getMag(), NULL_FLOAT);
		add(leaf, "Diff motion alpha", target.getDiffRA(), NULL_FLOAT);
		add(leaf, "Diff motion delta", target.getDiffDec(), NULL_FLOAT);
		add(leaf, "User Comments", target.getUserComments());

		node.add(leaf);
	}

	private static void addConstraintSet(DefaultMutableTreeNode node, ObservationBlock ob) {
		ConstraintSet cs = ob.getConstraintSet();

		// A block without a constraint set gets no constraint node at all.
		if (cs != null) {
			DefaultMutableTreeNode leaf = new DefaultMutableTreeNode(cs.getName());

			add(leaf, "Description", cs.getDescription());
			add(leaf, "Seeing", cs.getSeeing());
			add(leaf, "SkyTransparency", cs.getSkyTransparency());
			add(leaf, "AirMass", cs.getAirmass());
			add(leaf, "FLI", cs.getFractionalLunarIllumination());
			add(leaf, "MoonAngularDistance", cs.getMoonAngularDistance());
			add(leaf, "StrehlRatio", cs.getStrehlRatio());
			node.add(leaf);
		}
	}

	/**
	 * All intervals share one "Time Intervals" node, and their rows are appended flat, so two
	 * intervals give four leaves alternating Start Time and End Time. A null or empty array adds
	 * nothing.
	 */
	private static void addTimeIntervals(DefaultMutableTreeNode node, TimeInterval[] ti) {
		if (ti != null && ti.length > 0) {
			DefaultMutableTreeNode leaf = new DefaultMutableTreeNode("Time Intervals");
			for (int i = 0; i < ti.length; i++) {
				addTimeInterval(leaf, ti[i]);
			}
			node.add(leaf);
		}
	}

	private static void addTimeInterval(DefaultMutableTreeNode node, TimeInterval ti) {
		add(node, "Start Time", ti.startTime);
		add(node, "End Time", ti.endTime);
	}

	private static void addUserComments(DefaultMutableTreeNode node, ObservationBlock ob) {
		DefaultMutableTreeNode leaf = new DefaultMutableTreeNode("User Comments");
		add(leaf, "User Comments", ob.getUserComments());
		node.add(leaf);
	}

	/**
	 * Each signature node is attached directly to the given node, not to a wrapper node. A missing
	 * observation description or a null signature array adds nothing.
	 */
	private static void addTemplateSignature(DefaultMutableTreeNode node, CalibrationBlock cb) {
		TemplateSignature[] ts = cb.getOd() == null ? null : cb.getOd().getSignatures();

		if (ts != null) {
			for (int i = 0; i < ts.length; i++) {
				DefaultMutableTreeNode ns = new DefaultMutableTreeNode(ts[i].getTemplateName());
				node.add(ns);
				addParamTree(ns, ts[i].getParamList());
			}
		}
	}

	private static void addAcquisitionTemplate(DefaultMutableTreeNode node, ObservationBlock ob) {
		TemplateSignature template = ob.getTemplateSignature();
		if (template != null) {
			DefaultMutableTreeNode ns = new DefaultMutableTreeNode(ob.getTemplateSignature().getTemplateName());
			addParamTree(ns, template.getParamList());
			node.add(ns);
		}
	}

	/**
	 * Adds the row only when the value differs from the given sentinel.
	 */
	private static void add(DefaultMutableTreeNode node, String str, long val, long nullVal) {
		if (val != nullVal) {
			add(node, str, val);
		}
	}

	/**
	 * The number is turned into text by StringBuffer.append, so a float of 1.5 is shown as "1.5".
	 */
	private static void add(DefaultMutableTreeNode node, String str, long val) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(val);
		node.add(new DefaultMutableTreeNode(buildText(str, buffer.toString())));
	}

	private static void add(DefaultMutableTreeNode node, String str, int val) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(val);
		node.add(new DefaultMutableTreeNode(buildText(str, buffer.toString())));
	}

	private static void add(DefaultMutableTreeNode node, String str, float val) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(val);
		node.add(new DefaultMutableTreeNode(buildText(str, buffer.toString())));
	}

	private static void add(DefaultMutableTreeNode node, String str, float val, float nullVal) {
		if (val != nullVal) {
			add(node, str, val);
		}
	}

	/**
	 * A null value still produces a row, with an empty value: "User ID : ".
	 */
	private static void add(DefaultMutableTreeNode node, String str, String val) {
		if (val == null) {
			val = "";
		}
		StringBuffer buffer = new StringBuffer();
		buffer.append(val);
		node.add(new DefaultMutableTreeNode(buildText(str, buffer.toString())));
	}

	/**
	 * The StringBuffer becomes the node's user object, and the tree shows its toString; "Seeing"
	 * with "0.8" reads "Seeing : 0.8".
	 */
	private static StringBuffer buildText(String str, String val) {
		StringBuffer buffer = new StringBuffer(str + " :");
		buffer.append(" " + val);
		return buffer;
	}

	/**
	 * Names are split at their first dot only. So "A.X", "A.Y.Z" and "B" give a sub-node "A" with
	 * leaves "X : ..." and "Y.Z : ...", plus "B : ..." directly under node. Sub-nodes appear in
	 * the order their prefix is first seen. The map is local to each call, so the same prefix in
	 * two signatures yields two separate sub-nodes.
	 */
	private static void addParamTree(DefaultMutableTreeNode node, Parameter[] param) {
		Hashtable subDirHash = new Hashtable();

		if (param != null && param.length > 0) {
			for (int i = 0; i < param.length; ++i) {
				String paramName = param[i].getParameterName();
				// A name without a dot is shown directly under node.
				int pos = paramName.indexOf('.');
				if (pos < 0) {
					add(node, paramName, param[i].getDisplayValue());
					continue;
				}
				String prefix = paramName.substring(0, pos);
				String postfix = paramName.substring(pos + 1);
				DefaultMutableTreeNode subDirNode = (DefaultMutableTreeNode) subDirHash.get(prefix);
				// Create sub directory if one does not exist
				if (subDirNode == null) {
					subDirNode = new DefaultMutableTreeNode(prefix);
					node.add(subDirNode);
					subDirHash.put(prefix, subDirNode);
				}
				add(subDirNode, postfix, param[i].getDisplayValue());
			}
		}
	}

	/**
	 * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError that keeps
	 * the same message.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
