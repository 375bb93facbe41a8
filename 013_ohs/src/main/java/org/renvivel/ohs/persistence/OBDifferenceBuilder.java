/*
 * Builds an XML report of the differences between two calibration or observation blocks, one node
 * per compared property holding Label, Value1, Value2 and Status (Equal, Changed, Added or
 * Deleted). An XML configuration, parsed at construction, names the properties to compare for each
 * kind of sub-object; findConfig picks a section and compareProperties reads each listed property
 * by reflection. compareObservationBlocksToXML is the entry point: it collects constraint property
 * names, dispatches by block type and pretty-prints the Document. Finding charts and parameters
 * are paired by name, time intervals and template signatures by position.
 */
package org.renvivel.ohs.persistence;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.renvivel.ohs.core.utilities.ReflectionException;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ConstraintSet;
import org.renvivel.ohs.dfs.EphemerisFile;
import org.renvivel.ohs.dfs.FindingChart;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservationDescription;
import org.renvivel.ohs.dfs.Target;
import org.renvivel.ohs.dfs.TimeInterval;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.InstrumentConstraintConfig;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.instruments.Parameter;
import org.renvivel.ohs.instruments.TemplateSignature;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Holds the parsed configuration for its whole lifetime. Every difference method except
 * differenceConstraintSet reaches it through findConfig, so the configuration must be loaded
 * before any of them runs.
 */
public class OBDifferenceBuilder {

    /**
     * Root children are sections named after the compared type, such as CalibrationBlock, Target
     * or Parameter. Each section's child elements name one property and may carry a label
     * attribute.
     */
    private Document configDoc_;
    /**
     * Read only by readConfiguration to locate the file.
     */
    private String configFile_;
    
    /**
     * Parses the file right away. On JDOMException or IOException the stack trace is printed and
     * the object is still constructed, with configDoc_ left as the empty Document assigned first
     * in readConfiguration.
     */
    public OBDifferenceBuilder(String configFile){
        configFile_ = configFile;
        try {
            readConfiguration();
        } catch (JDOMException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * configDoc_ is replaced only if build returns normally; a parse or read failure leaves the
     * empty Document from the first line in place.
     */
    private void readConfiguration() throws JDOMException, IOException{
        configDoc_ = new Document();
        SAXBuilder builder = new SAXBuilder();
        // Do not resolve external entities in the configuration file
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        // A relative path is resolved against the process working directory, as java.io.File does.
        File cfgFile = new File(configFile_);
        configDoc_ = builder.build(cfgFile);
    }
    
    
    /**
     * Compares two intervals on the properties listed in the TimeInterval config section. tiType
     * names the result element, so the same code serves both ordinary and ST intervals.
     */
    public Element differenceTimeInterval(Element props, String tiType, TimeInterval timeInterval1, 
                                                                        TimeInterval timeInterval2) 
                                                                throws ReflectionException{
        Element timeInterval = new Element(tiType);
        List childs = props.getChildren();
        Class cls = TimeInterval.class;
        compareProperties(cls, timeInterval, childs, 
                              timeInterval1, timeInterval2, "Equal");
        return timeInterval;
    }
    
    
    /**
     * Follows the same pattern as differenceTimeInterval, using a fixed FindingChartProps wrapper.
     * props must be the FindingChart section, and every listed name needs a public getter on
     * FindingChart, or a ReflectionException is thrown.
     */
    public Element differenceFindingCharts(Element props, FindingChart chartOne, 
                                                          FindingChart chartTwo) 
                                                  throws ReflectionException{
        Element findingChart = new Element("FindingChartProps");
        List childs = props.getChildren();
        Class cls = FindingChart.class;
        compareProperties(cls, findingChart, childs, 
                              chartOne, chartTwo, "Equal");
        return findingChart;
    }
    
    /**
     * Receives a default-constructed EphemerisFile from differenceObservationBlock when a block
     * has none, so both arguments are always present.
     */
    public Element differenceEphemerisFiles(Element props, EphemerisFile ef1, 
                                                           EphemerisFile ef2) 
                                                   throws ReflectionException{
        Element ephemerisFile = new Element("EphemerisFileProps");
        List childs = props.getChildren();
        Class cls = EphemerisFile.class;
        compareProperties(cls, ephemerisFile, childs, 
                              ef1, ef2, "Equal");
        return ephemerisFile;
    }
    
    /**
     * props must be the Target section. Both targets are read with the same getter for each listed
     * property.
     */
    public Element differenceTargets(Element props, Target targetOne, 
                                                    Target targetTwo) 
                                             throws ReflectionException{
        Element target = new Element("TargetProps");
        List childs = props.getChildren();
        Class cls = Target.class;
        compareProperties(cls, target, childs, 
                              targetOne, targetTwo, "Equal");
        return target;
    }
    
    /**
     * Used for display parameters that have already been paired by name in
     * differenceTemplateSignatures.
     */
    public Element differenceParameters(Element props, Parameter p1, Parameter p2) throws ReflectionException{
        Element parameter = new Element("DisplayParameter");
        List childs = props.getChildren();
        Class cls = Parameter.class;
        compareProperties(cls, parameter, childs, p1, p2, "Equal");
        return parameter;
    }
    
    /**
     * Always emits a Name node comparing the two template names. Display parameters are compared
     * only when instrument and template names both match exactly; otherwise the result holds just
     * that Name node. One pass over the first list emits a compared or Deleted node per parameter,
     * and a second pass emits Added nodes for names missing from the first list. Example: lists
     * {A,B} and {B,C} give A Deleted, B compared, then C Added.
     */
    public Element differenceTemplateSignatures(String tsType, TemplateSignature ts1, TemplateSignature ts2) throws OBDifferenceConfigurationException, ReflectionException{
        Element templateSignature = new Element(tsType);
        String name = "Name";
        String label = "Name";
        String value1 = ts1.getTemplateName();
        String value2 = ts2.getTemplateName();
        Element templateName = equalsChangedDiffNode(name, label, value1, value2);
        templateSignature.addContent(templateName);
        //Parameters are only compared when instrument and template name match
        if (ts1.getInstrumentName().compareTo(ts2.getInstrumentName()) == 0 &&
            ts1.getTemplateName().compareTo(ts2.getTemplateName()) == 0){
            Parameter[] plist1 = ts1.getDisplayParamList();
            Parameter[] plist2 = ts2.getDisplayParamList();
            Parameter p2;
            Parameter p1;
            for (int i = 0; i < plist1.length; i++) {
                p1 = plist1[i];
                p2 = null;
                // There is no break, so if the second list repeats a name, the last match is the
                // one compared.
                for (int j = 0; j < plist2.length; j++) {
                    if (p1.getName().compareTo(plist2[j].getName()) == 0){
                        p2 = plist2[j];
                    }
                }
                Element diffParameter;
                // findConfig runs again for each parameter and throws
                // OBDifferenceConfigurationException if no Parameter section exists.
                if (p2 != null){//Difference
                    Element props = findConfig("Parameter");
                    diffParameter = differenceParameters(props, p1, p2);
                }else{//Deleted parameter
                    diffParameter = new Element("DisplayParameter");
                    Element props = findConfig("Parameter");
                    List childs = props.getChildren();
                    Class cls = Parameter.class;
                    // p1 is passed twice so compareProperties has one object to read. In Deleted
                    // mode only the first value is used: it fills Value1 and Value2 is left empty.
                    compareProperties(cls, diffParameter, childs, p1, p1, "Deleted");
                    
                }
                templateSignature.addContent(diffParameter);
            }
            //Scan for new elements; 
            for (int i = 0; i < plist2.length; i++) {
                p1 = plist2[i];
                p2 = null;
                for (int j = 0; j < plist1.length; j++) {
                    if (p1.getName().compareTo(plist1[j].getName()) == 0){
                        p2 = plist1[j];
                    }
                }
                Element diffParameter = new Element("DisplayParameter");
                if (p2 == null){
                    diffParameter = new Element("DisplayParameter");
                    Element props = findConfig("Parameter");
                    List childs = props.getChildren();
                    Class cls = Parameter.class;
                    // Added mode takes the value from the second object, which is the same p1, and
                    // places it in Value2.
                    compareProperties(cls, diffParameter, childs, p1, p1, "Added");
                    templateSignature.addContent(diffParameter);
                }
            }
        }
        return templateSignature;    
    }
    
    /**
     * Constraint sets are compared through property name lists rather than the configuration. With
     * equal IP versions, each name in propsCS1 is read from both sets. Otherwise, names in both
     * lists are compared, names only in propsCS1 become Deleted, and names only in propsCS2 become
     * Added. Each reflection failure is rethrown as ReflectionException.
     */
    public Element differenceConstraintSet(ConstraintSet cs1, ConstraintSet cs2, 
                                                              String[] propsCS1,
                                                              String[] propsCS2, 
                                                              float ipVersionCS1, 
                                                              float ipVersionCS2) 
                                                   throws ReflectionException{
        Class cls = ConstraintSet.class;
        Element constraintSetProps = new Element("ConstraintSetProps");
        Object obj1;
        Object obj2;
        try {
            // This is an exact float comparison; versions differing in any digit take the
            // name-matching branch.
            if (ipVersionCS1 == ipVersionCS2){
                Method get;
                // propsCS2 is not consulted in this branch. A name without a public getter on
                // ConstraintSet raises NoSuchMethodException, which is rethrown as
                // ReflectionException.
                for (int i = 0; i < propsCS1.length; i++) {
                    String propertyName = propsCS1[i];
                    // Get the get<PropertyName> method
                    get = cls.getMethod("get"+propertyName);
                    // Get the current value of this property
                    obj1 = get.invoke(cs1);
                    obj2 = get.invoke(cs2);
                    //Create node for this property. 
                    String nameS = propertyName;
                    String labelS = propertyName;
                    // A getter returning null makes toString throw NullPointerException, which is
                    // not among the caught exceptions and propagates as it is.
                    String value1S = obj1.toString();
                    String value2S = obj2.toString();
                    Element property = equalsChangedDiffNode(nameS, labelS, value1S, value2S);
                    constraintSetProps.addContent(property);
                }
            }else {
                //Scan props 1 and look in props 2 if property is there
                for (int i = 0; i < propsCS1.length; i++) {
                    String propertyName1 = propsCS1[i];
                    String propertyName2 = null; 
                    for (int j = 0; j < propsCS2.length; j++) {
                        // The match is exact and case-sensitive, and the break keeps the first
                        // equal name.
                        if (propertyName1.compareTo(propsCS2[j]) == 0){
                            propertyName2 = propsCS2[j];
                            break;
                        }
                    }
                    if (propertyName2 != null){
                        Method get;
                        // Get the get<PropertyName> method
                        get = cls.getMethod("get"+propertyName1);
                        // Get the current value of this property1
                        obj1 = get.invoke(cs1);
                        obj2 = get.invoke(cs2);
                        
                        //Create node for this property. 
                        String nameS = propertyName1;
                        String labelS = propertyName1;
                        String value1S = obj1.toString();
                        String value2S = obj2.toString();
                        Element property = equalsChangedDiffNode(nameS, labelS, value1S, value2S);
                        constraintSetProps.addContent(property);
                    }else{//Delete 1
                        Method get;
                        // For a Deleted property only cs1 is read, and Value2 is written as empty
                        // text.
                        get = cls.getMethod("get"+propertyName1);
                        obj1 = get.invoke(cs1);
                        // Built by hand in the same Label, Value1, Value2, Status layout that
                        // addedDeletedDiffNode produces, with the property name as the label.
                        Element property = new Element(propertyName1);
                        Element label = new Element("Label");
                        label.addContent(propertyName1); 
                        Element value1 = new Element("Value1");
                        value1.addContent(obj1.toString());
                        Element value2 = new Element("Value2");
                        value2.addContent("");
                        Element status = new Element("Status");
                        status.addContent("Deleted");
                        property.addContent(label);
                        property.addContent(value1);
                        property.addContent(value2);
                        property.addContent(status);
                        constraintSetProps.addContent(property);
                    }
                }
                //Check for props only in cs2
                for (int i = 0; i < propsCS2.length; i++) {
                    String propertyName2 = propsCS2[i];
                    String propertyName1 = null; 
                    for (int j = 0; j < propsCS1.length; j++) {
                        if (propertyName2.compareTo(propsCS1[j]) == 0){
                            propertyName1 = propsCS1[j];
                            break;
                        }
                    }
                    // Names present in both lists were compared in the first loop. Only unmatched
                    // names are emitted here, after all the propsCS1 entries.
                    if (propertyName1 == null){
                        Method get;
                        get = cls.getMethod("get"+propertyName2);
                        obj2 = get.invoke(cs2);
                        Element property = new Element(propertyName2);
                        Element label = new Element("Label");
                        label.addContent(propertyName2); 
                        Element value1 = new Element("Value1");
                        value1.addContent("");
                        Element value2 = new Element("Value2");
                        value2.addContent(obj2.toString());
                        Element status = new Element("Status");
                        status.addContent("Added");
                        property.addContent(label);
                        property.addContent(value1);
                        property.addContent(value2);
                        property.addContent(status);
                        constraintSetProps.addContent(property);
                    }
                }
            }
            
        } catch (SecurityException e) {
            throw new ReflectionException(e.toString());
        } catch (NoSuchMethodException e) {
            throw new ReflectionException(e.toString());
        } catch (IllegalArgumentException e) {
            throw new ReflectionException(e.toString());
        } catch (IllegalAccessException e) {
            throw new ReflectionException(e.toString());
        } catch (InvocationTargetException e) {
            throw new ReflectionException(e.toString());
        }
        return constraintSetProps;
    }
    
    /**
     * The wrapper is named OBProps. differenceObservationBlock later appends observation-block
     * properties into this same element.
     */
    public Element differenceCBProps(Element props, CalibrationBlock cb1, 
                                                    CalibrationBlock cb2) 
                                             throws ReflectionException{
        Element cbProps = new Element("OBProps");
        List childs = props.getChildren();
        Class cls = CalibrationBlock.class;
        compareProperties(cls, cbProps, childs, 
                cb1, cb2, "Equal");
        return cbProps;
    }

    /**
     * Appends into the caller's element instead of creating a new one, so calibration and
     * observation properties become siblings under one node.
     */
    public void differenceOBProps(Element obProps, Element props, ObservationBlock ob1, 
                                                                  ObservationBlock ob2) 
                                                          throws ReflectionException{
        List childs = props.getChildren();
        Class cls = ObservationBlock.class;
        compareProperties(cls, obProps, childs, ob1, ob2, "Equal");
    }
    
    
    
    /**
     * Assembles OBDEFINITION in a fixed order: block properties, target, finding charts, time
     * intervals, ST time intervals, constraint set, ephemeris file, acquisition template, then the
     * observation description with its template signatures. Each config section is looked up by
     * name. A missing section throws OBDifferenceConfigurationException, so no partial document is
     * returned.
     */
    public Document differenceObservationBlock(ObservationBlock ob1, ObservationBlock ob2,
                                                        String[] propsCS1, String[] propsCS2) 
                                                throws ReflectionException, OBDifferenceConfigurationException{
        Document retDoc = new Document();
        Element obDefinition = new Element("OBDEFINITION");
        retDoc.setRootElement(obDefinition);
        //CB ...
        Element props = findConfig("CalibrationBlock");
        // ObservationBlock is a CalibrationBlock, as the cast in compareObservationBlocksToXML
        // shows, so the calibration getters apply to ob1 and ob2 directly.
        Element cbProps = differenceCBProps(props, ob1, ob2);
        
        
        //OB ...
        props = findConfig("ObservationBlock");
        // Observation-block properties are added to cbProps before it is attached, so both sets
        // appear under one OBProps element.
        differenceOBProps(cbProps, props, ob1, ob2);
        obDefinition.addContent(cbProps);
        //Target ...
        props = findConfig("Target");
        Element targetProps = differenceTargets(props, ob1.getTarget(), ob2.getTarget());
        obDefinition.addContent(targetProps);
        //FindingCharts ...
        Vector findingCharts = differenceFindingChartArrays(ob1.getFindingCharts(), ob2.getFindingCharts());
        Iterator iter = findingCharts.iterator();
        while (iter.hasNext()) {
            Element fChart = (Element) iter.next();
            obDefinition.addContent(fChart);
        }
        //TimeIntervals ...
        Vector timeIntervals = differenceTimeIntervalArrays("TimeIntervalProps", ob1.getTimeIntervals(), ob2.getTimeIntervals());
        Iterator iter1 = timeIntervals.iterator();
        while (iter1.hasNext()) {
            Element tInt = (Element) iter1.next();
            obDefinition.addContent(tInt);
        }
        //SttimeIntervals ...
        Vector sttimeIntervals = differenceTimeIntervalArrays("STTimeIntervalProps", ob1.getSTTimeIntervals(), ob2.getSTTimeIntervals());
        Iterator iter2 = sttimeIntervals.iterator();
        while (iter2.hasNext()) {
            Element stInt = (Element) iter2.next();
            obDefinition.addContent(stInt);
        }
        //ConstraintSets
        Element constraintSets = differenceConstraintSet(ob1.getConstraintSet(), ob2.getConstraintSet(), 
                                                         propsCS1, propsCS2, ob1.fetchIPVersionFromOd(), ob2.fetchIPVersionFromOd());
        obDefinition.addContent(constraintSets);
        //Ephemeris File
        EphemerisFile ef1;
        // A block without an ephemeris file is compared as a default-constructed EphemerisFile, so
        // this section is always present and its values are whatever that default object's getters
        // return.
        if (ob1.hasEphemerisFile()){
            ef1 = ob1.getEphemerisFile();
        }else{
            ef1 = new EphemerisFile();
        }
        EphemerisFile ef2;
        if (ob2.hasEphemerisFile()){
            ef2 = ob2.getEphemerisFile();
        }else{
            ef2 = new EphemerisFile();
        }
        props = findConfig("EphemerisFile");
        Element ephemerisFile = differenceEphemerisFiles(props, ef1, ef2);
        obDefinition.addContent(ephemerisFile);
        //Acquisition Template
        Element acquisitionTemplate = differenceTemplateSignatures("AcquisitionTemplate", ob1.getTemplateSignature(), ob2.getTemplateSignature());
        obDefinition.addContent(acquisitionTemplate);
        //ObservationDescription ...
        props = findConfig("ObservationDescription");
        // This element stays unattached until the template signature elements are appended to it,
        // and is then added last.
        Element observationDescription = differenceObservationDescription(props, ob1.getOd(), ob2.getOd());
        //Template Signatures arrays. 
        Vector templateVector = differenceTemplateSignatureArrays(ob1.getOd().getSignatures(), ob2.getOd().getSignatures());
        Iterator iter3 = templateVector.iterator();
        while (iter3.hasNext()) {
            Element templateSig = (Element) iter3.next();
            observationDescription.addContent(templateSig);
        }
        obDefinition.addContent(observationDescription);
        return retDoc;
    }
    
    /**
     * Produces only the OBProps and ObservationDescription sections, with the template signatures
     * nested inside the description.
     */
    public Document differenceCalibrationBlock(CalibrationBlock cb1, CalibrationBlock cb2, String[] propsCS1, String[] propsCS2) 
                                                throws ReflectionException, OBDifferenceConfigurationException{
        Element root = configDoc_.getRootElement();
        root.getChildren();
        Document retDoc = new Document();
        Element obDefinition = new Element("OBDEFINITION");
        retDoc.setRootElement(obDefinition);
        //CB ...
        Element props = findConfig("CalibrationBlock");
        Element cbProps = differenceCBProps(props, cb1, cb2);
        // Unlike the observation path, nothing is merged into cbProps here.
        obDefinition.addContent(cbProps);
        //ObservationDescription ...
        props = findConfig("ObservationDescription");
        Element observationDescription = differenceObservationDescription(props, cb1.getOd(), cb2.getOd());
        //Template Signatures arrays. 
        Vector templateVector = differenceTemplateSignatureArrays(cb1.getOd().getSignatures(), cb2.getOd().getSignatures());
        Iterator iter = templateVector.iterator();
        while (iter.hasNext()) {
            Element templateSig = (Element) iter.next();
            observationDescription.addContent(templateSig);
        }
        obDefinition.addContent(observationDescription);
        return retDoc;
    }
    
    /**
     * Pairs finding charts by name. Each chart of fc1 is compared with the same-named chart of fc2
     * or reported Deleted; then charts of fc2 with no same-named chart in fc1 are reported Added.
     * Example: names {A,B} against {B} give A Deleted, then B compared.
     */
    public Vector differenceFindingChartArrays(FindingChart[] fc1, FindingChart[] fc2) 
                                        throws ReflectionException, OBDifferenceConfigurationException{
        Element props = findConfig("FindingChart");
        Vector findingChartsVec = new Vector();
        FindingChart fChart1;
        FindingChart fChart2;
        Element findingChart;
        for (int i = 0; i < fc1.length; i++) {
            fChart1 = fc1[i];
            fChart2 = null;
            // There is no break, so among duplicate names in fc2 the last one is used.
            for (int j = 0; j < fc2.length; j++) {
                String fcName1 = fChart1.getFcName();
                String fcName2 = fc2[j].getFcName();
                if (fcName1.compareTo(fcName2) == 0){
                    fChart2 = fc2[j];
                }
            }
            if (fChart2 != null){
                findingChart = differenceFindingCharts(props, fChart1, fChart2);
                findingChartsVec.add(findingChart);
            }else{
                findingChart = new Element("FindingChartProps");
                List childs = props.getChildren();
                Class cls = FindingChart.class;
                // The same chart is passed twice, and Deleted mode reads only the first to fill
                // Value1.
                compareProperties(cls, findingChart, childs, 
                                      fChart1, fChart1, "Deleted");
                findingChartsVec.add(findingChart);
            }
            
        }
        for (int i = 0; i < fc2.length; i++) {
            fChart2 = fc2[i];
            fChart1 = null;
            for (int j = 0; j < fc1.length; j++) {
                String fcName2 = fChart2.getFcName();
                String fcName1 = fc1[j].getFcName();
                if (fcName1.compareTo(fcName2) == 0){
                    fChart1 = fc1[j];
                }
            }
            if (fChart1 == null){
                findingChart = new Element("FindingChartProps");
                List childs = props.getChildren();
                Class cls = FindingChart.class;
                compareProperties(cls, findingChart, childs, 
                                      fChart2, fChart2, "Added");
                findingChartsVec.add(findingChart);
            }
            
        }
        return findingChartsVec;
    }
    
    /**
     * Pairs intervals by position, not by content. The first minSize pairs are compared, extras in
     * ti1 are Deleted and extras in ti2 are Added. Example: lengths 3 and 1 give index 0 compared,
     * then indices 1 and 2 Deleted. Inserting an interval at the front of the second array shifts
     * every later pair, so their differing values show as Changed.
     */
    public Vector differenceTimeIntervalArrays(String tiType, TimeInterval[] ti1, TimeInterval[] ti2) 
                                        throws ReflectionException, OBDifferenceConfigurationException{
        Element props = findConfig("TimeInterval");
        Vector timeIntervals = new Vector();
        TimeInterval timeInterval1;
        TimeInterval timeInterval2;
        Element diffTimeInterval;
        //Elements at common indices are compared.
        int minSize = (ti1.length <= ti2.length) ? ti1.length : ti2.length; 
        for (int i = 0; i < minSize; i++) {
            timeInterval1 = ti1[i];
            timeInterval2 = ti2[i];
            diffTimeInterval = differenceTimeInterval(props, tiType, timeInterval1, timeInterval2);
            timeIntervals.add(diffTimeInterval);
        }
        //From minSize to ti1.length -1
        TimeInterval interval;
        Element timeInt;
        for (int i = minSize; i < ti1.length; i++) {
            interval = ti1[i];
            timeInt = new Element(tiType);
            List childs = props.getChildren();
            Class cls = TimeInterval.class;
            compareProperties(cls, timeInt, childs, 
                                  interval, interval, "Deleted");
            timeIntervals.add(timeInt);
        }
        for (int i = minSize; i < ti2.length; i++) {
            interval = ti2[i];
            timeInt = new Element(tiType);
            List childs = props.getChildren();
            Class cls = TimeInterval.class;
            compareProperties(cls, timeInt, childs, 
                                  interval, interval, "Added");
            timeIntervals.add(timeInt);
        }
        return timeIntervals;
    }
    
    /**
     * Returns the wrapper without template signatures; both callers append those afterwards.
     */
    public Element differenceObservationDescription(Element props, ObservationDescription od1, 
                                                                    ObservationDescription od2) 
                                                            throws ReflectionException{
        Element obsDescription = new Element("ObservationDescription");
        List childs = props.getChildren();
        Class cls = ObservationDescription.class;
        compareProperties(cls, obsDescription, childs, od1, od2, "Equal");
        return obsDescription;
    }
    
    /**
     * Template signatures are paired by index, and each pair goes through
     * differenceTemplateSignatures. A surplus entry reports only its template name as Deleted or
     * Added, without its parameters.
     */
    public Vector differenceTemplateSignatureArrays(TemplateSignature[] tsArray1, 
            TemplateSignature[] tsArray2) 
    throws OBDifferenceConfigurationException, ReflectionException{
        Vector temSigVec = new Vector();
        TemplateSignature ts1;
        TemplateSignature ts2;
        Element tempSig;
        //Elements at common indices are compared.
        int minSize = (tsArray1.length <= tsArray2.length) ? tsArray1.length : tsArray2.length; 
        for (int i = 0; i < minSize; i++) {
             ts1 = tsArray1[i];
             ts2 = tsArray2[i];
             tempSig = differenceTemplateSignatures("TemplateSignature", ts1, ts2);
             temSigVec.add(tempSig);
        }
        //From minSize to tsArray1.length -1
        TemplateSignature ts;
        for (int i = minSize; i < tsArray1.length; i++) {
            ts = tsArray1[i];
            tempSig = new Element("TemplateSignature");
            String name = "Name";
            String label = "Name";
            String value = ts.getTemplateName();
            // true selects Deleted, which puts the name in Value1 and leaves Value2 empty.
            Element templateName = addedDeletedDiffNode(name, label, value, true);
            tempSig.addContent(templateName);
            temSigVec.add(tempSig);
        }
        for (int i = minSize; i < tsArray2.length; i++) {
            ts = tsArray2[i];
            tempSig = new Element("TemplateSignature");
            String name = "Name";
            String label = "Name";
            String value = ts.getTemplateName();
            Element templateName = addedDeletedDiffNode(name, label, value, false);
            tempSig.addContent(templateName);
            temSigVec.add(tempSig);
        }
        return temSigVec;
    }
    
    
    /**
     * Status is Equal only for an exact, case-sensitive match of the strings, so 1.0 against 1.00
     * gives Changed. name becomes the element name, so it must be a legal XML name or JDOM rejects
     * it. The child order matches the other node builders, so every property node has the same
     * shape.
     */
    private Element equalsChangedDiffNode(String name, String label, String value1, String value2){
        Element retNode = new Element(name);
        Element labelA = new Element("Label");
        labelA.addContent(label); 
        Element value1A = new Element("Value1");
        value1A.addContent(value1);
        Element value2A = new Element("Value2");
        value2A.addContent(value2);
        Element status = new Element("Status");
        if (value1.compareTo(value2) == 0){
            status.addContent("Equal");
        }else{
            status.addContent("Changed");
        }
        retNode.addContent(labelA);
        retNode.addContent(value1A);
        retNode.addContent(value2A);
        retNode.addContent(status);
        return retNode;
    }
    
    /**
     * deleted true puts the value in Value1 with status Deleted; false puts it in Value2 with
     * status Added. The other value is written as empty text.
     */
    private Element addedDeletedDiffNode(String name, String label, String value, boolean deleted){
        Element element = new Element(name);
        Element labelE = new Element("Label");
        labelE.addContent(label);
        Element value1E = new Element("Value1");
        Element value2E = new Element("Value2");
        Element statusE = new Element("Status");
        if (deleted == true){
            value1E.addContent(value);
            value2E.addContent("");
            statusE.addContent("Deleted");
        }else{
            value1E.addContent("");
            value2E.addContent(value);
            statusE.addContent("Added");
        }
        element.addContent(labelE);
        element.addContent(value1E);
        element.addContent(value2E);
        element.addContent(statusE);
        return element;
    }
    
    //Generate the XML difference document of two blocks as a string
    public String compareObservationBlocksToXML(CalibrationBlock cb1, CalibrationBlock cb2) 
                                                   throws ReflectionException, OBDifferenceConfigurationException{
        // Each block's instrument is looked up by instrument name and IP version in the shared
        // InstrumentList instance. Its constraint config names become the property list passed on
        // to differenceConstraintSet.
        Instrument instr1 = InstrumentList.getInstance().getInstrument(cb1.getOd().getInstrument(), cb1.getOd().getIPVersion());
        Instrument instr2 = InstrumentList.getInstance().getInstrument(cb2.getOd().getInstrument(), cb2.getOd().getIPVersion());
        InstrumentConstraintConfig[] insConfList1 = instr1.getCsConfList();
        InstrumentConstraintConfig[] insConfList2 = instr2.getCsConfList();
        InstrumentConstraintConfig insConfig;
        String propName;
        
        // Arrays are sized to the config lists, so props1[i] is the name of insConfList1[i] and
        // the instrument's order is kept.
        String[] props1 = new String[insConfList1.length];
        String[] props2 = new String[insConfList2.length];
        for (int i = 0; i < insConfList1.length; i++) {
            insConfig = insConfList1[i];
            propName = insConfig.getName();
            props1[i] = propName;
        }
        for (int i = 0; i < insConfList2.length; i++) {
            insConfig = insConfList2[i];
            propName = insConfig.getName();
            props2[i] = propName;
        }
        
        Document xmlDoc;
        // Only cb1's runtime type is checked, but cb2 is cast as well. When cb1 is an
        // ObservationBlock, cb2 must be one too or a ClassCastException results.
        if (cb1 instanceof org.renvivel.ohs.dfs.ObservationBlock){
            ObservationBlock ob1 = (ObservationBlock)cb1;
            ObservationBlock ob2 = (ObservationBlock)cb2;
            xmlDoc = differenceObservationBlock(ob1, ob2, props1, props2);
        }else{
            xmlDoc = differenceCalibrationBlock(cb1, cb2, props1, props2);
            
        }
        String xmlOutput = docToString(xmlDoc);
        return xmlOutput;
    }
    
    /**
     * The pretty format indents nested elements, putting the Label, Value1, Value2 and Status
     * children on separate lines.
     */
    private String docToString(Document doc){
        XMLOutputter outputter = new XMLOutputter();
        Format format = Format.getPrettyFormat();
        outputter.setFormat(format);
        return outputter.outputString(doc);
    }
    
    
    /**
     * Searches only the root's direct children and returns the first whose name matches exactly.
     * Any later section with the same name is never reached.
     */
    protected Element findConfig(String name) throws OBDifferenceConfigurationException{
        Element root = configDoc_.getRootElement();
        List elements = root.getChildren();
        Iterator iter = elements.iterator();
        Element node;
        while (iter.hasNext()){
            node = (Element)iter.next();
            if (node.getName().equals(name)){
                return node;
            }
        }
        throw new OBDifferenceConfigurationException("Not configuration found for TimeInterval object");
    }
    
    /**
     * For each config child, in document order, calls the public no-argument get<ElementName> on
     * both objects and converts the results with toString. compType Equal compares the two values,
     * Added records only the second and Deleted only the first. Any other string adds nothing,
     * although both getters still run. Example: a child named Name makes both objects answer
     * getName.
     */
    private void compareProperties(Class cl, Element node, List props, Object bo1, Object bo2, String compType) throws ReflectionException{
        try {
            Iterator iter = props.iterator();
            Element element; 
            String propertyName;
            // Now get the current values and compare them
            Method get;
            Object obj1;
            Object obj2;
            while (iter.hasNext()) {
                element = (Element) iter.next();
                propertyName = element.getName();
                // Null when the config child has no label attribute; the Label node is then built
                // from null.
                String label = element.getAttributeValue("label");
                // Get the get<PropertyName> method
                get = cl.getMethod("get"+propertyName);
                // Get the current value of this property
                obj1 = get.invoke(bo1);
                obj2 = get.invoke(bo2);
                // A null from either getter throws NullPointerException here, outside the caught
                // reflection exceptions.
                String value1 = obj1.toString();
                String value2 = obj2.toString();
                if (compType.equals("Equal")){
                    Element diffNode = equalsChangedDiffNode(propertyName, label, value1, value2);
                    node.addContent(diffNode);
                }else{
                    if (compType.equals("Added")){
                        Element diffNode = addedDeletedDiffNode(propertyName, label, value2, false);
                        node.addContent(diffNode);
                    }else{
                        if (compType.equals("Deleted")){
                            Element diffNode = addedDeletedDiffNode(propertyName, label, value1, true);
                            node.addContent(diffNode);
                        }
                    }                    
                }
            }
        } catch (SecurityException e) {
            // Each reflection failure, including an exception thrown inside a getter and wrapped
            // as InvocationTargetException, is rethrown as ReflectionException carrying only the
            // exception's string form.
            throw new ReflectionException(e.toString());
        } catch (NoSuchMethodException e) {
            throw new ReflectionException(e.toString());
        } catch (IllegalArgumentException e) {
            throw new ReflectionException(e.toString());
        } catch (IllegalAccessException e) {
            throw new ReflectionException(e.toString());
        } catch (InvocationTargetException e) {
            throw new ReflectionException(e.toString());
        }
    }
    

    
}
