/*
 * Turns a proposal summary held as a JDOM document into plain fields and arrays of business
 * objects: users with affiliations, targets, observing runs, time windows, run links, instrument
 * configurations and free-text requirements. The constructor that takes a document sets the root
 * and runs init, which parses the cycle, period, proprietary time, programme type, category, title
 * and justifications into fields. With the no-argument constructor, the caller must call
 * setRootElem and then init, because every reader method works from domNode_. The list methods
 * read child elements of one name under the root and fill one object per element through
 * BeanUtils. Empty mandatory fields raise ObjectIOException. getVltiTargetList resolves its ids
 * against arrays built earlier by getTargetList and getRunList, and updateFigures writes picture
 * rows through a caller-supplied statement.
 */
package org.renvivel.ohs.phrs.common;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Vector;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.OHSConfig;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.RunCommand;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.dbase.phase1.DbaseHandlerObsRun;
import org.renvivel.ohs.dbase.phase1.WriterStmt;
import org.renvivel.ohs.dfs.Affiliation;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.EsoUser;
import org.renvivel.ohs.dfs.ObsRun;
import org.renvivel.ohs.dfs.Phase1Target;
import org.renvivel.ohs.dfs.VltiTarget;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.phrs.writer.CriticalTime;
import org.renvivel.ohs.phrs.writer.InstrumentConf;
import org.renvivel.ohs.phrs.writer.MovingTargetsRun;
import org.renvivel.ohs.phrs.writer.ProposalSummaryDBFields;
import org.renvivel.ohs.phrs.writer.RunsLink;
import org.renvivel.ohs.phrs.writer.SpecialReqRun;
import org.renvivel.ohs.phrs.writer.SplitRun;
import org.renvivel.ohs.phrs.writer.UnsuitableTime;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

public class XmlProposalSummaryReader {

  /**
   * Name of the root child whose trimmed text initCycleInfo parses as the integer cycle id.
   */
  public static final String CYCLE_ID = "cycleid";
  /**
   * getTextValue returns this for a missing child, a missing parent, or text that is blank after
   * trimming. The mandatory setters compare against it to detect missing data, so whitespace-only
   * content counts as empty.
   */
  public static final String EMPTY_ELEMENT_TEXT = "";

  private static Logger stdlog_ = Logger.getLogger(XmlProposalSummaryReader.class);

  /**
   * The root element of the DOM tree.
   */
  private Element domNode_ = null;

  // general params
  public static final String WHY_PHASE = "whyphase";
  public static final String WHY_NIGHTS = "whynights";
  /**
   * Programme type code computed by extractGto; it stays -1 until init runs.
   */
  private int gto_ = -1;
  // cycle info
  private String cycleLabel_ = "";
  /**
   * Both the cycle id and the current period keep -1 until init has parsed them; getPiCoi copies
   * them into every affiliation, so init must run first.
   */
  private int cycleId_ = -1;
  private int currentPeriod_ = -1;
  private String title_ = "";
  /**
   * The first and second characters of the category text, set in init.
   */
  private String panel_, subpanel_;
  private String whyNights_, whyPhase_;
  private String abstractText_;

  // PI read from the XML
  private EsoUser currentPi_ = null;

  /**
   * Stays 0 unless proprietarytime holds non-blank text, or a caller sets it through setPropTime.
   */
  private int propTime_;

  /**
   * Parsing happens at once, so a document lacking a required element fails during construction.
   */
  public XmlProposalSummaryReader(Document doc) throws ObjectIOException {
    setRootElem(doc);
    init();
  }

  /**
   * Leaves domNode_ null; setRootElem and init must follow before any getter or list method is
   * used.
   */
  public XmlProposalSummaryReader() throws ObjectIOException {
  }

  public void setRootElem(Document doc) {
    domNode_ = doc.getRootElement();
  }

  /**
   * Requires abstract, title, cycle, cycleid and currentperiod elements under the root, and a
   * category of at least two characters. A non-integer currentperiod or cycleid throws the
   * unchecked NumberFormatException, not ObjectIOException.
   */
  public void init() throws ObjectIOException {
    initAbstract();
    initCycleInfo();
    String currentPeriodStr = domNode_.getChildText("currentperiod");
    String proprietaryPeriodStr = domNode_.getChildText("proprietarytime");
    // Proprietary time is optional, so it is parsed only when present and non-blank; otherwise
    // propTime_ keeps its earlier value.
    if(proprietaryPeriodStr!=null && proprietaryPeriodStr.trim().length()>0){
        setPropTime(Integer.parseInt(proprietaryPeriodStr.trim()));
    }
    currentPeriod_ = Integer.parseInt(currentPeriodStr.trim());
    gto_ = extractGto();
    // The category is split by position. For example, "C2" gives panel "C" and subpanel "2", and
    // any characters after the second are ignored.
    panel_ = getChildElementText("category").substring(0, 1);
    subpanel_ = getChildElementText("category").substring(1, 2);

    initTitle();
    whyNights_ = getChildElementText("whynights");
    whyPhase_ = getChildElementText("whyphase");

  }

  public void initAbstract() {
    abstractText_ = domNode_.getChildText("abstract").trim();
  }

  public void initTitle() {
    title_ = domNode_.getChildText("title").trim();
  }

  public void initCycleInfo() throws ObjectIOException {

    cycleLabel_ = domNode_.getChildText("cycle").trim();
    cycleId_ = Integer.parseInt(domNode_.getChildText(CYCLE_ID).trim());
  }

  /**
   * Finds the named element under the root, then tries childName first as an attribute and then as
   * a sub-element. If neither exists, or the element itself is missing, the value stays "" and the
   * parse fails with ObjectIOException. For example, <run id="4"/> read with ("run", "id") gives
   * 4.
   */
  private int getChildInt(String elementName, String childName) throws ObjectIOException {
    Element child = domNode_.getChild(elementName);
    String value = "";
    int intValue = 0;
    // first try as attribute
    if (child != null) {
      value = child.getAttributeValue(childName);
      if (value == null) {
        // then as subelement
        value = child.getChildText(childName);
        if (value == null) {
          value = "";
        }
      }
    }
    try {
      intValue = Integer.parseInt(value);
    }
    catch (Exception e) {
      throw new ObjectIOException("invalid integer value: '" + value + "'. Element: " +
                                  elementName + " child:" + childName);
    }
    return intValue;
  }

  /**
   * Uses the same attribute-then-sub-element lookup as getChildInt but returns the raw text,
   * untrimmed, or "" when nothing is found.
   */
  private String getChildText(String elementName, String childName) {
    Element child = domNode_.getChild(elementName);
    String value = "";
    // first try as attribute
    if (child != null) {
      value = child.getAttributeValue(childName);
      if (value == null) {
        // then as sub element
        value = child.getChildText(childName);
        if (value == null) {
          value = "";
        }
      }
    }
    return value;
  }

  /**
   * The text comes from getTextValue, already trimmed. Empty or non-numeric text is reported as
   * ObjectIOException along with the offending value and tag.
   */
  private int getChildElementInt(String elementName) throws ObjectIOException {
    int intValue = 0;
    String value = null;

    try {
      value = getTextValue(domNode_, elementName);
      intValue = Integer.parseInt(value);
    }
    catch (Exception e) {
      throw new ObjectIOException("invalid integer value: '" + value + "' for tag " + elementName);
    }
    return intValue;
  }

  /**
   * A "large" programme takes precedence over obstype. Otherwise, obstype "gto", "ddt" or "too"
   * selects its code, and any other value, including a missing element read as "", gives
   * NORMAL_INT. Comparisons are case-sensitive and made after trimming.
   */
  private int extractGto() {
    int gto = -1;
   String propType=getChildElementText("programme");
   stdlog_.debug("Proposal Type is: "+propType);
   if(propType.equals("large")){
        gto= ProposalType.LARGE_INT;
   }else{
   
    String gtoSrc = getChildElementText("obstype");

    if (gtoSrc.equals("gto")) {
      gto = ProposalType.GTO_INT;
    }
    else if (gtoSrc.equals("ddt")) {
      gto = ProposalType.DDT_INT;
    }
    else if (gtoSrc.equals("too")) {
      gto = ProposalType.TOO_INT;
    }
    else {
      gto = ProposalType.NORMAL_INT;
    }
    stdlog_.debug("GTO string is: "+gtoSrc);
    }
    stdlog_.debug("GTO flag is: "+gto);
    return gto;
  }

  public int getGto() {
    return gto_;
  }

  public String getCycleLabel() {
    return cycleLabel_;
  }

  public int getCycleId() {
    return cycleId_;
  }

  public int getCurrentPeriod() {
    return currentPeriod_;
  }

  public String getTitle() {
    return title_;
  }

  public String getPanel() {
    return panel_;
  }

  public String getSubpanel() {
    return subpanel_;
  }

  public String getWhyNights() {
    return whyNights_;
  }

  public String getWhyPhase() {
    return whyPhase_;
  }

  public String getAbstractText() {
    return abstractText_;
  }

  /**
   * The PI is built first and each coi element follows in document order, so index 0 is always the
   * PI. Each user gets a new Affiliation stamped with the cycle values parsed by init. If the pi
   * element is missing, getTextValue logs and returns "", so the first mandatory check throws
   * ObjectIOException.
   */
  public EsoUser[] getPiCoi() throws ObjectIOException {
    Element pi = domNode_.getChild("pi");
    List coiList = domNode_.getChildren("coi");
    Vector piCoisVector = new Vector();

    // Now getting PI data
    EsoUser pi1 = new EsoUser();
    Affiliation inst = new Affiliation();
    inst.setCycleLabel(getCycleLabel());
    inst.setCycleId(getCycleId());
    inst.setPeriod(getCurrentPeriod());

    setBOStringMandatoryProperty(inst, "institution", pi, "institute");
    setBOStringMandatoryProperty(inst, "countryCode", pi, "country");
    pi1.setAffiliation(inst);
    setBOStringMandatoryProperty(pi1, "itemName", pi, "initial");
    setBOStringMandatoryProperty(pi1, "surname", pi, "name");
    // the DL surname of the PI is the latex-filtered name
    pi1.setSurnameDL(this.filterLatexSurname(pi1.getSurname()));
    // Email is mandatory for the PI only; no email is read for COIs.
    setBOStringMandatoryProperty(pi1, "email", pi, "email");
    piCoisVector.addElement(pi1);
    // Cached so getPi can reuse the PI without rebuilding it; each call to getPiCoi replaces it.
    currentPi_ = pi1;
    // Now getting COIs
    for (int i = 0; i < coiList.size(); i++) {
      EsoUser coi = new EsoUser();
      Affiliation inst1 = new Affiliation();
      inst1.setCycleLabel(getCycleLabel());
      inst1.setCycleId(getCycleId());
      inst1.setPeriod(getCurrentPeriod());

      setBOStringMandatoryProperty(inst1, "institution", (Element) coiList.get(i), "institute");
      setBOStringMandatoryProperty(inst1, "countryCode", (Element) coiList.get(i), "country");
      coi.setAffiliation(inst1);

      setBOStringMandatoryProperty(coi, "itemName", (Element) coiList.get(i), "initial");
      setBOStringMandatoryProperty(coi, "surname", (Element) coiList.get(i), "name");
      setBOStringMandatoryProperty(coi, "surnameDL", (Element) coiList.get(i), "name");
      piCoisVector.addElement(coi);
    }

    return (EsoUser[]) piCoisVector.toArray(new EsoUser[piCoisVector.size()]);
  }

  /**
   * Builds the user list only when no PI has been cached yet. Otherwise it returns the PI's
   * initials and surname joined by one space, so "A." and "Name" give "A. Name".
   */
  public String getPi() throws ObjectIOException {
    if (currentPi_ == null) {
      getPiCoi();
    }
    return currentPi_.getItemName() + " " + currentPi_.getSurname();
  }

  /**
   * Takes the command template from the phrs.writer.detex.cmd setting, splits it at commas into an
   * argument array, and substitutes %surname% into each argument. It runs the command and uses its
   * output as the result. Any exception, whether from configuration, process execution or the
   * regex step, is logged, and the input is returned unchanged.
   */
  private String filterLatexSurname(String input) {
    String output = input;
    try {
      OHSConfig cfg = OHSConfig.getInstance();
      String basicCmd = cfg.getValue("phrs.writer.detex.cmd");
      String commandLine[];
      commandLine = TextUtils.stringToStringArray(basicCmd, ",", true);
      // the surname is put into the arguments after the command line has been split,
      // so that it always stays within the argument that holds the placeholder
      for (int i = 0; i < commandLine.length; i++) {
        commandLine[i] = StringUtils.replace(commandLine[i], "%surname%", input);
      }
      RunCommand runobj = new RunCommand(commandLine);
      runobj.executeCmd();
      output = runobj.getOutput();
      
      // now check if there is any pattern that we could remove
      String removePattern = cfg.getValue("phrs.writer.detex.removePattern");
      // An empty removePattern setting skips the cleanup step, leaving the command output as it
      // is.
      if(!removePattern.equals("")){
        output = removeChars(output, removePattern);
      }
    }
    catch (Exception e) {
      stdlog_.error("Error in filtering latex: " + e.getMessage(), e);
      output = input; //in case of error the output is the same as the input
    }
    return output;
  }
  
  /**
   * The pattern is a Java regular expression, and every match is deleted. For example, pattern
   * "[{}]" turns "{Ab}" into "Ab". The string is logged at debug level before and after.
   */
  public static String removeChars(String input, String removePattern){
    stdlog_.debug("Starting string: "+input);   
    String output = input.replaceAll(removePattern, "");
    stdlog_.debug("Result   string: "+output);   
      
    return output;
  }

  /**
   * Each target's id is its position among the target elements (0, 1, 2 …), and getIdFromTargets
   * later matches on these ids. ra and dec must be whole numbers, because Long.valueOf rejects
   * text like "12.5" with NumberFormatException. Absent optional strings are set to "", and absent
   * equinox or time on target leave the bean's value as it was.
   */
  public Phase1Target[] getTargetList(long progId) throws ObjectIOException {
    List targetList = domNode_.getChildren("target");
    Phase1Target[] targets = new Phase1Target[targetList.size()];

    for (int i = 0; i < targetList.size(); i++) {
      // first set a reference to the element
      Element childNode = (Element) targetList.get(i);
      Phase1Target target = new Phase1Target();
      target.setTargetId(i);
      target.setProgId(progId);
      setBOStringMandatoryProperty(target, "runReferences", childNode, "runid");
      setBOStringMandatoryProperty(target, "itemName", childNode, "name");
      setBOLongMandatoryProperty(target, "ra", childNode, "ra");
      setBOLongMandatoryProperty(target, "declination", childNode, "dec");
      setBONumericOptionalProperty(target, "equinox", childNode, "equinox");
      setBONumericOptionalProperty(target, "timeOnTarget", childNode, "timetarget");
      setBOStringOptionalProperty(target, "magnitude", childNode, "magnitude");
      setBOStringOptionalProperty(target, "diameter", childNode, "diameter");
      setBOStringOptionalProperty(target, "userComment", childNode, "addinfo");
      setBOStringOptionalProperty(target, "referenceStar", childNode, "nacoid");
      targets[i] = target;
    }

    return targets;

  }

  /**
   * Pass in the arrays returned by getTargetList and getRunList. Each vltitarget is linked to the
   * Phase1Target with the same name and runid, and to the ObsRun whose runDesc equals runid;
   * either link is -1 when no match exists. A blank name or runid raises an error that lists the
   * element's children.
   */
  public VltiTarget[] getVltiTargetList(Phase1Target[] targetList, ObsRun[] runList,
                                        long progId) throws
      ObjectIOException {
    List childList = domNode_.getChildren("vltitarget");
    VltiTarget[] targets = new VltiTarget[childList.size()];

    for (int i = 0; i < childList.size(); i++) {
      // first set a reference to the element
      Element childNode = (Element) childList.get(i);
      VltiTarget target = new VltiTarget();
      target.setProgrammeId(progId);
      target.setTargetId(getIdFromTargets(targetList, getChildElementNonEmptyText(childNode, "name"),
                                          getChildElementNonEmptyText(childNode,
          "runid")));
      setBOStringOptionalProperty(target, "magVisual", childNode, "vmag");
      setBOStringOptionalProperty(target, "magWave", childNode, "maglambda");
      setBOStringMandatoryProperty(target, "obsWave", childNode, "lambdaobs");
      setBOStringOptionalProperty(target, "sizeWave", childNode, "size");
      setBOStringMandatoryProperty(target, "baseline", childNode, "baseline");
      setBOStringOptionalProperty(target, "visibility", childNode, "vis");
      target.setRunId(getRunIdFromRuns(runList, getChildElementNonEmptyText(childNode, "runid")));
      setBOStringOptionalProperty(target, "timeTarget", childNode, "timeontarget");
      setBOStringOptionalProperty(target, "mag", childNode, "magc");

      targets[i] = target;
    }

    return targets;
  }

  /**
   * Linear search where the first run with an equal description wins, or -1 if there is none.
   * Every run must have a non-null runDesc.
   */
  private long getRunIdFromRuns(ObsRun[] runs, String runDesc) {
    long runId = -1;
    for (int i = 0; i < runs.length; i++) {
      if (runs[i].getRunDesc().equals(runDesc)) {
        runId = runs[i].getTableId();
        break;
      }
    }
    return runId;
  }

  /**
   * Name and run reference must both match exactly, so the same target name used in two runs
   * resolves to different ids. Returns -1 if nothing matches.
   */
  private int getIdFromTargets(Phase1Target[] targetList, String targetName,
                               String runReference) {
    int id = -1;
    for (int i = 0; i < targetList.length; i++) {
      if (targetList[i].getItemName().equals(targetName) &&
          targetList[i].getRunReferences().equals(runReference)) {
        id = targetList[i].getTargetId();
        break;
      }
    }
    return id;
  }

  /**
   * One SplitRun per split element; both runid and formula are mandatory.
   */
  public SplitRun[] getSplitList(long progId) throws ObjectIOException {
    List childList = domNode_.getChildren("split");
    SplitRun[] runs = new SplitRun[childList.size()];
    for (int i = 0; i < runs.length; i++) {
      Element node = (Element) childList.get(i);
      SplitRun splitRun = new SplitRun();
      splitRun.setProgId(progId);
      setBOStringMandatoryProperty(splitRun, "runDesc", node, "runid");
      setBOStringMandatoryProperty(splitRun, "text", node, "formula");
      runs[i] = splitRun;
    }
    return runs;
  }

  /**
   * fromdate and todate must be whole numbers. The index restarts at 0 here and is independent of
   * the unsuitable-time list, so the third criticaltime element gets index 2.
   */
  public CriticalTime[] getCriticalTimeList(long progId) throws ObjectIOException {
    List childList = domNode_.getChildren("criticaltime");
    CriticalTime[] criticalTimes = new CriticalTime[childList.size()];
    for (int i = 0; i < criticalTimes.length; i++) {
      Element node = (Element) childList.get(i);
      CriticalTime ctime = new CriticalTime();
      ctime.setProgId(progId);
      setBOStringMandatoryProperty(ctime, "runDesc", node, "runid");
      setBOLongMandatoryProperty(ctime, "fromDate", node, "fromdate");
      setBOLongMandatoryProperty(ctime, "toDate", node, "todate");
      setBOStringOptionalProperty(ctime, "comments", node, "comment");
      // set ctIndex as element number inside proper tag
      ctime.setTcIndex(i);
      criticalTimes[i] = ctime;
    }
    return criticalTimes;
  }

  /**
   * Mirrors getCriticalTimeList for unsuitabletime elements, with its own zero-based index
   * sequence.
   */
  public UnsuitableTime[] getUnsuitableTimeList(long progId) throws ObjectIOException {
    List childList = domNode_.getChildren("unsuitabletime");
    UnsuitableTime[] unsuitableTimes = new UnsuitableTime[childList.size()];
    for (int i = 0; i < unsuitableTimes.length; i++) {
      Element node = (Element) childList.get(i);
      UnsuitableTime utime = new UnsuitableTime();
      utime.setProgId(progId);
      setBOStringMandatoryProperty(utime, "runDesc", node, "runid");
      setBOLongMandatoryProperty(utime, "fromDate", node, "fromdate");
      setBOLongMandatoryProperty(utime, "toDate", node, "todate");
      setBOStringOptionalProperty(utime, "comments", node, "comment");
      // set ctIndex as element number inside proper tag
      utime.setTcIndex(i);
      unsuitableTimes[i] = utime;
    }
    return unsuitableTimes;
  }

  /**
   * All four fields of a link are mandatory. The delay is taken from the days text and handed to
   * BeanUtils as a string.
   */
  public RunsLink[] getRunsLinkList(long progId) throws ObjectIOException {
    List childList = domNode_.getChildren("link");
    RunsLink[] runsLinks = new RunsLink[childList.size()];
    for (int i = 0; i < runsLinks.length; i++) {
      Element node = (Element) childList.get(i);
      RunsLink rlink = new RunsLink();
      rlink.setProgId(progId);
      setBOStringMandatoryProperty(rlink, "firstRunDesc", node, "firstrun");
      setBOStringMandatoryProperty(rlink, "flag", node, "timetag");
      setBOStringMandatoryProperty(rlink, "secondRunDesc", node, "secondrun");
      setBOStringMandatoryProperty(rlink, "delay", node, "days");
      runsLinks[i] = rlink;
    }
    return runsLinks;
  }

  /**
   * runid and instrument are mandatory, while mode and filter default to "" when absent.
   */
  public InstrumentConf[] getInstConfigList(long progId) throws ObjectIOException {
    List childList = domNode_.getChildren("insconf");
    InstrumentConf[] instConfigs = new InstrumentConf[childList.size()];

    for (int i = 0; i < childList.size(); i++) {
      Element childNode = (Element) childList.get(i);
      InstrumentConf instConfig = new InstrumentConf();
      instConfig.setProgId(progId);
      setBOStringMandatoryProperty(instConfig, "runDesc", childNode, "runid");
      setBOStringMandatoryProperty(instConfig, "instrument", childNode, "instrument");
      setBOStringOptionalProperty(instConfig, "filterName", childNode, "mode");
      setBOStringOptionalProperty(instConfig, "filterValue", childNode, "filter");

      instConfigs[i] = instConfig;
    }
    return instConfigs;
  }

  /**
   * An element without a runid is logged and left out, so the result can be shorter than the
   * number of movingtargets elements. A missing requirement still aborts the whole call with
   * ObjectIOException.
   */
  public MovingTargetsRun[] getMovTargetList(long progId) throws ObjectIOException {
    List childList = domNode_.getChildren("movingtargets");

    Vector movTargetVector = new Vector();
    for (int i = 0; i < childList.size(); i++) {
      // first set a reference to the element
      Element childNode = (Element) childList.get(i);
      MovingTargetsRun movtg = new MovingTargetsRun();
      movtg.setProgId(progId);
      boolean skipElement = false;
      try {
        setBOStringMandatoryProperty(movtg, "runDesc", childNode, "runid");
      }
      catch (ObjectIOException e) {
        stdlog_.warn("run desc  not found ", e);
        skipElement = true;
      }
      if (!skipElement) {
        setBOStringMandatoryProperty(movtg, "text", childNode, "requirement");
        movTargetVector.addElement(movtg);
      }
    }

    return (MovingTargetsRun[]) movTargetVector.toArray(new MovingTargetsRun[
        movTargetVector.size()]);

  }

  /**
   * Like getMovTargetList, it skips elements without a runid, but here the requirement text is
   * optional and becomes "" when absent.
   */
  public SpecialReqRun[] getSpecialReqList(long progId) throws ObjectIOException {
    List childList = domNode_.getChildren("specialrequirements");

    Vector specialReqVector = new Vector();
    for (int i = 0; i < childList.size(); i++) {
      // first set a reference to the element
      Element childNode = (Element) childList.get(i);
      SpecialReqRun specialReqVectorRun = new SpecialReqRun();
      specialReqVectorRun.setProgId(progId);
      boolean skipElement = false;
      try {
        setBOStringMandatoryProperty(specialReqVectorRun, "runDesc", childNode, "runid");
      }
      catch (ObjectIOException e) {
        stdlog_.warn("run desc  not found ", e);
        skipElement = true;
      }
      if (!skipElement) {
        setBOStringOptionalProperty(specialReqVectorRun, "text", childNode, "requirement");
        specialReqVector.addElement(specialReqVectorRun);
      }
    }

    return (SpecialReqRun[]) specialReqVector.toArray(new SpecialReqRun[
        specialReqVector.size()]);

  }



  /**
   * For each picture element with non-blank text, counts the existing rows for this proposal id
   * and file name. It inserts a row only when the count is 0, so repeating the call does not
   * duplicate pictures already stored. SQL errors propagate to the caller, and the statement
   * belongs to the caller.
   */
  public void updateFigures(ProposalSummaryDBFields dbFields, Statement dbStmt) throws
      SQLException, ObjectIOException {
    List childList = domNode_.getChildren("picture");

    for (int i = 0; i < childList.size(); i++) {
      // first set a reference to the element
      Element childNode = (Element) childList.get(i);
      String fileName = childNode.getText().trim();
      // insert the picture only if it is not stored yet
      if (fileName.length() > 0) {
        int count = DBdataHelper.getInstance().readIntValue(WriterStmt.countPicture(dbFields.
            getProposalId(), fileName), dbStmt);
        if (count == 0) {
          String sqlStmt = WriterStmt.insertRowPicture(dbFields.getProposalId(), fileName);
          DBdataHelper.getInstance().execUpdate(sqlStmt, dbStmt);
        }
      }

    }

  }

  /**
   * returns an array of observing runs corresponding to the runs
   * in the XML file.
   *
   */
  public ObsRun[] getRunList(long progId, String progCode) throws SQLException,
      ObjectIOException {
    // The run description comes from the one-character id element. The table id is derived from
    // the programme id and that description, and the unique id is derived from the table id, so
    // setTableId must come before setId.
    List childList = domNode_.getChildren("observingrun");

    ObsRun[] runsList = new ObsRun[childList.size()];

    for (int i = 0; i < childList.size(); i++) {
      // first set a reference to the element
      Element childNode = (Element) childList.get(i);
      ObsRun observingRun = new ObsRun();
      observingRun.setProgrammeId(progId);
      String runDesc = getRunDesc(childNode);
      observingRun.setTableId(DbaseHandlerObsRun.buildRunId(progId, runDesc));
      observingRun.setRunDesc(runDesc);
      // The run code is the programme code followed by the description in parentheses, so "P1"
      // with run "A" gives "P1(A)".
      observingRun.setRunCode(progCode + "(" + runDesc + ")");
      observingRun.setId(Config.getCfg().tableToUniqueId(observingRun.getTableId(), ObsRun.class));
      setBOStringOptionalProperty(observingRun, "telescope", childNode, "telescope");
      setBONumericOptionalProperty(observingRun, "period", childNode, "period");
      setBOStringMandatoryProperty(observingRun, "instrument", childNode, "instrument");
      setBOStringMandatoryProperty(observingRun, "reqTime", childNode, "time");
      // The assigned time is stored divided by 10, so the text "35" becomes 3.5. An absent value
      // leaves the field unset, and non-numeric text throws NumberFormatException.
      String assTimeStr = getTextValue(childNode, "assignedtime");
      if (!assTimeStr.equals(EMPTY_ELEMENT_TEXT)) {
        float assignedTime = Float.parseFloat(assTimeStr) / 10;
        observingRun.setAssignedTime(assignedTime);
      }
      setBOStringMandatoryProperty(observingRun, "month", childNode, "month");
      setBOStringMandatoryProperty(observingRun, "moon", childNode, "moon");
      setBOStringMandatoryProperty(observingRun, "seeing", childNode, "seeing");
      setBOStringMandatoryProperty(observingRun, "skyTransparency", childNode, "transp");
      setBOStringMandatoryProperty(observingRun, "obsMode", childNode, "mode");
      // Every run read from the document starts out unscheduled.
      observingRun.setScheduled("N");
      // now store the run
      runsList[i] = observingRun;
    }
    return runsList;
  }

  /**
   * Rebuilds the whole run list on each call and concatenates instruments in document order, with
   * one space after each, so two runs give "X Y ".
   */
  public String getInstruments(long progId, String progCode) throws SQLException,
      ObjectIOException {
    ObsRun[] runs = getRunList(progId, progCode);
    StringBuffer instruments = new StringBuffer();
    for (int i = 0; i < runs.length; i++) {
      instruments.append(runs[i].getInstrument()).append(" ");
    }
    return instruments.toString();
  }



  /**
   * The error message begins with the parent's full text content, as returned by JDOM getValue,
   * which concatenates the text of all its descendants.
   */
  private void setBOStringMandatoryProperty(BusinessObject bo, String propName,
                                            Element parentEle, String fieldName) throws
      ObjectIOException {
    String value = getTextValue(parentEle, fieldName);
    if (value.equals(EMPTY_ELEMENT_TEXT)) {
      throw new ObjectIOException(parentEle.getValue() +
                                  " \nThe element <" + fieldName +
                                  "> doesn't contain data");
    }
    assignProperty(bo, propName, fieldName, value);
  }

  /**
   * An absent or blank field still assigns "", overwriting whatever the bean held before.
   */
  private void setBOStringOptionalProperty(BusinessObject bo, String propName,
                                           Element parentEle, String fieldName) throws
      ObjectIOException {

    String value = getTextValue(parentEle, fieldName);
    assignProperty(bo, propName, fieldName, value);
  }

  /**
   * Integer.decode accepts radix prefixes, so "0x1A" becomes 26 and "010" is read as octal, giving
   * 8.
   */
  private void setBOIntMandatoryProperty(BusinessObject bo, String propName,
                                         Element parentEle, String fieldName) throws
      ObjectIOException {
    String value = getTextValue(parentEle, fieldName);
    if (value.equals(EMPTY_ELEMENT_TEXT)) {
      throw new ObjectIOException(parentEle.getValue() +
                                  " \nThe element <" + fieldName +
                                  "> doesn't contain data");
    }
    assignProperty(bo, propName, fieldName, Integer.decode(value.trim()));

  }

  private void setBOLongMandatoryProperty(BusinessObject bo, String propName,
                                          Element parentEle, String fieldName) throws
      ObjectIOException {
    String value = getTextValue(parentEle, fieldName);
    if (value.equals(EMPTY_ELEMENT_TEXT)) {
      throw new ObjectIOException(parentEle.getValue() +
                                  " \nThe element <" + fieldName +
                                  "> doesn't contain data");
    }
    // The value is read as decimal, so a leading zero is ignored and "010" becomes 10.
    assignProperty(bo, propName, fieldName, Long.valueOf(value.trim()));
  }

  /**
   * The trimmed text is parsed with Double.valueOf, and malformed numbers throw the unchecked
   * NumberFormatException.
   */
  private void setBODoubleMandatoryProperty(BusinessObject bo, String propName,
                                            Element parentEle, String fieldName) throws
      ObjectIOException {

    String value = getTextValue(parentEle, fieldName);
    if (value.equals(EMPTY_ELEMENT_TEXT)) {
      throw new ObjectIOException(parentEle.getValue() +
                                  " \nThe element <" + fieldName +
                                  "> doesn't contain data");
    }
    assignProperty(bo, propName, fieldName, Double.valueOf(value.trim()));


  }

  /**
   * Sets the property only when text is present, passing it as a string so that BeanUtils converts
   * it to the property's type.
   */
  private void setBONumericOptionalProperty(BusinessObject bo, String propName,
                                            Element parentEle, String fieldName) throws
      ObjectIOException {
    String value = getTextValue(parentEle, fieldName);
    if (!value.equals(EMPTY_ELEMENT_TEXT)) {
      assignProperty(bo, propName, fieldName, value.trim());
    }

  }

  /**
   * Returns the trimmed text of the first child with the given name, or "" when the child is
   * absent. A null parent makes getChild throw; the exception is caught and logged here, and "" is
   * returned.
   */
  private String getTextValue(Element ele, String tagName) {
    Element mandEle = null;
    try {
      mandEle = ele.getChild(tagName);
    }
    catch (Exception e) {
      stdlog_.error("No child " + tagName, e);
    }
    String value = null;
    if (mandEle != null) {
      value = mandEle.getText();
    }
    if (value == null) {
      value = EMPTY_ELEMENT_TEXT;
    }
    return value.trim();
  }

  /**
   * The mere presence of an opticon child, even an empty one, makes this true; isXmm and isRrm
   * test their own element the same way.
   */
  public boolean isOpticon() {
    boolean isOpticon = false;
    if (this.domNode_.getChild("opticon") != null) {
      isOpticon = true;
    }
    return isOpticon;
  }

  public boolean isXmm() {
    boolean isXmm = false;
    if (this.domNode_.getChild("xmm") != null) {
      isXmm = true;
    }
    return isXmm;
  }

  public boolean isRrm() {
    boolean isRrm = false;
    if (this.domNode_.getChild("rrm") != null) {
      isRrm = true;
    }
    return isRrm;
  }

  /**
   * Requires an id child whose trimmed text is exactly one character, so "A" is accepted while ""
   * or "AB" throw ObjectIOException.
   */
  private String getRunDesc(Element ele) throws ObjectIOException {
    // getting the run description reads the ID tag
    String idRead = ele.getChildText("id").trim();
    if (idRead.length() != 1) {
      throw new ObjectIOException("run description must be set properly: <" + idRead + ">");
    }
    else {
      return idRead;
    }
  }

  /**
   * Checks writeability first, so a property name the bean lacks is reported as ObjectIOException
   * rather than ignored. BeanUtils converts the value to the property's type, and reflection
   * failures are rewrapped as ObjectIOException.
   */
  private void assignProperty(BusinessObject bo, String propName, String fieldName,
                              Object value) throws ObjectIOException {
    try {
      // check the property is writeable
      if (PropertyUtils.isWriteable(bo, propName)) {
        BeanUtils.setProperty(bo, propName, value);
      }
      else {
        throw new ObjectIOException("Not writable property: " + propName);
      }
    }
    catch (IllegalAccessException e) {
      throw new ObjectIOException("Illegal Access property : " + propName);
    }
    catch (InvocationTargetException ie) {
      throw new ObjectIOException("Illegal Invocation property : " + propName);
    }
  }

  /**
   * Returns "" for a missing element, so callers such as extractGto can compare the result without
   * a null check.
   */
  public String getChildElementText(String elementName) {
    String outputText = domNode_.getChildText(elementName);
    if (outputText == null) {
      outputText = "";
    }
    return outputText.trim();
  }

  /**
   * Returns the attribute text value for an element. It assumes
   * only one element with that element name.
   * If the attribute doesn't exist returns an empty string.
   *
   * @param elementName String
   * @param attrName String
   * @return String
   */
  public String getChildElementAttrText(String elementName, String attrName) {
    Element elementAttr = domNode_.getChild(elementName);

    String outputText = null;
    if (elementAttr != null) {
      outputText = elementAttr.getAttributeValue(attrName);
      if (outputText == null) {
        outputText = EMPTY_ELEMENT_TEXT;
      }
    }
    return outputText.trim();
  }

  /**
   * Returns the trimmed text of the given child element.
   * If there is no text for the given child
   * the method throws an exception listing the children of the tag.
   * @param tag Element
   * @param fieldName String
   * @return String
   * @throws ObjectIOException if no text
   */
  public static String getChildElementNonEmptyText(Element tag, String fieldName) throws
      ObjectIOException {
    // The emptiness test runs before trimming, so whitespace-only text passes the check and comes
    // back as "".
    String value = tag.getChildText(fieldName);

    if (value == null || value.equals("")) {
      //get the list and return it
      List childList = tag.getChildren();
      StringBuffer errorMessage = new StringBuffer();
      errorMessage.append("Current node: <").append(tag.getName()).append("> ").
          append(" \nThe child element <" + fieldName + "> doesn't contain data\n").
          append("-------\n");
      errorMessage.append(childList.size() + " children nodes:\n");
      for (int ch = 0; ch < childList.size(); ch++) {
        Element chNode = (Element) childList.get(ch);
        errorMessage.append("<").append(chNode.getName()).append(">");
        errorMessage.append(chNode.getText());
        errorMessage.append("</").append(chNode.getName()).append(">\n");
      }
      throw new ObjectIOException(errorMessage.toString());
    }
    return value.trim();
  }

  /**
   * Returns the trimmed value of the given attribute.
   * If the attribute has no value
   * the method throws an exception listing the attributes of the tag.
   * @param tag Element
   * @param attrName String
   * @return String
   * @throws ObjectIOException if no value
   */
  public static String getAttrNonEmptyText(Element tag, String attrName) throws
      ObjectIOException {
    // As in getChildElementNonEmptyText, a whitespace-only attribute passes the check and is
    // returned as "".
    String value = tag.getAttributeValue(attrName);

    if (value == null || value.equals("")) {
      //get the list and return it
      List attrsList = tag.getAttributes();
      StringBuffer errorMessage = new StringBuffer();
      errorMessage.append("Current node: <").append(tag.getName()).append("> ").
          append(" \nThe attr  '" + attrName + "' doesn't contain data\n").
          append("-------\n");
      errorMessage.append(attrsList.size() + " attributes:\n");
      for (int ch = 0; ch < attrsList.size(); ch++) {
        Attribute chNode = (Attribute) attrsList.get(ch);
        errorMessage.append("'").append(chNode.getName()).append("'=\"");
        errorMessage.append(chNode.getValue()).append("\"");
      }
      throw new ObjectIOException(errorMessage.toString());
    }
    return value.trim();
  }

  /**
   * Serializes the root element with the outputter's default format.
   */
  public String toString() {
    XMLOutputter outputter = new XMLOutputter();
    return outputter.outputString(this.domNode_);
  }

  /**
   * init calls this only when the proprietarytime element has non-blank text.
   */
  public void setPropTime(int propTime) {
    this.propTime_ = propTime;
  }

  public int getPropTime() {
    return propTime_;
  }
}
