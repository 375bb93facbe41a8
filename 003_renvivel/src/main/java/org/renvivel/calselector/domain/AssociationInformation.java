/*
 * Holds one association as a tree: main files mapped from dp_id to association type, a complete
 * flag, messages, and nested associations of the same shape. fromXML and toXML give the stored
 * form and recurse through fromNode and appendToXMLTree, one call per nested association. JSON and
 * plain text remain as deprecated forms, and fromString and toString(format) dispatch among them.
 * equals and hashCode cover all four fields, so instances group equal associations as map keys, as
 * long as they are not changed while used as keys.
 */
package org.renvivel.calselector.domain;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSOutput;
import org.w3c.dom.ls.LSSerializer;
import org.xml.sax.SAXException;

/**
 * Association information of one Science observation
 * 
 * 
 */
public class AssociationInformation {

	/**
	 * Sorted by dp_id, so XML, text and equality see files in a stable order; each value is that
	 * file's association type.
	 */
	private SortedMap<String, String> inputFiles = new TreeMap<String, String>();
	/**
	 * New instances count as complete until a parser or caller sets otherwise.
	 */
	private boolean complete = true;
	private List<String> messages = new ArrayList<String>();
	private List<AssociationInformation> associations = new ArrayList<AssociationInformation>();

	// Keywords for XML and JSON file formats.
	private static final String ASSOCIATION_INFORMATION_KW = "association";
	private static final String INPUT_FILES_KW = "mainFiles";
	private static final String MESSAGES_KW = "messages";
	private static final String MESSAGE_KW = "message";
	private static final String FILE_KW = "file";
	private static final String COMPLETE_KW = "complete";
	private static final String ASSOCIATED_FILES_KW = "associatedFiles";
	private static final String NAME_KW = "name";
	private static final String TYPE_KW = "type";
	private static final String TEXT_KW = "text";

	/**
	 * Generate Association information from the given JSON string.
	 * 
	 * @param content
	 *            Association information in JSON format
	 * @return Generated instance of {@link AssociationInformation}
	 * @throws JSONException
	 *             if parsing of string fails
	 */
	@Deprecated
	public static AssociationInformation fromJSON(String content) throws JSONException {
		JSONObject json = new JSONObject(content);
		AssociationInformation info = new AssociationInformation();
		// A missing mainFiles key makes get throw JSONException.
		JSONObject obj = (JSONObject) json.get(AssociationInformation.INPUT_FILES_KW);
		SortedMap<String, String> rawFiles = new TreeMap<String, String>();
		// Iterating the keys handles an empty mainFiles object as well.
		for (Iterator<?> it = obj.keys(); it.hasNext();) {
			String key = (String) it.next();
			rawFiles.put(key, obj.getString(key));
		}
		info.setInputFiles(rawFiles);
		// getBoolean throws JSONException when complete is absent.
		info.setComplete(json.getBoolean(AssociationInformation.COMPLETE_KW));
		JSONArray array = (JSONArray) json.get(MESSAGES_KW);
		List<String> messages = new ArrayList<String>();
		for (int i = 0; i < array.length(); i++) {
			messages.add(array.getString(i));
		}
		info.setMessages(messages);
		array = (JSONArray) json.get(AssociationInformation.ASSOCIATED_FILES_KW);
		List<AssociationInformation> assocInfo = new ArrayList<AssociationInformation>();
		for (int i = 0; i < array.length(); i++) {
			// Nested entries are read as objects, as toJSON writes them.
			assocInfo.add(AssociationInformation.fromJSON(array.getJSONObject(i).toString()));
		}
		info.setAssociations(assocInfo);
		return info;
	}

	/**
	 * Generate JSON representation of this instance.
	 * 
	 * @return Generated JSONObject
	 * @throws JSONException
	 *             if error occurs during parsing
	 */
	@Deprecated
	public JSONObject toJSON() throws JSONException {
		JSONObject json = new JSONObject();
		json.put(AssociationInformation.INPUT_FILES_KW, this.getInputFiles());
		json.put(AssociationInformation.COMPLETE_KW, this.isComplete());
		json.put(AssociationInformation.MESSAGES_KW, this.getMessages());
		JSONArray vCals = new JSONArray();
		for (AssociationInformation info : this.getAssociations()) {
			// Nested associations are serialized by recursion into one array.
			vCals.put(info.toJSON());
		}
		json.put(AssociationInformation.ASSOCIATED_FILES_KW, vCals);
		return json;
	}

	/**
	 * @param content
	 *            XML to be parsed
	 * @return Tree structure
	 * @throws SAXException
	 *             if parsing error occurs
	 * @throws IOException
	 *             parsing error
	 * @throws ParserConfigurationException
	 *             error configuring XML parser
	 */
	public static AssociationInformation fromXML(String content) throws SAXException, IOException,
			ParserConfigurationException {
		DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		// Reject DOCTYPE declarations to prevent external entity resolution
		docFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		docFactory.setExpandEntityReferences(false);
		DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
		Document doc = docBuilder.parse(new ByteArrayInputStream(content.getBytes()));
		// With DOCTYPE rejected and the XML declaration not being a node, the first child is taken
		// as the association element, which fromNode casts to Element.
		Node assocInfo = doc.getFirstChild();
		return AssociationInformation.fromNode(assocInfo);
	}

	private static AssociationInformation fromNode(Node root) throws SAXException {
		AssociationInformation info = new AssociationInformation();
		// Only the exact attribute text "true" sets complete; a missing attribute reads as "" and
		// gives false.
		boolean complete = ((Element) root).getAttribute(COMPLETE_KW).equals(Boolean.toString(true));
		info.setComplete(complete);
		// The association holds one type, and every main file read below is given it.
		String assocType = ((Element) root).getAttribute(TYPE_KW);
		SortedMap<String, String> rawFiles = new TreeMap<String, String>();
		List<String> messages = new ArrayList<String>();
		List<AssociationInformation> associationsInfo = new ArrayList<AssociationInformation>();
		NodeList children = root.getChildNodes();
		// Whitespace text nodes and unknown elements match none of the names and are ignored.
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
			String name = node.getNodeName();
			if (name.equals(AssociationInformation.INPUT_FILES_KW)) {
				NodeList files = node.getChildNodes();
				for (int j = 0; j < files.getLength(); j++) {
					Node fileNode = files.item(j);
					if (fileNode.getNodeName().equals(AssociationInformation.FILE_KW)) {
						Element elem = (Element) fileNode;
						// Keyed by file name, so a repeated name keeps a single entry.
						rawFiles.put(elem.getAttribute(NAME_KW), assocType);
					}
				}
			} else if (name.equals(MESSAGES_KW)) {
				NodeList files = node.getChildNodes();
				for (int j = 0; j < files.getLength(); j++) {
					Node fileNode = files.item(j);
					if (fileNode.getNodeName().equals(MESSAGE_KW)) {
						Element elem = (Element) fileNode;
						messages.add(elem.getAttribute(TEXT_KW));
					}
				}
			} else if (name.equals(AssociationInformation.ASSOCIATED_FILES_KW)) {
				NodeList associations = node.getChildNodes();
				for (int j = 0; j < associations.getLength(); j++) {
					Node asso = associations.item(j);
					String nodeName = asso.getNodeName();
					if (nodeName.equals(AssociationInformation.ASSOCIATION_INFORMATION_KW)) {
						// Nested association elements are parsed with the same rules.
						associationsInfo.add(fromNode(asso));
					}
				}
			}
		}
		info.setInputFiles(rawFiles);
		info.setMessages(messages);
		info.setAssociations(associationsInfo);
		return info;
	}

	/**
	 * Generate XML representation of this instance.
	 * 
	 * @return XML string
	 * @throws ParserConfigurationException
	 *             error configuring XML parser
	 */
	public String toXML() throws ParserConfigurationException {
		DocumentBuilderFactory dbfac = DocumentBuilderFactory.newInstance();
		DocumentBuilder docBuilder = dbfac.newDocumentBuilder();
		Document doc = docBuilder.newDocument();
		// A null root tells appendToXMLTree to create the document element itself.
		appendToXMLTree(doc, null);

		// Generate
		DOMImplementationLS domImpl = (DOMImplementationLS) doc.getImplementation().getFeature("LS", "3.0");
		OutputStream os = new ByteArrayOutputStream();
		LSOutput lso = domImpl.createLSOutput();
		lso.setEncoding("UTF-8");
		lso.setByteStream(os);
		LSSerializer lss = domImpl.createLSSerializer();
		lss.getDomConfig().setParameter("format-pretty-print", Boolean.TRUE);
		lss.write(doc, lso);
		return os.toString();
	}

	private Element appendToXMLTree(Document doc, Element root) {
		Element assocInfo;
		// At top level the association element becomes the document element; in nested calls it is
		// appended under the given associatedFiles element.
		if (root == null) {
			root = doc.createElement(ASSOCIATION_INFORMATION_KW);
			doc.appendChild(root);
			assocInfo = root;
		} else {
			assocInfo = doc.createElement(ASSOCIATION_INFORMATION_KW);
			root.appendChild(assocInfo);
		}
		assocInfo.setAttribute(COMPLETE_KW, isComplete().toString());

		// Add the association type
		Iterator<String> it = getInputFiles().values().iterator();
		if (it.hasNext()) {
			assocInfo.setAttribute(TYPE_KW, it.next());
		}

		// The three containers are written even when empty, in the order mainFiles, messages,
		// associatedFiles.
		Element list = doc.createElement(INPUT_FILES_KW);
		assocInfo.appendChild(list);
		for (String dpId : getInputFiles().keySet()) {
			Element child = doc.createElement(FILE_KW);
			child.setAttribute(NAME_KW, dpId);
			list.appendChild(child);
		}
		Element list1 = doc.createElement(MESSAGES_KW);
		assocInfo.appendChild(list1);
		for (String msg : getMessages()) {
			Element child = doc.createElement(MESSAGE_KW);
			child.setAttribute(TEXT_KW, msg);
			list1.appendChild(child);
		}
		Element associations = doc.createElement(ASSOCIATED_FILES_KW);
		assocInfo.appendChild(associations);
		for (AssociationInformation info : this.getAssociations()) {
			info.appendToXMLTree(doc, associations);
		}
		// Returns the document element at top level and the passed parent in nested calls.
		return root;
	}

	public SortedMap<String, String> getInputFiles() {
		return inputFiles;
	}

	public void setInputFiles(SortedMap<String, String> inputFiles) {
		this.inputFiles = inputFiles;
	}

	/**
	 * Returns the primitive field boxed; setComplete unboxes its argument, so passing null throws
	 * NullPointerException.
	 */
	public Boolean isComplete() {
		return complete;
	}

	public void setComplete(Boolean complete) {
		this.complete = complete;
	}

	public List<String> getMessages() {
		return messages;
	}

	public void setMessages(List<String> messages) {
		this.messages = messages;
	}

	public List<AssociationInformation> getAssociations() {
		return associations;
	}

	public void setAssociations(List<AssociationInformation> associations) {
		this.associations = associations;
	}

	/**
	 * Instantiate AssociationInformation from string in the given format.
	 * 
	 * @param content
	 *            string with markup format
	 * @param format
	 *            format of the input file
	 * @return Associations instance corresponding to the given format
	 * @throws SAXException
	 *             Error parsing information
	 * @throws IOException
	 *             Input string does not match required format
	 * @throws ParserConfigurationException
	 *             Error configuring XML parser
	 * @throws JSONException
	 *             Error parsing JSON information.
	 */
	public static AssociationInformation fromString(String content, AssociationFormat format)
			throws SAXException, IOException, ParserConfigurationException, JSONException {
		AssociationInformation info;
		// TXT has no parser; it and any other value, null included, raise
		// IllegalArgumentException.
		if (format == AssociationFormat.XML) {
			info = AssociationInformation.fromXML(content);
		} else if (format == AssociationFormat.JSON) {
			info = AssociationInformation.fromJSON(content);
		} else if (format == AssociationFormat.TXT)
			throw new IllegalArgumentException("Invalid mode: " + format);
		else {
			throw new IllegalArgumentException("Invalid mode: " + format);
		}
		return info;
	}

	@Override
	public String toString() {
		try {
			return this.toXML();
		} catch (ParserConfigurationException e) {
			throw new RuntimeException(e);
		}
	}

	@Deprecated
	public String toString(AssociationFormat format) throws ParserConfigurationException, JSONException {
		if (format == AssociationFormat.XML) {
			return this.toXML();
		} else if (format == AssociationFormat.JSON) {
			// JSON output is indented two spaces per level.
			return this.toJSON().toString(2);
		} else if (format == AssociationFormat.TXT) {
			return this.toText();
		}
		throw new IllegalArgumentException("Invalid mode: " + format);
	}

	@Deprecated
	public String toText() {
		StringBuffer retVal = new StringBuffer();
		retVal.append("Association is ");
		// An incomplete association gets the header "Association is not complete", then a line of
		// dashes.
		retVal.append(this.isComplete() ? "" : "not ");
		retVal.append("complete\n");
		retVal.append("-------------------------------------------------");
		retVal.append(this.toText(""));
		return retVal.toString();
	}

	public String toText(String prefix) {
		// Each main file becomes prefix, dp_id, tab and type; nested associations get two more
		// spaces of prefix, and messages follow with no prefix. E.g. prefix "" with file A of type
		// T yields "\nA\tT\n".
		StringBuffer retVal = new StringBuffer("\n");
		for (String f : inputFiles.keySet()) {
			retVal.append(prefix + f + "\t" + inputFiles.get(f) + "\n");
		}
		for (AssociationInformation info : associations) {
			retVal.append(info.toText(prefix + "  "));
		}
		for (String msg : messages) {
			retVal.append(msg + "\n");
		}
		return retVal.toString();
	}

	/**
	 * Return maps of files included in the association.
	 * 
	 * @return Associated files
	 */
	public SortedMap<String, String> getAllFiles() {
		// Copies this level's files, then merges each nested level in list order, so for a dp_id
		// found more than once the last merged value wins over this level's.
		SortedMap<String, String> retVal = new TreeMap<String, String>(this.getInputFiles());
		for (AssociationInformation info : this.getAssociations()) {
			retVal.putAll(info.getAllFiles());
		}
		return retVal;
	}

	@Override
	public int hashCode() {
		// Uses the same fields as equals, so equal instances hash alike; 1231 and 1237 are the
		// values Boolean.hashCode uses. The hash changes whenever a field is changed.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((associations == null) ? 0 : associations.hashCode());
		result = prime * result + (complete ? 1231 : 1237);
		result = prime * result + ((inputFiles == null) ? 0 : inputFiles.hashCode());
		result = prime * result + ((messages == null) ? 0 : messages.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		AssociationInformation other = (AssociationInformation) obj;
		// List and map equality compare element by element, so nested associations are compared by
		// this same method.
		if (associations == null) {
			if (other.associations != null)
				return false;
		} else if (!associations.equals(other.associations))
			return false;
		if (complete != other.complete)
			return false;
		if (inputFiles == null) {
			if (other.inputFiles != null)
				return false;
		} else if (!inputFiles.equals(other.inputFiles))
			return false;
		if (messages == null) {
			if (other.messages != null)
				return false;
		} else if (!messages.equals(other.messages))
			return false;
		return true;
	}

	/**
	 * Add message to this Association information.
	 * 
	 * @param message
	 *            String to be added
	 */
	public void addMessage(String message) {
		// Appends to the current list, which is whatever list setMessages last stored.
		this.getMessages().add(message);
	}

}
