/*
 * Builds a read-only Swing tree that describes one observation block, with every leaf a plain
 * "name : value" string. createObsBlock is the only entry point. It labels a root with the
 * programme id and OB name, then appends branches in a fixed order: details; then, for OBS_BLOK
 * blocks only, target, constraint set, calendar and sidereal time intervals; and last one branch
 * per template. The overloaded add helpers turn each value into a leaf through buildText. No state
 * is kept between calls, but template parameters are written back with values taken from the
 * target and the masks before they are shown.
 */
package org.renvivel.ohs.gui;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.Convert;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.dal.utils.PafObdUtils;
import org.renvivel.ohs.domain.phase2.ConstraintSet;
import org.renvivel.ohs.domain.phase2.Mask;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.TargetPackage;
import org.renvivel.ohs.domain.phase2.Template;
import org.renvivel.ohs.domain.phase2.TemplateParameter;
import org.renvivel.ohs.domain.phase2.TimeInterval;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.InstrumentConstraintConfig;

public class OBTreeNodeFactory {

    /**
     * Value shown for a constraint name that the constraint set holds no property for.
     */
    private final static String NONE = "NONE";

    static Logger LOG = Logger.getLogger(OBTreeNodeFactory.class);

    /**
     * Sentinels for the four-argument add overloads: a magnitude, proper motion or differential
     * motion exactly equal to zero counts as unset, and its leaf is left out.
     */
    private static float NULL_FLOAT = 0.0F;

    private static double NULL_DOUBLE = 0.0;

    /**
     * Never instantiated; all members are static.
     */
    private OBTreeNodeFactory() {
        super();
    }

    /**
     * Creates a tree representation of the specified Observation Block (OB).
     * 
     * @param ob
     *            the OB to render
     * @param inst
     *            the instrument, used to determine the constraint names
     * @param piId
     *            the user ID of the PI
     * @param progId
     *            the programme ID
     * @param rankClass
     *            the rank class
     * @return the root node
     */
    protected static DefaultMutableTreeNode createObsBlock(ObsBlock ob, Instrument inst, Integer piId,
            String progId, String rankClass) {
        // Root label is the programme id and OB name joined by a dash, e.g. "P1" and "ob1" give
        // "P1-ob1".
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(progId + "-" + ob.getItemName());

        addObsBlockDetails(root, ob, rankClass, piId, inst);
        if (ob.getType().equals(ObsBlock.Type.OBS_BLOK)) {
            addTarget(root, ob.getTargetPackage());
            // Any exception from the constraint lookup is only logged, so the constraint branch is
            // dropped while the time intervals and templates after it are still added.
            try {
                addConstraintSet(root, ob, inst);
            } catch (Exception e) {
                LOG.error("cannot add constraints ", e);
            }
            addTimeIntervals(root, ob.getListTimeIntervals());
            addSTTimeIntervals(root, ob.getSTTimeIntervals());
        }
        // Templates are added for every OB type and always come last under the root.
        addTemplateSignature(root, ob);

        return root;
    }

    /**
     * The QC grade leaf appears only for OBS_BLOK blocks. Without an observation description,
     * mode, instrument and IP version fall back to "No mode", "no instrument" and -1. The
     * instrument-comment leaf is added only when instObj is non-null and reports instrument
     * comments; it takes the instrument's own label, and a missing comment shows as empty.
     */
    private static void addObsBlockDetails(DefaultMutableTreeNode root, ObsBlock ob, String rankClass,
            Integer piId, Instrument instObj) {
        DefaultMutableTreeNode node = new DefaultMutableTreeNode("Details ...");
        add(node, "Repository ID", ob.getObId().intValue());
        add(node, "Observer comments", ob.getObsComments());
        if (ob.getType().equals(ObsBlock.Type.OBS_BLOK)) {
            add(node, "Observer QC grade", ob.getObsGrade());
        }
        add(node, "Rank Class", rankClass);

        String mode = "No mode";
        Float ipVersion = new Float(-1);
        String instrument = "no instrument";
        if (ob.getObsDescription() != null) {
            mode = ob.getObsDescription().getMode();
            ipVersion = ob.getObsDescription().getIpversion();
            instrument = ob.getObsDescription().getInstrument();
        }
        add(node, "Observing mode", mode);
        add(node, "Status", ob.getStatus().toString());

        // piId is unboxed, so callers must pass a non-null id.
        add(node, "User ID", piId.intValue());
        add(node, "User Comments", ob.getUserComments());

        if ((instObj != null) && instObj.hasInstComments()) {
            String comments = ob.getInstComments();
            if (comments == null) {
                comments = "";
            }
            add(node, instObj.getLabelInstComment(), comments);
        }

        add(node, "Instrument", instrument);
        add(node, "IP Version", ipVersion.floatValue());

        root.add(node);
    }

    /**
     * The branch label is the target name followed by RA and Dec, both converted from
     * milliarcseconds by Convert. A null target is logged and replaced by an empty TargetPackage,
     * so a Target branch is still built.
     */
    private static void addTarget(DefaultMutableTreeNode root, TargetPackage target) {
        if (target == null) {
            LOG.warn("Target package was null");
            target = new TargetPackage();
        }
        StringBuffer buf = new StringBuffer(target.getItemName());
        buf.append(" ");
        final Integer ra = target.getRa();
        final String raToHHMMSS = Convert.milliarcsecToHHMMSS(ra.intValue());
        buf.append(raToHHMMSS);
        buf.append(" , ");
        final Integer dec = target.getDec();
        final String decToDDMMSS = Convert.milliarcsecToDDMMSS(dec.intValue());
        buf.append(decToDDMMSS);
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(buf.toString());

        add(node, "Equinox", target.getEquinox());
        add(node, "Epoch", target.getEpoch().doubleValue());
        // Through the sentinel overloads, zero proper motions, magnitude and differential motions
        // get no leaf instead of a "0.0" leaf.
        add(node, "Prop. motion alpha", target.getPropra().doubleValue(), NULL_DOUBLE);
        add(node, "Prop. motion delta", target.getPropdec().doubleValue(), NULL_DOUBLE);
        add(node, "Magnitude", target.getMag(), NULL_FLOAT);
        add(node, "Diff motion alpha", target.getDiffra().doubleValue(), NULL_DOUBLE);
        add(node, "Diff motion delta", target.getDiffdec().doubleValue(), NULL_DOUBLE);
        add(node, "User Comments", target.getComments());
        root.add(node);
    }

    /**
     * Does nothing when the OB has no constraint set. The constraint names come from the
     * instrument's config list, so with no instrument the list stays empty and the branch holds
     * only its label. Each name is read as a property of the set and rendered with toString, or as
     * NONE when absent. The declared reflection exceptions propagate to createObsBlock.
     */
    private static void addConstraintSet(DefaultMutableTreeNode root, ObsBlock ob, Instrument instObj)
            throws SecurityException, NoSuchMethodException, IllegalArgumentException,
            IllegalAccessException, InvocationTargetException {
        ConstraintSet cs = ob.getConstraintSet();
        if (cs != null) {
            float ipVersion = -1;
            if (ob.getObsDescription() != null) {
                ipVersion = ob.getObsDescription().getIpversion();
            }

            InstrumentConstraintConfig[] insConfList = new InstrumentConstraintConfig[0];

            if (instObj != null) {
                insConfList = instObj.getCsConfList();
            } else {
                LOG.warn("ob: " + ob.getItemName() + ":\n instrument "
                        + ob.getObsDescription().getInstrument() + " not found for version:"
                        + ipVersion);
            }
            DefaultMutableTreeNode node = new DefaultMutableTreeNode(cs.getItemName());

            for (int i = 0; i < insConfList.length; i++) {
                Object obj = cs.getProperty(insConfList[i].getName());
                if (obj == null) {
                    obj = NONE;
                }

                add(node, insConfList[i].getName(), obj.toString());
            }

            root.add(node);
        }
    }

    /**
     * A null or empty list adds no branch. Each interval adds two sibling leaves, Start Time and
     * End Time, directly under "Time Intervals", so intervals show as consecutive pairs rather
     * than as sub-branches.
     */
    private static void addTimeIntervals(DefaultMutableTreeNode root, List<TimeInterval> ti) {
        if (ti != null && ti.size() > 0) {
            DefaultMutableTreeNode node = new DefaultMutableTreeNode("Time Intervals");
            for (int i = 0; i < ti.size(); i++) {
                addTimeInterval(node, ti.get(i));
            }
            root.add(node);
        }
    }

    private static void addTimeInterval(DefaultMutableTreeNode root, TimeInterval ti) {
        add(root, "Start Time", ti.getStartIntervalAsDate().toString());
        add(root, "End Time", ti.getEndIntervalAsDate().toString());
    }

    /**
     * Same layout as the calendar intervals, but the sidereal intervals arrive as an array, and
     * their raw long start and end values are formatted by Convert.longToHHSS.
     */
    private static void addSTTimeIntervals(DefaultMutableTreeNode root, TimeInterval[] ti) {
        if (ti != null && ti.length > 0) {
            DefaultMutableTreeNode node = new DefaultMutableTreeNode("Sidereal Time Intervals");
            for (int i = 0; i < ti.length; i++) {
                addSTTimeInterval(node, ti[i]);
            }
            root.add(node);
        }
    }

    private static void addSTTimeInterval(DefaultMutableTreeNode root, TimeInterval ti) {
        add(root, "Start Time", Convert.longToHHSS(ti.getStartInterval()));
        add(root, "End Time", Convert.longToHHSS(ti.getEndInterval()));
    }

    /**
     * Adds one branch per template signature, labelled with the template name and holding its
     * parameter tree. Nothing is added when the OB has no description or no signatures.
     */
    private static void addTemplateSignature(DefaultMutableTreeNode root, ObsBlock ob) {
        List<Template> ts = null;
        if (ob.getObsDescription() != null) {
            ts = ob.getObsDescription().getTemplateSignatures();
        }
        if (ts != null) {
            for (int i = 0; i < ts.size(); i++) {
                DefaultMutableTreeNode child = new DefaultMutableTreeNode(ts.get(i).getItemName());
                root.add(child);
                addParamTree(child, ob, ts.get(i).getParameters());
            }
        }
    }

    /**
     * The int, float and double overloads format the value with StringBuffer.append, so a float
     * epoch of 2000 becomes the leaf "Epoch : 2000.0".
     */
    private static void add(DefaultMutableTreeNode parent, String name, int value) {
        StringBuffer buf = new StringBuffer();
        buf.append(value);
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(buildText(name, buf.toString()));
        parent.add(node);
    }

    private static void add(DefaultMutableTreeNode parent, String name, float value) {
        StringBuffer buf = new StringBuffer();
        buf.append(value);
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(buildText(name, buf.toString()));
        parent.add(node);
    }

    private static void add(DefaultMutableTreeNode parent, String name, double value) {
        StringBuffer buf = new StringBuffer();
        buf.append(value);
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(buildText(name, buf.toString()));
        parent.add(node);
    }

    /**
     * Compared with !=, so both 0.0 and -0.0 count as unset, while NaN never equals the sentinel
     * and is always shown.
     */
    private static void add(DefaultMutableTreeNode parent, String name, float value, float nullValue) {
        if (value != nullValue) {
            add(parent, name, value);
        }
    }

    private static void add(DefaultMutableTreeNode parent, String name, double value, double nullValue) {
        if (value != nullValue) {
            add(parent, name, value);
        }
    }

    /**
     * A null value gives a leaf such as "User Comments : " rather than a missing leaf.
     */
    private static void add(DefaultMutableTreeNode parent, String name, String value) {
        if (value == null) {
            value = "";
        }
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(buildText(name, value));
        parent.add(node);
    }

    /**
     * Returns the StringBuffer itself, which becomes the node's user object; the tree displays its
     * toString.
     */
    private static StringBuffer buildText(String name, String value) {
        StringBuffer buf = new StringBuffer();
        buf.append(name);
        buf.append(" : ");
        buf.append(value);
        return buf;
    }

    /**
     * Values are resolved in two steps, each written back into the parameter: first from the
     * target, then from the masks, which override. Dotted names are grouped under one node per
     * prefix. keyTable is local to the call, so the same prefix used in two templates yields a
     * separate group under each template.
     */
    private static void addParamTree(DefaultMutableTreeNode root, ObsBlock ob,
            Collection<TemplateParameter> parameters) {
        Hashtable<String, DefaultMutableTreeNode> keyTable = new Hashtable<String, DefaultMutableTreeNode>();
        if (parameters != null && parameters.size() > 0) {
            for (TemplateParameter parameter : parameters) {
                final String name = parameter.getItemName();

                String value = null;
                // When extractValueFromTarget returns null, the parameter keeps its stored value.
                final TargetPackage target = ob.getTargetPackage();
                if (target != null) {
                    value = PafObdUtils.extractValueFromTarget(target, name);
                    if (value != null) {
                        parameter.setValue(value);
                    }
                }

                // For mask parameters, and only when masks exist, the value is replaced by the
                // result of extractValueFromMask. That call gets the parameter's current value and
                // the current ISO date-time, and runs after the target step, so it sees any value
                // that step supplied.
                if (Mask.isMaskParameter(parameter.getItemName())) {
                    if (ob.getObsDescription().getMasks() != null
                            && ob.getObsDescription().getMasks().size() > 0) {
                        value = Mask.extractValueFromMask(ob.getObsDescription().getMasks(), parameter
                                .getItemName(), parameter.getValue(), TextUtils.currentISODateTime());
                        parameter.setValue(value);
                    }
                }
                // A name without a '.' is shown directly under root. For "DET.WIN1" the
                // group node is "DET" and the leaf is "WIN1".
                final int pos = name.indexOf('.');
                if (pos < 0) {
                    add(root, name, parameter.getValue());
                    continue;
                }
                // Only the first dot splits the name: "A.B.C" gives group "A" and leaf "B.C".
                String mainKey = name.substring(0, pos);
                String subKey = name.substring(pos + 1);
                // Group nodes are made on first use, so they appear in the order their prefix
                // first occurs; later parameters with the same prefix join the existing node.
                DefaultMutableTreeNode node = keyTable.get(mainKey);
                if (node == null) {

                    node = new DefaultMutableTreeNode(mainKey);
                    root.add(node);
                    keyTable.put(mainKey, node);
                }
                add(node, subKey, parameter.getValue());
            }
        }
    }
}
