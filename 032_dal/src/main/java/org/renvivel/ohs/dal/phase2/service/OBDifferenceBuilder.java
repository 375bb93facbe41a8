package org.renvivel.ohs.dal.phase2.service;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.ReflectionException;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dfs.phase2.ATM;
import org.renvivel.ohs.dfs.phase2.SkyTransparency;
import org.renvivel.ohs.domain.phase2.ConstraintSet;
import org.renvivel.ohs.domain.phase2.EphemerisFile;
import org.renvivel.ohs.domain.phase2.FindingChart;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.ObsDescription;
import org.renvivel.ohs.domain.phase2.TargetPackage;
import org.renvivel.ohs.domain.phase2.Template;
import org.renvivel.ohs.domain.phase2.TimeInterval;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.InstrumentConstraintConfig;
import org.renvivel.ohs.instruments.Parameter;
import org.renvivel.ohs.instruments.TemplateSignature;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Verifier;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * 
 * This class prepares an xml summary of the differences between two observation blocks of same
 * instrument. You must therefore retrieve two OB objects of type ObsBlock. 
 * It uses the configuration of a xml file to output all the required information to 
 * show the differences.
 */
@SuppressWarnings("unchecked")
public class OBDifferenceBuilder {

    private static final Logger LOG = Logger.getLogger(OBDifferenceBuilder.class);
	private Document configDoc;
	//The file must be in the classpath
	private String configFile;
		

    private InstrumentService instrumentService;
    
    
	public void readConfiguration()	throws ServiceException	{
		try {
		    // configDoc is replaced by the parsed document; readConfiguration must run before
		    // findConfig, which reads configDoc.
		    configDoc = new Document();
		    SAXBuilder builder = new SAXBuilder();
		    ClassLoader cloader = this.getClass().getClassLoader();
		    // configFile must be set and found on the classpath; getResourceAsStream returns null
		    // for a missing resource, and the build fails on it.
		    InputStream reader = cloader.getResourceAsStream(configFile);
		    configDoc = builder.build(reader);
		}catch (JDOMException e) {
		    LOG.error(e);
			throw new ServiceException(e);
		}catch (IOException e){
		    LOG.error(e);
			throw new ServiceException(e);
		}
	}
	
	Element differenceTimeInterval(Element props, String tiType, TimeInterval timeInterval1, TimeInterval timeInterval2)
			throws ReflectionException {

		Element timeInterval = new Element(tiType);
		
		compareProperties(TimeInterval.class, timeInterval, props.getChildren(), timeInterval1, timeInterval2, "Equal");
		
		return timeInterval;
	}
	
	
	Element differenceFindingCharts(Element props, FindingChart chartOne, FindingChart chartTwo)
			throws ReflectionException {

		Element findingChart = new Element("FindingChartProps");
		
		compareProperties(FindingChart.class, findingChart, props.getChildren(), chartOne, chartTwo, "Equal");
		
		return findingChart;
	}
	
	Element differenceEphemerisFiles(Element props, EphemerisFile ef1, EphemerisFile ef2)
			throws ReflectionException {

		// File data is cleaned before comparison because JDOM's Verifier rejects content with
		// characters that are not legal XML.
		ef1.setFileData(checkedFileData(ef1.getFileData()));
		ef2.setFileData(checkedFileData(ef2.getFileData()));
		
		Element ephemerisFile = new Element("EphemerisFileProps");

		compareProperties(EphemerisFile.class, ephemerisFile, props.getChildren(), ef1, ef2, "Equal");
		return ephemerisFile;
	}

	/**
	 * Checks the XML characters of field FileData to avoid the Verifier exception
	 * @param efFileData - FileData String
	 * @return The valid XML String for FileData
	 */
	private String checkedFileData (String efFileData){

		String newFileData = efFileData;

		// Null file data, as in an EphemerisFile created when the OB has none, is returned
		// unchanged.
		if (efFileData!=null) {
			int len = efFileData.length ();
			char ch;

			for(int i=0; i<len; i++) {
				ch = efFileData.charAt(i);
				if (!Verifier.isXMLCharacter (ch))
					newFileData = newFileData.replace (ch, ' ');
			}
				
		}
		return newFileData;
	}

	Element differenceTargets(Element props, TargetPackage targetOne, TargetPackage targetTwo)
			throws ReflectionException {

		Element target = new Element("TargetProps");
			
		compareProperties(TargetPackage.class, target, props.getChildren(), targetOne, targetTwo, "Equal");
		
		return target;
	}
	
	Element differenceParameters(Element props, Parameter p1, Parameter p2)
		throws ReflectionException {
		
		Element parameter = new Element("DisplayParameter");
		
		compareProperties(Parameter.class, parameter, props.getChildren(), p1, p2, "Equal");
		
		return parameter;
	}
	
	Element differenceTemplateSignatures(String tsType, TemplateSignature ts1, TemplateSignature ts2, String instr, Float version)
		throws OBDifferenceConfigurationException, ReflectionException, ServiceException{

		Element templateSignature = new Element(tsType);
	
		String name = "Name";
		String label = "Name";
		String value1 = ts1.getTemplateName();
		String value2 = ts2.getTemplateName();
		Element templateName = equalsChangedDiffNode(name, label, value1, value2);
		templateSignature.addContent(templateName);
		
		
		// Parameters are only compared when both signatures share instrument and template name;
		// otherwise the element holds just the Name diff node.
		if (ts1.getInstrumentName().compareTo(ts2.getInstrumentName()) == 0 && ts1.getTemplateName().compareTo(ts2.getTemplateName()) == 0) {
		
			Parameter[] plist1 = ts1.getDisplayParamList();
			Parameter[] plist2 = ts2.getDisplayParamList();

			//Check in instr 1, for Equal, Deleted
			for (int i=0; i<plist1.length; i++) {
				
				Parameter p1 = plist1[i];
				Parameter p2 = null;
				
				for (int j=0; j<plist2.length; j++) {
					// If several parameters in plist2 share a name, the last match wins because
					// the loop does not break.
					if (p1.getName().compareTo(plist2[j].getName()) == 0) {
						p2 =plist2[j];
					}
				}
				
				Element diffParameter = null;
				
				//if p2 is not null we found the parameter
				if (p2 != null) {
					Element props = findConfig("Parameter");
					diffParameter = differenceParameters(props, p1, p2);
				} else {
					diffParameter = new Element("DisplayParameter");
					Element props = findConfig("Parameter");
					List childs = props.getChildren();
					Class cls = Parameter.class;
					// The same parameter is passed twice so that compareProperties reads its
					// values once and records them under Value1 with status "Deleted".
					compareProperties(cls, diffParameter, childs, p1, p1, "Deleted");
				}
			
				templateSignature.addContent(diffParameter);
			}
			
			//Check in instr 2, for Added
			for (int i=0; i<plist2.length; i++) {
				
				Parameter p1 = plist2[i];
				Parameter p2 = null;
				
				for (int j=0; j<plist1.length; j++) {
					if (p1.getName().compareTo(plist1[j].getName()) == 0) {
						p2 =plist1[j];
					}
				}
				
				Element diffParameter = new Element("DisplayParameter");
				
				// Parameters present in both lists were already emitted by the first loop, so only
				// parameters missing from plist1 are added here.
				if (p2 == null) {
					diffParameter = new Element("DisplayParameter");
					Element props = findConfig("Parameter");
					List childs = props.getChildren();
					Class cls = Parameter.class;
					compareProperties(cls, diffParameter, childs, p1, p1, "Added");
					templateSignature.addContent(diffParameter);
				}
			}
		}

		
		return templateSignature;
	}
	
	/**
	 * Builds an Elements object for ConstraintSet object attributes. This method performs 
	 * an additional work, by checking whether the number of properties is the same for both
	 * ConstraintSet objects.
	 * 
	 * @param constraintSet1 - ConstraintSet object from the first Observation Block
	 * @param constraintSet2 - ConstraintSet object from the second Observation Block
	 * @param propsCS1 - attributes list of the ConstraintSet to compare for ConstraintSet1
	 * @param propsCS2 - attributes list of the ConstraintSet to compare for ConstraintSet2
	 * @param ipVersionCS1 - IP version to which ConstraintSet1 belongs to
	 * @param ipVersionCS2 - IP version to which ConstraintSet2 belongs to
	 * @return Elements in which the differences can be found and the status of each difference
	 * @throws ReflectionException
	 */
	Element differenceConstraintSet(ConstraintSet constraintSet1, ConstraintSet constraintSet2,
									String [] propsCS1, String [] propsCS2, float ipVersionCS1, float ipVersionCS2)
			throws ReflectionException {
		Element constraintSetProps = new Element("ConstraintSetProps");
		try {
			// With equal IP versions both constraint sets are assumed to expose the same
			// properties, so only propsCS1 is iterated and propsCS2 is ignored.
			if (ipVersionCS1 == ipVersionCS2) {
				for (int i=0; i<propsCS1.length; i++) {
					// Get the attribute name from propsCS1
					String propertyName = propsCS1[i];
					// Get the corresponding property indicated by "propertyName" in both ConstraintSet objects
					Object obj1 = getConstraintProperty(constraintSet1, propertyName);
					Object obj2 = getConstraintProperty(constraintSet2, propertyName);
					// Prepare the XMLElement node
					String nameS = propertyName;
					String labelS = propertyName;
					// getConstraintProperty returns null for a name it does not recognise, and
					// concatenation shows such a value as "null" here and in the similar
					// calls below.
					String value1S =obj1 + "";
					String value2S = obj2 + "";
					Element property = equalsChangedDiffNode(nameS, labelS, value1S, value2S);					
					// The XMLElement node is added to ConstraintSetProps
					constraintSetProps.addContent(property);
				}
			} else {
				// Different IPVersion properties
				// Both propsCS1 and propsCS2 comparisons are performed to have a complete analysis of the
				// differences between ConstraintSet objects
				for (int i=0; i<propsCS1.length; i++) {
					// Get the attribute name from propsCS1
					String propertyName1 = propsCS1[i];
					// Go over propsCS2 to check whether the same property is in it
					String propertyName2 = null;
					// A property counts as shared only when its exact name appears in both lists;
					// otherwise it is reported as "Deleted", or as "Added" in the second pass.
					for (int j =0; j<propsCS2.length; j++){
						if (propertyName1.compareTo(propsCS2[j])==0) {
							propertyName2 = propsCS2[j];
							break;
						}
					}
					if (propertyName2 != null) {
						// Both ConstraintSet objects have this property
						// Get the corresponding property indicated by "propertyName1" in both ConstraintSet objects
						Object obj1 = getConstraintProperty(constraintSet1, propertyName1);
						Object obj2 = getConstraintProperty(constraintSet2, propertyName1);
						// Prepare the XMLElement node
						String nameS = propertyName1;
						String labelS = propertyName1;
						String value1S =obj1 + "";
						String value2S = obj2 + "";
						Element property = equalsChangedDiffNode(nameS, labelS, value1S, value2S);					
						// The XMLElement node is added to ConstraintSetProps
						constraintSetProps.addContent(property);
					} else {
						// It is a property that is missing in propsCS2, so it was deleted
						// Get the corresponding property indicated by "propertyName1" in ConstraintSet object 1
						Object obj1 = getConstraintProperty(constraintSet1, propertyName1);
						// Prepare the XMLElement node
						Element property = new Element(propertyName1);
						Element label = new Element("Label");
						label.addContent(propertyName1);
						Element value1 = new Element("Value1");
						value1.addContent(obj1 + "");
						Element value2 = new Element("Value2");
						value2.addContent("");
						Element status = new Element("Status");
						status.addContent("Deleted");
						property.addContent(label);
						property.addContent(value1);
						property.addContent(value2);
						property.addContent(status);
						// The XMLElement node is added to ConstraintSetProps
						constraintSetProps.addContent(property);
					}
				}
				// In this other iteration, properties that are in propsCS2 but not in propsCS1 (Added properties)
				for (int i=0; i<propsCS2.length; i++) {
					// Get the attribute name from propsCS2
					String propertyName2 = propsCS2[i];
					// Go over propsCS1 to check whether the same property is in it
					String propertyName1 = null;
					for (int j =0; j<propsCS1.length; j++){
						if (propertyName2.compareTo(propsCS1[j])==0) {
							propertyName1 = propsCS1[j];
							break;
						}
					}
					if (propertyName1 == null) {
						// It is an added property (not in propsCS1 so it was not in original OB) 
						// Get the corresponding property indicated by "propertyName2" in ConstraintSet object 2
						Object obj2 = getConstraintProperty(constraintSet2, propertyName2);
						// Prepare the XMLElement node
						Element property = new Element(propertyName2);
						Element label = new Element("Label");
						label.addContent(propertyName2);
						Element value1 = new Element("Value1");
						value1.addContent("");
						Element value2 = new Element("Value2");
						value2.addContent(obj2 + "");
						Element status = new Element("Status");
						status.addContent("Added");					
						property.addContent(label);
						property.addContent(value1);
						property.addContent(value2);
						property.addContent(status);
						// The XMLElement node is added to ConstraintSetProps
						constraintSetProps.addContent(property);
					}
				}
			}
		} catch (SecurityException e) {
			throw new ReflectionException(e.toString());
		}
		return constraintSetProps;
	}

	/**
	 * This method gets the property Object from a ConstraintSet object
	 * @param cs - ConstraintSet object
	 * @param propertyName - property name to be retrieved
	 * @return The property indicated by propertyName of ConstraintSet cs
	 */
	private Object getConstraintProperty(ConstraintSet cs, String propertyName) {
		Object obj = null;
		// Property names map by fixed string to ConstraintSet getters; names outside this list
		// yield null.
		if (propertyName.equals("Twilight")) {
			obj = cs.getTwilight();
		} else if (propertyName.equals("Airmass")) {
			obj = cs.getAirmass();
		} else if (propertyName.equals("SkyTransparency")) {
			// Sky transparency and ATM are stored as codes and are converted to their user-facing
			// text before comparison.
			obj = SkyTransparency.userViewFromDb(cs.getSkyTransparency());
		} else if (propertyName.equals("FractionalLunarIllumination")) {
			obj = cs.getFli();
		} else if (propertyName.equals("Seeing")) {
			obj = cs.getSeeing();
		} else if (propertyName.equals("MoonAngularDistance")) {
			obj = cs.getMoonDistance();
		} else if (propertyName.equals("StrehlRatio")) {
			obj = cs.getStrehlRatio();
		} else if (propertyName.equals("Watervapour")) {
			obj = cs.getWatervapour();
		} else if (propertyName.equals("Baseline")) {
			obj = cs.getBaseline();
		} else if (propertyName.equals("Name")) {
			obj = cs.getItemName();
		} else if (propertyName.equals("Description")) {
			obj = cs.getItemDescription();
		} else if (propertyName.equals("Atm")) {
			obj = ATM.getObjByCode(cs.getAtm()).getLabel();
		} else if (propertyName.equals("Contrast")) {
			obj = cs.getContrast();
		}
		return obj;
	}
	
	Element differenceCBProps(Element props, ObsBlock cb1, ObsBlock cb2)
			throws ReflectionException {
		Element cbProps = new Element("OBProps");
				
				
		compareProperties(ObsBlock.class, cbProps, props.getChildren(), cb1, cb2, "Equal");
		
		return cbProps;
	}
	
	void differenceOBProps(Element obProps, Element props, ObsBlock ob1, ObsBlock ob2)
			throws ReflectionException {
			
		compareProperties(ObsBlock.class, obProps, props.getChildren(), ob1, ob2, "Equal");		
		
	}
	
	Document differenceObservationBlock(ObsBlock ob1, ObsBlock ob2, String [] propsCS1,
																	String [] propsCS2)
		throws ReflectionException, OBDifferenceConfigurationException, ServiceException {
	
		Document retDoc = new Document();
		Element obDefinition = new Element("OBDEFINITION");
		retDoc.setRootElement(obDefinition);
		
		Element props = findConfig("CalibrationBlock");
		Element cbProps = differenceCBProps(props, ob1, ob2);
				
		props = findConfig("ObservationBlock");
		// Observation block properties are appended into the same OBProps element that holds the
		// calibration block properties, so both sets of properties show up as one node.
		differenceOBProps(cbProps, props, ob1, ob2);
				
		obDefinition.addContent(cbProps);
		
		props = findConfig("Target");
		Element targetProps = differenceTargets(props, ob1.getTargetPackage(), ob2.getTargetPackage());
				
		obDefinition.addContent(targetProps);
		
		Vector<Element> findingCharts = differenceFindingChartArrays(ob1.getFindingCharts(),
					ob2.getFindingCharts());
		Iterator<Element> iter = findingCharts.iterator();
		while (iter.hasNext()) {
			Element fChart = iter.next();
			obDefinition.addContent(fChart);
		}
		
		String rootElem1 = "TimeIntervalProps";		
		Vector<Element> timeIntervals = differenceTimeIntervalArrays(rootElem1, ob1.getTimeIntervalsArray(),
				ob2.getTimeIntervalsArray());
		Iterator<Element> iter1 = timeIntervals.iterator();
		while (iter1.hasNext()) {
			Element tInt = iter1.next();
			obDefinition.addContent(tInt);
		}
		
		rootElem1 = "STTimeIntervalProps";
		Vector<Element> sttimeIntervals = differenceTimeIntervalArrays(rootElem1, ob1.getSTTimeIntervals(),
				ob2.getSTTimeIntervals());
		Iterator<Element> iter2 = sttimeIntervals.iterator();
		while (iter2.hasNext()) {
			Element stInt = iter2.next();
			obDefinition.addContent(stInt);
		}
		
		Element constraintSets = differenceConstraintSet(ob1.getConstraintSet(), ob2.getConstraintSet(), propsCS1, propsCS2,
				ob1.getObsDescription().getIpversion(), ob2.getObsDescription().getIpversion());
		obDefinition.addContent(constraintSets);
		
		// A missing ephemeris file is replaced with an empty one so that reflection still has an
		// object to read; the missing side then shows its empty property values.
		EphemerisFile ef1;
		if (ob1.getEphemerisFile() != null)
			ef1 = ob1.getEphemerisFile();
		else
			ef1 = new EphemerisFile();
		
		EphemerisFile ef2;
		if (ob2.getEphemerisFile() != null)
			ef2 = ob2.getEphemerisFile();
		else
			ef2 = new EphemerisFile();
		
		props = findConfig("EphemerisFile");
		Element ephemerisFile = differenceEphemerisFiles(props, ef1, ef2);
		obDefinition.addContent(ephemerisFile);
		
		String instr = ob1.getObsDescription().getInstrument();
		// The instrument and IP version of the first block are used to convert the templates of
		// both blocks.
		Float ipVersion = ob1.getObsDescription().getIpversion();
		
		props = findConfig("ObservationDescription");
		Element observationDescription = differenceObservationDescription(props, ob1.getObsDescription(), ob2.getObsDescription());
		
		Vector<Element> templateVector = differenceTemplateSignatureArrays(ob1.getObsDescription().getTemplateSignatures(),
				ob2.getObsDescription().getTemplateSignatures(), instr, ipVersion);
		Iterator<Element> iter3 = templateVector.iterator();
		while (iter3.hasNext()) {
			Element templateSig = iter3.next();
			observationDescription.addContent(templateSig);
		}
		obDefinition.addContent(observationDescription);
		
        return retDoc;
	}
		
	Document differenceCalibrationBlock(ObsBlock cb1, ObsBlock cb2, String [] propsCS1, String [] propsCS2)
	throws ReflectionException, OBDifferenceConfigurationException, ServiceException {
		
		Document retDoc = new Document();
		Element obDefinition = new Element("OBDEFINITION");
		retDoc.setRootElement(obDefinition);
		
		Element props = findConfig("CalibrationBlock");
		Element cbProps = differenceCBProps(props, cb1, cb2);
		
		obDefinition.addContent(cbProps);
				
		props = findConfig("ObservationDescription");
		Element observationDescription = differenceObservationDescription(props, cb1.getObsDescription(), cb2.getObsDescription());
		String instr = cb1.getObsDescription().getInstrument();
		Float ipVersion = cb1.getObsDescription().getIpversion();
		
		Vector<Element> templateVector = differenceTemplateSignatureArrays(cb1.getObsDescription().getTemplateSignatures(),
				cb2.getObsDescription().getTemplateSignatures(), instr, ipVersion);
		Iterator<Element> iter = templateVector.iterator();
		while (iter.hasNext()) {
			Element templateSig = iter.next();
			observationDescription.addContent(templateSig);
		}
		obDefinition.addContent(observationDescription);
		
		return retDoc;
	}

	Vector<Element> differenceFindingChartArrays(Set<FindingChart> fCharts1, Set<FindingChart> fCharts2)
			throws ReflectionException, OBDifferenceConfigurationException {
		
		Element props = findConfig("FindingChart");
		
		Vector<Element> findingChartsVec = new Vector<Element>();
		
		for (FindingChart fChart1: fCharts1) {
			FindingChart fChart2 = null;
			for (FindingChart findingChart: fCharts2) {
				String fcName1 = fChart1.getFcName();
				String fcName2 = findingChart.getFcName();
				// Finding charts are matched by name; with duplicate names the last match in
				// fCharts2 is used.
				if (fcName1.compareTo(fcName2) == 0) {
					fChart2 = findingChart;
				}
			}
			Element findingChart= null;
			if (fChart2 != null) {
				findingChart = differenceFindingCharts(props, fChart1, fChart2);
				findingChartsVec.add(findingChart);
			} else {
				findingChart = new Element("FindingChartProps");
				compareProperties(FindingChart.class, findingChart, props.getChildren(), fChart1, fChart1, "Deleted");
				findingChartsVec.add(findingChart);
			}
		}
		
		//now check the second one if an item is added
		for (FindingChart fChart2: fCharts2) {
			FindingChart fChart1 = null;
			for (FindingChart findingChart: fCharts1) {
				String fcName2 = fChart2.getFcName();
				String fcName1 = findingChart.getFcName();
				if (fcName1.compareTo(fcName2) == 0) {
					fChart1 = findingChart;
				}
			}
			
			if (fChart1 == null) {
				Element findingChart = new Element("FindingChartProps");
				compareProperties(FindingChart.class, findingChart, props.getChildren(), fChart2, fChart2, "Added");
				findingChartsVec.add(findingChart);
			}
		}

		return findingChartsVec;
	}
	
	
	Vector<Element> differenceTimeIntervalArrays(String tiType, TimeInterval[] ti1, TimeInterval[] ti2)
			throws ReflectionException, OBDifferenceConfigurationException {
		Element props = findConfig("TimeInterval");
		Vector<Element> timeIntervals = new Vector<Element>();
		
		int minSize;
		// Time intervals are paired by position, not by content: the first minSize pairs are
		// compared, and any extra entries in ti1 or ti2 become "Deleted" or "Added". For example,
		// lengths 3 and 5 give 3 compared entries and 2 added ones.
		if (ti1.length <= ti2.length)
			minSize = ti1.length;
		else
			minSize = ti2.length;
		
		for (int i=0; i<minSize; i++) {
			TimeInterval timeInterval1 = ti1[i];
			TimeInterval timeInterval2 = ti2[i];
			
			Element diffTimeInterval = differenceTimeInterval(props, tiType, timeInterval1, timeInterval2);
			timeIntervals.add(diffTimeInterval);
		}
		
		//if there are more items in ti1 the remaining ti1 items should be deleted
		for (int i=minSize; i<ti1.length; i++) {
			TimeInterval interval = ti1[i];
			Element timeInt = new Element(tiType);
			compareProperties(TimeInterval.class, timeInt, props.getChildren(), interval, interval, "Deleted");
			timeIntervals.add(timeInt);
		}
		
		//if there are more items in ti2 the remaining ti2 items should be added
		for (int i=minSize; i<ti2.length; i++) {
			TimeInterval interval = ti2[i];
			Element timeInt = new Element(tiType);
			compareProperties(TimeInterval.class, timeInt, props.getChildren(), interval, interval, "Added");
			timeIntervals.add(timeInt);
		}

		return timeIntervals;
	}
	
	Element differenceObservationDescription(Element props, ObsDescription od1, ObsDescription od2)
			throws ReflectionException {

		Element obsDescription = new Element("ObservationDescription");
		compareProperties(ObsDescription.class, obsDescription, props.getChildren(), od1, od2, "Equal");
		
		return obsDescription;
	}
	
	
	Vector<Element> differenceTemplateSignatureArrays(List<Template> templates1, List<Template> templates2, String instr, Float version)
			throws OBDifferenceConfigurationException, ReflectionException, ServiceException {
	
		Vector<Element> temSigVec = new Vector<Element>();
		
		// Templates are also paired by position, so inserting a template in the middle of the list
		// makes every later pair appear as changed.
		int minSize;
		if (templates1.size() <= templates2.size())
			minSize = templates1.size();
		else
			minSize = templates2.size();
		
		for (int i=0; i<minSize; i++) {
			Template t1 = templates1.get(i);
			Template t2 = templates2.get(i);
			TemplateSignature ts1 = instrumentService.convert(t1, instr,version);
			TemplateSignature ts2 = instrumentService.convert(t2, instr, version);
			Element tempSig = differenceTemplateSignatures("TemplateSignature", ts1, ts2, instr, version);
			temSigVec.add(tempSig);
		}
		
		for (int i=minSize; i<templates1.size(); i++) {
			TemplateSignature ts = instrumentService.convert(templates1.get(i), instr, version);
			Element tempSig = new Element("TemplateSignature");
			String name = "Name";
			String label = "Name";
			String value = ts.getTemplateName();
			// Templates without a partner only report their name; true marks them as deleted from
			// the first block and false as added in the second.
			Element templateName = addedDeletedDiffNode(name, label, value, true);
			tempSig.addContent(templateName);
			temSigVec.add(tempSig);
		}
		
		for (int i=minSize; i<templates2.size(); i++) {
			TemplateSignature ts = instrumentService.convert(templates2.get(i), instr, version);
			Element tempSig = new Element("TemplateSignature");
			String name = "Name";
			String label = "Name";
			String value = ts.getTemplateName();
			Element templateName = addedDeletedDiffNode(name, label, value, false);
			tempSig.addContent(templateName);
			temSigVec.add(tempSig);
		}
		
		return temSigVec;
	}
	

	private Element equalsChangedDiffNode(String name, String label, String value1, String value2) {
	
		Element retNode = new Element(name);
		Element labelA = new Element("Label");
		labelA.addContent(label);
		Element value1A = new Element("Value1");
		value1A.addContent(value1);
		Element value2A = new Element("Value2");
		value2A.addContent(value2);
		Element status = new Element("Status");
		
		if (value1.trim().compareTo(value2.trim()) == 0) {
			status.addContent("Equal");
		} else {
			status.addContent("Changed");
		}
				
		retNode.addContent(labelA);
		retNode.addContent(value1A);
		retNode.addContent(value2A);
		retNode.addContent(status);
		
		return retNode;
	}
	
	private Element addedDeletedDiffNode(String name, String label, String value, boolean deleted) {
		Element element = new Element(name);
		Element labelE = new Element("Label");
		labelE.addContent(label);
		
		Element value1E =new Element("Value1");
		Element value2E =new Element("Value2");
		Element statusE =new Element("Status");
		
		if (deleted) {
			value1E.addContent(value);
			value2E.addContent("");
			statusE.addContent("Deleted");
		} else {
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
	
	/**
	 * Compares Observation Blocks
	 * 
	 * @param cb1 - First Observation Block configuration
	 * @param cb2 - Second to compare the differences with cb1
	 * @return An XML string containing the differences
	 */
	public String compareObservationBlocksToXML(ObsBlock cb1, ObsBlock cb2) throws ServiceException {
		String xmlOutput = null;
		try {
			// First of all, we need to get some instrument information of OB1
			String instrument = cb1.getObsDescription().getInstrument();
			Float version = cb1.getObsDescription().getIpversion();
			Instrument instr1 = instrumentService.getInstrument(instrument, version.floatValue());
			if (instr1 == null) {
				throw new ServiceException("Instrument package not found: "+instrument+" version: "+version);				
			}
			// Now, get instrument information of OB2
			instrument = cb2.getObsDescription().getInstrument();
			version = cb2.getObsDescription().getIpversion();
			Instrument instr2 = instrumentService.getInstrument(instrument, version.floatValue());
			if (instr2 == null) {
				throw new ServiceException("Instrument package not found: "+instrument+" version: "+version);				
			}
			if (!(instr1.getInstrumentName().equals(instr2.getInstrumentName()))) {
				throw new ServiceException("Both OBs should be of the same instrument.");
			}
			// Constraint set configuration of both instruments
			InstrumentConstraintConfig [] insConfList1 = instr1.getCsConfList();
			InstrumentConstraintConfig [] insConfList2 = instr2.getCsConfList();
			// The following thing is to return an array of Strings with the property names
			String [] props1 = new String [insConfList1.length];
			String [] props2 = new String [insConfList2.length];
			for (int i=0; i<insConfList1.length; i++) {
				String propName = insConfList1[i].getName();
				props1[i] = propName;
			}
			for (int i=0; i<insConfList2.length; i++) {
				String propName = insConfList2[i].getName();
				props2[i] = propName;
			}
			Document xmlDoc = null;
			// The type of the first block alone decides between the observation layout and the
			// calibration layout.
			if (cb1.getType().equals(ObsBlock.Type.OBS_BLOK)) {
				xmlDoc = differenceObservationBlock(cb1, cb2, props1, props2);
			} else {
				xmlDoc = differenceCalibrationBlock(cb1, cb2, props1, props2);
			}
			xmlOutput = docToString(xmlDoc);
		} catch (ReflectionException e) {
			throw new ServiceException(e);
		} catch (OBDifferenceConfigurationException e) {
			throw new ServiceException(e);
		}
		return xmlOutput;
	}
	
	private String docToString(Document doc) {
		 XMLOutputter outputter = new XMLOutputter();
		 Format format  = Format.getPrettyFormat();
		 outputter.setFormat(format);
		 return outputter.outputString(doc) ;
	}
	
	Element findConfig(String name)	throws OBDifferenceConfigurationException {
		//Get the configuration for the specified name
		Element root =  configDoc.getRootElement();
		
		// Only direct children of the config root are searched, and the first child whose name
		// matches is returned.
		List<Element> elements = root.getChildren();
		for (Element node: elements) {
			
			if (node.getName().equals(name) ) {
				return node;
			}
		}
		// The exception text does not include the requested name.
		throw new OBDifferenceConfigurationException("Not configuration found for" + 
				"name object");
	}		
	
	void compareProperties(Class<?> cl, Element node,  List<?> props, Object bo1, Object bo2, String compType)
		throws ReflectionException {
		
		try {
			// Each child element of the config node names a property; a getter "get" + element
			// name must exist on cl, so a child named "Seeing" needs a public getSeeing() or a
			// ReflectionException is thrown.
			for (Object obj: props) {
				Element element = (Element) obj;
				String propertyName = element.getName();
				String label = element.getAttributeValue("label");	
				
				Method get;
				
				get = cl.getMethod("get"+propertyName);
				
				// For "Added" and "Deleted" callers pass the same object as bo1 and bo2, so both
				// reads return the same value and only one of them ends up in the output.
				Object obj1 = get.invoke(bo1);
				Object obj2 = get.invoke(bo2);
				
				// Concatenating with "" turns a null property into the text "null" instead of
				// throwing, so a null on one side compared with a real value shows as "Changed".
				String value1 = obj1 + "";
				String value2 = obj2 + "";
				
				// compType must be exactly "Equal", "Added" or "Deleted"; any other string adds
				// nothing to node and raises no error.
				if (compType.equals("Equal")) {
					Element diffNode = equalsChangedDiffNode(propertyName, label, value1, value2);
					node.addContent(diffNode);
				}
				
				if (compType.equals("Added")) {
					Element diffNode = addedDeletedDiffNode(propertyName, label, value2, false);
					node.addContent(diffNode);
				}
				
				if (compType.equals("Deleted")) {
					Element diffNode = addedDeletedDiffNode(propertyName, label, value1, true);
					node.addContent(diffNode);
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
		
	}
	
    public InstrumentService getInstrumentService() {
        return instrumentService;
    }
    public void setInstrumentService(InstrumentService instrumentService) {
        this.instrumentService = instrumentService;
    }
	public String getConfigFile() {
		return configFile;
	}
	public void setConfigFile(String configFile) {
		this.configFile = configFile;
	}
	
	
}
