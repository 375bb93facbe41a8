package org.renvivel.ohs.dal.phase2.service;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.Convert;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.domain.phase2.Concatenation;
import org.renvivel.ohs.domain.phase2.Group;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.ObsBlockNode;
import org.renvivel.ohs.domain.phase2.SchedEdge;
import org.renvivel.ohs.domain.phase2.SchedNode;
import org.renvivel.ohs.domain.phase2.Template;
import org.renvivel.ohs.domain.phase2.TemplateParameter;
import org.renvivel.ohs.domain.phase2.TimeLink;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.xml.sax.SAXException;

/**
 * This class allows the import of an SAD file, an xml file describing a survey
 * with its areas and tiles. Each tile is mapped to a new scheduling structure,
 * i.e. a SchedNode (or derivative) cloned from a given node, whose names are extended
 * with the survey, area and tile identifiers defined in the SAD file. ObsBlocks relative
 * to each sched node are cloned as well.
 * For each tile the target coordinates and some template parameters (pattern,
 * reference stars, angle) of the OBs are also read from the SAD file.
 */
class SADImport {
	
   /**
    * These names are filled only by initConfig, so they stay null until it runs; being static,
    * every instance shares the values last loaded.
    */
   static String SURVEY_ID_ATTR;
   static String AREAD_ID_ATTR;
   static String TILE_ELEMENT;
   static String TILE_ID_ATTR;
   static String TILE_PRIORITY_ATTR;
   static String TILE_RA_ATTR;
   static String TILE_DEC_ATTR;
   static String TILE_ANGLE_ATTR; 
   static String PAWPRINT_REFSTARS_ELEMENT;
   static String TILE_PAWPRINT_ELEMENT;
   static String TILE_PATTERN_ELEMENT;
   static String REFSTARS_TEMPLATE_PARAMETER;
   static String PATTERN_TEMPLATE_PARAMETER;
   static String ANGLE_TEMPLATE_PARAMETER;
   
   private static Logger stdlog = Logger.getLogger(SADImport.class);
   
   private Phase2Service phase2Service;
   private ObsBlockService obsBlockService;
   private SADImportConfig sadConfig;
   private String schemaFilePath;
   private String confFilePath;
   
   /**
    * Must run after setSadConfig and before any parsing, since every lookup below reads these
    * fields; a missing key surfaces as IllegalStateException from SADImportConfig.
    */
   public void initConfig() {
	   SURVEY_ID_ATTR = sadConfig.getString("XML.SURVEY_ID_ATTR");
	   AREAD_ID_ATTR = sadConfig.getString("XML.AREAD_ID_ATTR");
	   TILE_ELEMENT = sadConfig.getString("XML.TILE_ELEMENT");
	   TILE_ID_ATTR = sadConfig.getString("XML.TILE_ID_ATTR");
	   TILE_PRIORITY_ATTR = sadConfig.getString("XML.TILE_PRIORITY_ATTR");
	   TILE_RA_ATTR = sadConfig.getString("XML.TILE_RA_ATTR");
	   TILE_DEC_ATTR = sadConfig.getString("XML.TILE_DEC_ATTR");
	   TILE_ANGLE_ATTR = sadConfig.getString("XML.TILE_ANGLE_ATTR");
	   PAWPRINT_REFSTARS_ELEMENT = sadConfig.getString("XML.REFSTARS_ELEMENT");
	   TILE_PAWPRINT_ELEMENT = sadConfig.getString("XML.PAWPRINT_ELEMENT");
	   TILE_PATTERN_ELEMENT = sadConfig.getString("XML.PATTERN_ELEMENT");
	   REFSTARS_TEMPLATE_PARAMETER = sadConfig.getString("TEMPLATE.PARAMNAME.REFSTARS");
	   PATTERN_TEMPLATE_PARAMETER = sadConfig.getString("TEMPLATE.PARAMNAME.PATTERN");
	   ANGLE_TEMPLATE_PARAMETER = sadConfig.getString("TEMPLATE.PARAMNAME.ANGLE");
   }

    public String getConfFilePath() {
    	return this.confFilePath;
    }
	
	List<Element> getSADAreaTiles(Element area) throws ServiceException {
		// unchecked warning can be safely suppressed
		@SuppressWarnings("unchecked")
		List<Element> tiles = area.getChildren();
		return tiles;
	}
	
	/**
	 * Returns the direct children of the root element, each treated as an area; any parse or read
	 * failure is logged and rethrown as ServiceException.
	 */
	List<Element> getSurveyAreasFromSADFile(File sadFilePath) throws ServiceException { 
		 SAXBuilder builder = new SAXBuilder();
		 // do not resolve external entities
		 builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		 builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		 try {
			 Document doc = builder.build(sadFilePath);
			 Element root = doc.getRootElement();
			 // unchecked warning can be safely suppressed
			 @SuppressWarnings("unchecked")
			 List<Element> areas = root.getChildren();
			 return areas;
		 } catch (JDOMException e) {
			 stdlog.error(e);
			 throw new ServiceException(e);
		 } catch (IOException e) {
			 stdlog.error(e);
			 throw new ServiceException(e);
		 }
	}
	
    /**
     * Reads the survey identifier from the root element; returns null when the attribute is absent
     * or SURVEY_ID_ATTR has not been loaded yet.
     */
    public String getSurveyName(File sadFile) throws ServiceException {
        SAXBuilder builder = new SAXBuilder();
        // do not resolve external entities
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        try {
           Document doc = builder.build(sadFile);
           Element survey = doc.getRootElement();
           String surveyName = survey.getAttributeValue(SURVEY_ID_ATTR);
           return surveyName;
        } catch (JDOMException e) {
            stdlog.error(e);
            throw new ServiceException(e);
        } catch (IOException e) {
            stdlog.error(e);
            throw new ServiceException(e);
        }
    }
	
	/**
	 * Method to validate the input SAD file.
	 * @param sadFilePath
	 * @return null if the file is valid, otherwise the validation error message
	 */
	String validateSADFile(File sadFilePath) throws ServiceException {
		if (sadFilePath == null) 
			throw new IllegalArgumentException("Argument 'sadFilePath' is null");
		try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            // do not resolve external entities
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder parser = dbf.newDocumentBuilder();
            // The document is parsed before the schema is loaded, so malformed XML is reported as
            // a validation message rather than as a schema problem.
            org.w3c.dom.Document document = parser.parse(sadFilePath);
            SchemaFactory factory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
            ClassLoader cloader = this.getClass().getClassLoader();
            // The schema path is resolved on the classpath, not the file system; an unknown path
            // gives a null stream.
            InputStream reader = cloader.getResourceAsStream(this.schemaFilePath);
            Source schemaFile = new StreamSource(reader);
            Schema schema = factory.newSchema(schemaFile);
            Validator validator = schema.newValidator();
            validator.validate(new DOMSource(document));
		} catch (ParserConfigurationException e) {
			stdlog.error(e);
			throw new ServiceException(e);
		} catch (SAXException e) {
			stdlog.error(e);
			return new String("Invalid XML format. : " + e.getMessage());
		} catch (IOException e) {
			stdlog.error(e);
			throw new ServiceException(e);
		}
		return null;
	}
	
	/***
	 * This method extends the tile definition with a new sched edge that maps the tile
	 * to the p2pp scheduling structure representation.
	 * It also add properties from the sad file and records to the new node.
	 * The parent node represents the area node to which the tile is attached.
	 * @param node
	 * @param parent
	 * @return
	 */
	SchedEdge mapSADTileToNewSchedNode(String surveyName, Element area, Element tile, SchedNode node, SchedNode parent) throws ServiceException {
		String areaId = area.getAttributeValue(SADImport.AREAD_ID_ATTR);
		SchedNode newSchedNode;
		if (node instanceof ObsBlockNode) {
			// need to clone and save the OB (attached to the Node),
			// together with its content
			ObsBlockNode obNode = (ObsBlockNode) node;
			// An ObsBlockNode carries only the OB id, so the OB is loaded and cloned with it to
			// keep node and OB paired.
			ObsBlock ob = phase2Service.findObsBlock(obNode.getObId());
			newSchedNode = phase2Service.cloneAndSave(obNode, ob);
		} else {
			// need to recursively clone and save the Node structure
			newSchedNode = phase2Service.recursiveCloneAndSave(node);
		}
 		// build edge
		int childCount = phase2Service.findChildren(parent).size(); 
 		SchedEdge newSchedEdge = phase2Service.addChild(newSchedNode, parent, childCount);
 		//assign properties to new sched node
 		//     0. ABSOLUTE POSITION
 		//     1. SURVEY NAME
 		//     2. AREA ID
 		//     3. TILE/POINTING ID
 		if (newSchedNode instanceof ObsBlockNode) {
 			// Properties are assigned after the edge exists so the clone is already attached to
 			// the area node when renamed and saved.
 			assignTilePropertiesObsBlock(surveyName, areaId, tile, (ObsBlockNode) newSchedNode);
 		} else {
 			assignTilePropertiesSchedNode(surveyName, areaId, tile, newSchedNode);
 		}
 		//return new edge
 		return newSchedEdge;
	}
	
	/***
	 * Update name of group, timelink or conc. Recursively update name of OBs in the node structure.
	 * @param newNode
	 * @throws ServiceException
	 */
	void assignTilePropertiesSchedNode(String surveyName, String areaId, Element tile, SchedNode newNode) throws ServiceException {
		try {
			String tileID = tile.getAttributeValue(TILE_ID_ATTR);
			String priority = tile.getAttributeValue(TILE_PRIORITY_ATTR);
			if (newNode instanceof Group) {
				Group group =(Group) newNode;
				String groupName = group.getName();
		 		// Names grow as name_survey_area_tile, e.g. "G1" in survey S, area A2, tile 7
		 		// becomes "G1_S_A2_7".
		 		group.setName(groupName + "_" + surveyName + "_" + areaId + "_" + tileID);
		 		// Only groups take the tile priority; a missing or non-numeric priority raises
		 		// NumberFormatException, rethrown below as ServiceException.
		 		group.setUserPriority(new Integer(priority));
			} else if (newNode instanceof TimeLink) {
				TimeLink timeLink = (TimeLink) newNode;
				String timeLinkName = timeLink.getName();
				timeLink.setName(timeLinkName + "_" + surveyName + "_" + areaId + "_" + tileID); 
			} else if (newNode instanceof Concatenation) {
				Concatenation concatenation = (Concatenation) newNode;
				String concatenationName = concatenation.getName();
				concatenation.setName(concatenationName + "_" + surveyName + "_" + areaId + "_" + tileID);
			} else {
				// Only Group, TimeLink and Concatenation are accepted as container nodes; anything
				// else stops the import.
				throw new IllegalArgumentException("Unexpected type for 'newNode' parameter:" + newNode.getClass().getName());
			}
		} catch (NumberFormatException e) {
			throw new ServiceException(e);
		}
		// now iterate over the children tree structure
		List<SchedEdge> children = phase2Service.findChildren(newNode);
		for (SchedEdge edge : children) {
			SchedNode child = edge.getSchedNode();
			if (child instanceof ObsBlockNode) {
				assignTilePropertiesObsBlock(surveyName, areaId, tile, (ObsBlockNode) child);
			} else {
				assignTilePropertiesSchedNode(surveyName, areaId, tile, child);
			}
		}
		// finally update saved node
		phase2Service.saveOrUpdateNode(newNode);
	}
	
	/**
	 * Update name of OB, target coordinates and template parameters.
	 * @param newNode
	 * @throws ServiceException
	 */
	void assignTilePropertiesObsBlock(String surveyName, String areaId, Element tile, ObsBlockNode newNode) throws ServiceException { 
		try {
			ObsBlock ob = obsBlockService.findById(newNode.getObId());
			String tileID = tile.getAttributeValue(TILE_ID_ATTR);
			ob.setItemName(ob.getItemName() + "_" + surveyName + "_" + areaId + "_" + tileID);
			String ra = tile.getAttributeValue(TILE_RA_ATTR);
			String dec = tile.getAttributeValue(TILE_DEC_ATTR);
			// Coordinates are converted to milliarcseconds; a malformed value surfaces as
			// NumberFormatException, wrapped below.
			int raMilliarcSec = Convert.HHMMSSToMilliarcsec(ra);
			ob.getTargetPackage().setRa(raMilliarcSec);
			int decMilliarcSec = Convert.DDMMSSToMilliarcsec(dec);
			ob.getTargetPackage().setDec(decMilliarcSec);
			// A tile without the pattern element gives null here and fails on getValue.
			Element patternEl = tile.getChild(SADImport.TILE_PATTERN_ELEMENT);
			String pattern = patternEl.getValue();
			@SuppressWarnings("all")
			List<Template> tempList = ob.getObsDescription().getTemplateSignatures();
			List<Element> pawprints = tile.getChildren(SADImport.TILE_PAWPRINT_ELEMENT);
			String angle = tile.getAttributeValue(TILE_ANGLE_ATTR);
			// The pawprint count is passed but not used by assignPattern.
			assignPattern(pawprints.size(), pattern, tempList);
			assignRefstars(pawprints, tempList);
			assignAngle(angle, tempList);
			// The OB is saved before its node so the node refers to the updated OB.
			phase2Service.saveOrUpdate(ob);
			phase2Service.saveOrUpdateNode(newNode);
		} catch (NumberFormatException e) {
			throw new ServiceException(e);
		}
	}

	private void assignAngle(String angle, List<Template> tempList) {
		assignValue(angle, tempList, SADImport.ANGLE_TEMPLATE_PARAMETER);		
	}

	private void assignRefstars(List<Element> pawprints, List<Template> tempList) throws ServiceException {
		String refstarsTemplateParam = String.valueOf(SADImport.REFSTARS_TEMPLATE_PARAMETER);
		for (int i=0; i<pawprints.size(); i++) {
			Element pawprint = pawprints.get(i);
			Element refstarsEl = pawprint.getChild(SADImport.PAWPRINT_REFSTARS_ELEMENT);
			String refstars = refstarsEl.getValue();
			// '?' in the parameter name is replaced by the pawprint number
			String refstarsParamI = refstarsTemplateParam.replace('?', new Integer(i+1).toString().charAt(0));
			assignValue(refstars, tempList, refstarsParamI);
		}
	}

	private void assignPattern(Integer numPawPrints, String pattern, List<Template> tempList) {
		assignValue(pattern, tempList, SADImport.PATTERN_TEMPLATE_PARAMETER);
	}
	
	/**
	 * Sets the value on every parameter with a matching name across all templates; a name that
	 * matches nothing leaves the OB unchanged without error.
	 */
	private void assignValue(String value, List<Template> tempList, String templateParam) {
		for (Template template : tempList) {
			Collection<TemplateParameter> params = template.getParameters();
			for (TemplateParameter parameter : params) {
				if (parameter.getItemName().equals(templateParam)) {
					parameter.setValue(value);
				}
			}
    	} 		
	}
	
	public void setSchemaFilePath(String schemaFilePath) {
		this.schemaFilePath = schemaFilePath;
	}

	public void setObsBlockService(ObsBlockService obsBlockService) {
		this.obsBlockService = obsBlockService;
	}

	public void setPhase2Service(Phase2Service phase2Service) {
		this.phase2Service = phase2Service;
	}

	public void setSadConfig(SADImportConfig sadConfig) {
		this.sadConfig = sadConfig;
	}
	
}
