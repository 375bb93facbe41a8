/*
 * Builds the Swing tree nodes that show an observation or calibration block as a labelled,
 * read-only tree. There are two families of entry points: createCB and createOB take the dfs
 * CalibrationBlock and ObservationBlock, and createObsBlock takes the phase-2 ObsBlock. Each one
 * makes a root node named after the run or programme and the block, then appends sections in a
 * fixed order: details, target, constraints, time windows and templates. The instrument, looked up
 * from InstrumentList or from the phase-2 service through QueueManager, decides the
 * instrument-comment label and which constraints appear. Every leaf is built by an add overload
 * through buildText as "name : value", and the class keeps no per-call state, only static helpers.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

import org.renvivel.ohs.core.docview.datatrans.AdaptorFactory;
import org.renvivel.ohs.core.utilities.Convert;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.utils.PafObdUtils;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ConstraintSet;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservationDescription;
import org.renvivel.ohs.dfs.Target;
import org.renvivel.ohs.dfs.TimeInterval;
import org.renvivel.ohs.core.docview.datatrans.ObjectAdaptor;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.TargetPackage;
import org.renvivel.ohs.domain.phase2.Template;
import org.renvivel.ohs.domain.phase2.TemplateParameter;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.InstrumentConstraintConfig;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.instruments.Parameter;
import org.renvivel.ohs.instruments.TemplateSignature;
import org.renvivel.ohs.phase2.apps.ot.QueueManager;

/**
 * Builds The TreeNodes for building the JTree.
 */
public class OBTreeNodeFactory {
    /**
     * Only static factory methods are used, so instances are never created.
     */
    private OBTreeNodeFactory() {
    }

    private static final int tabPos = 35;

    /**
     * Sentinel that means "not set" for float values. The add overloads that take a nullValue drop
     * any leaf equal to it, so a magnitude of exactly 0 is never shown.
     */
    private static float NULL_FLOAT = 0;

    /**
     * Sentinel that means "not set" for double values, used for proper and differential motion. A
     * value of 0.0 (or -0.0, which compares equal) produces no leaf.
     */
    private static double NULL_DOUBLE = 0;

    /**
     * Calibration blocks get only a details section and their template signatures, with no target,
     * constraints or time windows. The root label "runName-blockName" requires cb.getObsRun() to
     * be non-null.
     */
    public static DefaultMutableTreeNode createCB(CalibrationBlock cb) {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(cb.getObsRun().getName() + "-" + cb.getName());
        OBTreeNodeFactory.addDetails(root, cb);
        OBTreeNodeFactory.addTemplateSignature(root, cb);
        return root;
    }

    /**
     * Sections are appended in this order: details, target, constraints, absolute and sidereal
     * time windows, the acquisition template, then the other template signatures.
     */
    public static DefaultMutableTreeNode createOB(ObservationBlock ob) {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(ob.getObsRun().getName() + "-" + ob.getName());

        OBTreeNodeFactory.addDetails(root, ob);
        OBTreeNodeFactory.addTarget(root, ob.getTarget());
        // The constraint section is read by reflection. Any reflection failure is printed and the
        // rest of the tree is still built. Because addConstraintSet adds its node to root only
        // after its loop ends, a failure part-way through drops the whole constraint section.
        try {
            OBTreeNodeFactory.addConstraintSet(root, ob);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        OBTreeNodeFactory.addTimeIntervals(root, ob.getTimeIntervals());
        OBTreeNodeFactory.addSTTimeIntervals(root, ob.getSTTimeIntervals());
        // The acquisition template is added before the observation description's signatures, so it
        // appears first among the template subtrees.
        OBTreeNodeFactory.addAcquisitionTemplate(root, ob);
        OBTreeNodeFactory.addTemplateSignature(root, ob);
        return root;
    }

    /**
     * The tree of an OB as the phase-2 service gives it: details, and for a plain
     * OBS_BLOK its target, constraints and time windows; template signatures last. The root is
     * labelled "progId-itemName".
     */
    public static DefaultMutableTreeNode createObsBlock(ObsBlock ob, String progId, String rankClass) {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(progId + "-" + ob.getItemName());
        // Blocks that are not OBS_BLOK, such as calibrations, show only details and templates.
        addObsBlockDetails(root, ob, rankClass);
        if (ob.getType().equals(ObsBlock.Type.OBS_BLOK)) {
            addTarget(root, ob.getTargetPackage());
            try {
                // Any exception here is printed and swallowed, so the remaining sections still
                // appear even when the constraint lookup fails.
                addConstraintSet(root, ob);
            } catch (Exception e) {
                e.printStackTrace();
            }
            addTimeIntervals(root, ob.getListTimeIntervals());
            addSTTimeIntervals(root, ob.getSTTimeIntervals());
        }
        addTemplateSignature(root, ob);
        return root;
    }

    private static void addObsBlockDetails(DefaultMutableTreeNode root, ObsBlock ob, String rankClass) {
        DefaultMutableTreeNode node = new DefaultMutableTreeNode("Details ...");
        add(node, "Repository ID", ob.getObId().intValue());
        add(node, "Observer comments", ob.getObsComments());
        // The QC grade applies only to plain observation blocks.
        if (ob.getType().equals(ObsBlock.Type.OBS_BLOK))
            add(node, "Observer QC grade", ob.getObsGrade());
        add(node, "Rank Class", rankClass);
        // These defaults are shown when the block has no observation description. The instrument
        // lookup below is then made with "no instrument" and version -1.0.
        String mode = "No mode";
        Float ipVersion = new Float(-1.0f);
        String instrument = "no instrument";
        if (ob.getObsDescription() != null) {
            mode = ob.getObsDescription().getMode();
            ipVersion = ob.getObsDescription().getIpversion();
            instrument = ob.getObsDescription().getInstrument();
        }
        add(node, "Observing mode", mode);
        add(node, "Status", ob.getStatus().toString());
        add(node, "User ID", ob.getUserId().longValue());
        add(node, "User Comments", ob.getUserComments());
        Instrument instObj = null;
        try {
            // A ServiceException is printed and instObj stays null, so the instrument-comment line
            // is skipped while the other details remain.
            instObj = QueueManager.getObController().getPhase2Service().getInstrument(instrument, ipVersion);
        } catch (ServiceException e) {
            e.printStackTrace();
        }
        // Only instruments that declare instrument comments get this line, and its label comes
        // from the instrument, not from a fixed string. A null comment is shown as an empty value.
        if (instObj != null && instObj.hasInstComments()) {
            String comments = ob.getInstComments();
            if (comments == null)
                comments = "";
            add(node, instObj.getLabelInstComment(), comments);
        }
        add(node, "Instrument", instrument);
        // The IP version is shown in float form, for example "IP Version : -1.0" when there is no
        // description.
        add(node, "IP Version", ipVersion.floatValue());
        root.add(node);
    }

    private static void addTarget(DefaultMutableTreeNode root, TargetPackage target) {
        // A null target is replaced by a fresh TargetPackage, so the target section is still
        // produced from that object's defaults rather than being left out.
        if (target == null) {
            target = new TargetPackage();
        }
        StringBuffer buf = new StringBuffer(target.getItemName());
        buf.append(" ");
        // RA and Dec are stored in milliarcseconds and converted by Convert into sexagesimal
        // strings. The node label becomes "<name> <RA> , <Dec>".
        buf.append(Convert.milliarcsecToHHMMSS(target.getRa().intValue()));
        buf.append(" , ");
        buf.append(Convert.milliarcsecToDDMMSS(target.getDec().intValue()));
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(buf.toString());
        add(node, "Equinox", target.getEquinox());
        add(node, "Epoch", target.getEpoch().doubleValue());
        // Zero values are treated as unset and skipped. For example, a proper motion of 0.0 adds
        // no leaf, while 1.5 adds "Prop. motion alpha : 1.5".
        add(node, "Prop. motion alpha", target.getPropra().doubleValue(), NULL_DOUBLE);
        add(node, "Prop. motion delta", target.getPropdec().doubleValue(), NULL_DOUBLE);
        add(node, "Magnitude", target.getMag(), NULL_FLOAT);
        add(node, "Diff motion alpha", target.getDiffra().doubleValue(), NULL_DOUBLE);
        add(node, "Diff motion delta", target.getDiffdec().doubleValue(), NULL_DOUBLE);
        add(node, "User Comments", target.getComments());
        root.add(node);
    }

    /**
     * Only the constraints the OB's instrument configuration names, in its order.
     */
    private static void addConstraintSet(DefaultMutableTreeNode root, ObsBlock ob) throws SecurityException,
            NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        // This is the phase-2 counterpart of the reflective version below. Constraint values are
        // fetched by name through getProperty instead of through getter methods.
        org.renvivel.ohs.domain.phase2.ConstraintSet cs = ob.getConstraintSet();
        if (cs != null) {
            // The version defaults to -1.0 when there is no observation description.
            float ipVersion = -1.0f;
            if (ob.getObsDescription() != null)
                ipVersion = ob.getObsDescription().getIpversion();
            Instrument instObj = null;
            try {
                instObj = QueueManager.getObController().getPhase2Service().getInstrument(ob.getObsDescription().getInstrument(), ipVersion);
            } catch (ServiceException e) {
                e.printStackTrace();
            }
            // With no instrument, this array stays empty, and the section reduces to a node
            // labelled with the set's name and no children.
            InstrumentConstraintConfig[] insConfList = new InstrumentConstraintConfig[0];
            if (instObj != null)
                insConfList = instObj.getCsConfList();
            DefaultMutableTreeNode node = new DefaultMutableTreeNode(cs.getItemName());
            for (int i = 0; i < insConfList.length; i++) {
                // Each configured constraint name is used as the property key, and a missing value
                // is shown as "NONE". The configuration's order therefore fixes the order of the
                // leaves.
                Object obje = cs.getProperty(insConfList[i].getName());
                if (obje == null) {
                    obje = "NONE";
                }
                add(node, insConfList[i].getName(), obje.toString());
            }
            root.add(node);
        }
    }

    private static void addTimeIntervals(DefaultMutableTreeNode root, List<org.renvivel.ohs.domain.phase2.TimeInterval> ti) {
        // A null or empty list adds no section. Otherwise each interval adds two sibling leaves,
        // Start Time and End Time, directly under "Time Intervals" with no grouping per interval.
        if (ti != null && ti.size() > 0) {
            DefaultMutableTreeNode node = new DefaultMutableTreeNode("Time Intervals");
            for (int i = 0; i < ti.size(); i++) {
                // Dates are shown through Date.toString, which differs from the ISO format that
                // the dfs variant uses.
                add(node, "Start Time", ti.get(i).getStartIntervalAsDate().toString());
                add(node, "End Time", ti.get(i).getEndIntervalAsDate().toString());
            }
            root.add(node);
        }
    }

    /**
     * Sidereal windows keep long start and end values and are rendered by Convert.longToHHSS as a
     * time of day, one Start/End pair per interval.
     */
    private static void addSTTimeIntervals(DefaultMutableTreeNode root, org.renvivel.ohs.domain.phase2.TimeInterval[] ti) {
        if (ti != null && ti.length > 0) {
            DefaultMutableTreeNode node = new DefaultMutableTreeNode("Sidereal Time Intervals");
            for (int i = 0; i < ti.length; i++) {
                add(node, "Start Time", Convert.longToHHSS(ti[i].getStartInterval()));
                add(node, "End Time", Convert.longToHHSS(ti[i].getEndInterval()));
            }
            root.add(node);
        }
    }

    /**
     * Each template adds a child labelled with its item name. Its parameters are filled in by
     * addParamTree, together with the block's target package so that target values can override
     * them.
     */
    private static void addTemplateSignature(DefaultMutableTreeNode root, ObsBlock ob) {
        List<Template> ts = null;
        if (ob.getObsDescription() != null)
            ts = ob.getObsDescription().getTemplateSignatures();
        if (ts != null)
            for (int i = 0; i < ts.size(); i++) {
                DefaultMutableTreeNode child = new DefaultMutableTreeNode(ts.get(i).getItemName());
                root.add(child);
                addParamTree(child, ob.getTargetPackage(), ts.get(i).getParameters());
            }
    }

    /**
     * Values found in the target package override the parameter's value; grouped by the name
     * before its first dot.
     */
    private static void addParamTree(DefaultMutableTreeNode root, TargetPackage target, Collection<TemplateParameter> parameters) {
        // Group nodes are keyed by the prefix before the first dot, and this table lives only for
        // one template. Each template therefore gets its own groups, even when the prefixes
        // repeat.
        Hashtable<String, DefaultMutableTreeNode> keyTable = new Hashtable<String, DefaultMutableTreeNode>();
        if (parameters != null && parameters.size() > 0)
            for (TemplateParameter parameter : parameters) {
                String name = parameter.getItemName();
                if (target != null) {
                    // A value found in the target package is written into the parameter object
                    // itself. The override therefore stays on the block's template parameter after
                    // the tree has been built.
                    String value = PafObdUtils.extractValueFromTarget(target, name);
                    if (value != null)
                        parameter.setValue(value);
                }
                // The name is split at its first dot. For example, "A.B.C" goes into group "A" as
                // the leaf "B.C : value", and a name with no dot is added directly under root.
                int pos = name.indexOf('.');
                if (pos < 0) {
                    add(root, name, parameter.getValue());
                    continue;
                }
                String mainKey = name.substring(0, pos);
                String subKey = name.substring(pos + 1);
                DefaultMutableTreeNode node = keyTable.get(mainKey);
                if (node == null) {
                    node = new DefaultMutableTreeNode(mainKey);
                    root.add(node);
                    keyTable.put(mainKey, node);
                }
                add(node, subKey, parameter.getValue());
            }
    }

    /**
     * @param root
     * @param ob
     */
    private static void addDetails(DefaultMutableTreeNode root, CalibrationBlock ob) {
        // The section is labelled "Details ..." like the phase-2 variant, but it adds a user
        // priority line, and it reads the rank class from the block's run.
        DefaultMutableTreeNode node = new DefaultMutableTreeNode("Details ...");

        OBTreeNodeFactory.add(node, "Repository ID", ob.getId());
        OBTreeNodeFactory.add(node, "Observer comments", ob.getObsComments());
        // Only ObservationBlock carries a QC grade, so calibration blocks skip this line.
        if (ob instanceof ObservationBlock) {
            OBTreeNodeFactory.add(node, "Observer QC grade", ((ObservationBlock) ob).getObsGrade());
        }

        OBTreeNodeFactory.add(node, "User priority", ob.getUserPriority());
        OBTreeNodeFactory.add(node, "Rank Class", ob.getObsRun().getRankClass());
        OBTreeNodeFactory.add(node, "Observing mode", ob.getOd().getMode());
        OBTreeNodeFactory.add(node, "Status", ob.getStatus());
        OBTreeNodeFactory.add(node, "User ID", ob.getOwnerId());
        OBTreeNodeFactory.add(node, "User Comments", ob.getUserComments());

        // use the ob.getInstrument to get the instrument object from
        // the instrument list
        // insert instrument comment if instrument requires it.
        Instrument instObj = InstrumentList.getInstance().getInstrument(ob.getOd().getInstrument(), ob.fetchIPVersionFromOd());
        if (instObj.hasInstComments()) {
            String comments = ob.getInstrumentComments();
            if (comments == null) {
                comments = "";
            }
            OBTreeNodeFactory.add(node, instObj.getLabelInstComment(), comments);
        }

        // OD details needed
        ObservationDescription od = ob.getOd();
        if (od != null) {
            // The instrument and IP version lines are added only when the block has an observation
            // description.
            OBTreeNodeFactory.add(node, "Instrument", od.getInstrument());
            OBTreeNodeFactory.add(node, "IP Version", od.getIPVersion());
        }

        root.add(node);
    }

    /**
     * The label is "<name> <RA> , <Dec>", with both angles formatted by the adaptors
     * registered for Target. The target must not be null.
     */
    private static void addTarget(DefaultMutableTreeNode root, Target target) {
        StringBuffer buf = new StringBuffer(target.getName());
        ObjectAdaptor oa = null;
        // Each target property has its own adaptor, which turns the stored integer angle into
        // display text. The same adaptor is used wherever that Target property is shown.
        oa = AdaptorFactory.getAdaptor(Target.class, "RA");
        buf.append(" " + oa.fromMetaLevelObject(new Integer(target.getRA())));
        oa = AdaptorFactory.getAdaptor(Target.class, "Declination");
        buf.append(" , " + oa.fromMetaLevelObject(new Integer(target.getDeclination())));

        DefaultMutableTreeNode node = new DefaultMutableTreeNode(buf.toString());

        // The equinox is always shown, whereas the numeric fields below are dropped when they
        // equal the sentinel.
        OBTreeNodeFactory.add(node, "Equinox", target.getEquinox());

        // values equal to the null value (0) are not displayed
        OBTreeNodeFactory.add(node, "Prop. motion alpha", target.getPropRADouble(), NULL_DOUBLE);
        OBTreeNodeFactory.add(node, "Prop. motion delta", target.getProperDeclinationDouble(), NULL_DOUBLE);

        OBTreeNodeFactory.add(node, "Magnitude", target.getMag(), NULL_FLOAT);

        OBTreeNodeFactory.add(node, "Diff motion alpha", target.getDiffRADouble(), NULL_DOUBLE);
        OBTreeNodeFactory.add(node, "Diff motion delta", target.getDiffDecDouble(), NULL_DOUBLE);
        OBTreeNodeFactory.add(node, "User Comments", target.getUserComments());
        root.add(node);
    }

    /**
     * Adds the ConstraintSet values, read by reflection for each constraint
     * configured for the instrument.
     * @param root Parent Node
     * @param ob Target OB to get Constraint set from
     */
    private static void addConstraintSet(DefaultMutableTreeNode root, ObservationBlock ob) throws SecurityException,
            NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        // A block without a constraint set adds no section at all.
        ConstraintSet cs = ob.getConstraintSet();
        if (cs != null) {

            Instrument instObj = InstrumentList.getInstance().getInstrument(ob.getOd().getInstrument(), ob.fetchIPVersionFromOd());
            // The instrument's constraint configuration lists the names to show, and it fixes
            // their order.
            InstrumentConstraintConfig[] insConfList = instObj.getCsConfList();

            DefaultMutableTreeNode node = new DefaultMutableTreeNode(cs.getName());
            for (int i = 0; i < insConfList.length; i++) {
                insConfList[i].getName();
                Class cls = cs.getClass();
                // The getter name is formed as "get" plus the configured name, so a configuration
                // named Foo calls getFoo() on the constraint set. If no such public getter exists,
                // NoSuchMethodException propagates to createOB and the whole section is dropped.
                Method get = cls.getMethod("get" + insConfList[i].getName());
                Object obj = get.invoke(cs);
                // A getter returning null is shown as "NONE", and any other value through its
                // toString.
                if (obj == null) {
                    obj = new String("NONE");
                }
                OBTreeNodeFactory.add(node, insConfList[i].getName(), obj.toString());
            }
            root.add(node);
        }
    }

    /**
     * Adds time intervals nodes to the OB view parent root node.
     * @param root Parent Node
     * @param ti time intervals to add
     */
    private static void addTimeIntervals(DefaultMutableTreeNode root, TimeInterval[] ti) {
        if (ti != null && ti.length > 0) {
            DefaultMutableTreeNode node = new DefaultMutableTreeNode("Time Intervals");
            for (int i = 0; i < ti.length; i++) {
                // Each interval adds its Start and End leaves directly under this one node.
                OBTreeNodeFactory.addTimeInterval(node, ti[i]);
            }
            root.add(node);
        }
    }

    private static void addTimeInterval(DefaultMutableTreeNode root, TimeInterval ti) {
        // Absolute windows are formatted as ISO dates from the interval's long start and end
        // times.
        OBTreeNodeFactory.add(root, "Start Time", Convert.longToISODate(ti.getStartTime()));
        OBTreeNodeFactory.add(root, "End Time", Convert.longToISODate(ti.getEndTime()));
    }

    /**
     * Adds sidereal time intervals nodes to the OB view parent root node.
     * @param root Parent Node
     * @param ti sidereal time intervals to add
     */
    private static void addSTTimeIntervals(DefaultMutableTreeNode root, TimeInterval[] ti) {
        if (ti != null && ti.length > 0) {
            DefaultMutableTreeNode node = new DefaultMutableTreeNode("Sidereal Time Intervals");
            for (int i = 0; i < ti.length; i++) {
                OBTreeNodeFactory.addSTTimeInterval(node, ti[i]);
            }
            root.add(node);
        }
    }

    private static void addSTTimeInterval(DefaultMutableTreeNode root, TimeInterval ti) {
        // The same long fields are formatted here as a sidereal time of day, which is why a
        // separate helper exists for these windows.
        OBTreeNodeFactory.add(root, "Start Time", Convert.longToHHSS(ti.getStartTime()));
        OBTreeNodeFactory.add(root, "End Time", Convert.longToHHSS(ti.getEndTime()));
    }

    /**
     * @param root
     * @param ob
     */
    private static void addUserComments(DefaultMutableTreeNode root, ObservationBlock ob) {
        DefaultMutableTreeNode node = new DefaultMutableTreeNode("User Comments");

        OBTreeNodeFactory.add(node, "User Comments", ob.getUserComments());
        root.add(node);
    }

    /**
     * Adds a subtree to root for each template signature of the block's
     * observation description.
     * @param root Parent Node
     * @param ob Target block for template signatures
     */
    private static void addTemplateSignature(DefaultMutableTreeNode root, CalibrationBlock ob) {
        // Unlike the phase-2 variant, parameters are shown as they are, with no override from the
        // target.
        TemplateSignature[] ts = ob.getOd().getSignatures();
        DefaultMutableTreeNode child;
        if (ts != null) {
            for (int i = 0; i < ts.length; i++) {
                child = new DefaultMutableTreeNode(ts[i].getTemplateName());
                root.add(child);
                // Parameters are grouped by their prefix before the first dot, and each leaf uses
                // the parameter's display value.
                OBTreeNodeFactory.addParamTree(child, ts[i].getParamList());
            }
        }
    }

    /**
     * If the OB has an acquisition template signature, adds its subtree to root.
     * @param root Parent Node
     * @param ob Target OB for the acquisition template
     */
    private static void addAcquisitionTemplate(DefaultMutableTreeNode root, ObservationBlock ob) {
        TemplateSignature ts = ob.getTemplateSignature();
        if (ts != null) {
            // The node is labelled with the acquisition template's name, and its parameters are
            // grouped in the same way as the other templates.
            DefaultMutableTreeNode node = new DefaultMutableTreeNode(ob.getTemplateSignature().getTemplateName());

            OBTreeNodeFactory.addParamTree(node, ts.getParamList());

            root.add(node);
        }
    }

    private static void add(DefaultMutableTreeNode parent, String name, long value, long nullValue) {
        // The leaf is added only when the value differs from the given "unset" value.
        if (value != nullValue) {
            OBTreeNodeFactory.add(parent, name, value);
        }
    }

    private static void add(DefaultMutableTreeNode parent, String name, long value) {
        // The number is written in decimal, for example "User ID : 42".
        StringBuffer buf = new StringBuffer();
        buf.append(value);
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(OBTreeNodeFactory.buildText(name, buf.toString()));
        parent.add(node);
    }

    private static void add(DefaultMutableTreeNode parent, String name, int value) {
        // The int form of a leaf such as "Repository ID : 1234".
        StringBuffer buf = new StringBuffer();
        buf.append(value);
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(OBTreeNodeFactory.buildText(name, buf.toString()));
        parent.add(node);
    }

    private static void add(DefaultMutableTreeNode parent, String name, float value) {
        // The float is written in Float.toString form, so 2.0f becomes "Magnitude : 2.0".
        StringBuffer buf = new StringBuffer();
        buf.append(value);
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(OBTreeNodeFactory.buildText(name, buf.toString()));
        parent.add(node);
    }

    private static void add(DefaultMutableTreeNode parent, String name, double value) {
        // The double is written in Double.toString form, so 1.5 becomes "Epoch : 1.5".
        StringBuffer buf = new StringBuffer();
        buf.append(value);
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(OBTreeNodeFactory.buildText(name, buf.toString()));
        parent.add(node);
    }

    private static void add(DefaultMutableTreeNode parent, String name, float value, float nullValue) {
        // Because != is used, NaN is never equal to the sentinel and is shown as "NaN". -0.0f
        // compares equal to 0, so it is hidden.
        if (value != nullValue) {
            OBTreeNodeFactory.add(parent, name, value);
        }
    }

    private static void add(DefaultMutableTreeNode parent, String name, double value, double nullValue) {
        // The same rule applies for doubles: exact equality to the sentinel hides the leaf, and
        // NaN is always shown.
        if (value != nullValue) {
            OBTreeNodeFactory.add(parent, name, value);
        }
    }

    private static void add(DefaultMutableTreeNode parent, String name, String value) {
        // A null text is shown as an empty value, so the leaf reads "name : " instead of
        // containing "null".
        if (value == null) {
            value = "";
        }
        StringBuffer buf = new StringBuffer();
        buf.append(value);
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(OBTreeNodeFactory.buildText(name, buf.toString()));
        parent.add(node);
    }

    private static StringBuffer buildText(String name, String value) {
        // Labels are joined as "name : value", for example "Equinox : 2000". The StringBuffer
        // itself becomes the node's user object, and the tree displays it through toString.
        StringBuffer buf = new StringBuffer(name + " :");
        buf.append(" " + value);
        return buf;
    }

    /**
     * Each name is split at its first '.': "A.B.C" becomes a group "A" holding the leaf "B.C :
     * <value>". A name without a '.' is shown directly under root. Groups appear in order of
     * first occurrence and are not shared between calls.
     */
    private static void addParamTree(DefaultMutableTreeNode root, Parameter[] parameters) {
        Hashtable<String, DefaultMutableTreeNode> keyTable = new Hashtable<String, DefaultMutableTreeNode>();
        if (parameters != null) {
            if (parameters.length > 0) {
                for (int i = 0; i < parameters.length; i++) {
                    String name = parameters[i].getParameterName();
                    int pos = name.indexOf('.');
                    if (pos < 0) {
                        // Ungrouped parameters sit directly under the template node and use the
                        // display value rather than the raw value.
                        OBTreeNodeFactory.add(root, name, parameters[i].getDisplayValue());
                        continue;
                    }

                    String mainKey = name.substring(0, pos);
                    String subKey = name.substring(pos + 1);

                    // A repeated prefix reuses the existing group, so "A.x" and "A.y" end up as
                    // two leaves under one "A" node.
                    DefaultMutableTreeNode node = keyTable.get(mainKey);
                    if (node == null) {
                        node = new DefaultMutableTreeNode(mainKey);
                        root.add(node);
                        keyTable.put(mainKey, node);
                    }
                    OBTreeNodeFactory.add(node, subKey, parameters[i].getDisplayValue());
                }
            }
        }
    }
}
