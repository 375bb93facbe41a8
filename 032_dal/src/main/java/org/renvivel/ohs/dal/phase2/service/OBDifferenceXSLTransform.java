package org.renvivel.ohs.dal.phase2.service;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.jdom.Document;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

class OBDifferenceXSLTransform {

	private String stylesheetFile;

	/**
	 * Read the XML from the file sourceXML into a JDOM Document object.
	 * 
	 * @param sourceXML
	 *            the XML File
	 * 
	 * @return the JDOM Document object
	 * 
	 * @exception Exception
	 */
	public Document xmlFileToString(final String sourceXML) throws Exception {
		// create a SAXBuilder
		SAXBuilder builder = new SAXBuilder();
		// external entities are not resolved
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// get the file to parse
		File xmlCase = new File(sourceXML);
		// read and parse it
		Document doc = builder.build(xmlCase);
		return doc;
	}

	/**
	 * Output the document with the given format.
	 * 
	 * @param doc
	 *            the JDOM Document to be output
	 */
	public String docToString(final Document doc) {
		XMLOutputter outputter = new XMLOutputter();
		Format format = Format.getPrettyFormat();
		outputter.setFormat(format);
		return outputter.outputString(doc);
	}

	/**
	 * Applies the stylesheet, loaded from the classpath, to the given XML
	 * string and returns the output as a string.
	 * 
	 * @param sourceString
	 *            the XML content
	 * @return the transformed content
	 * @throws TransformerException
	 * @throws TransformerConfigurationException
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	String simpleTransformToString(final String sourceString)
			throws TransformerException, TransformerConfigurationException,
			FileNotFoundException, IOException {

		TransformerFactory tFactory = TransformerFactory.newInstance();
		ClassLoader cloader = this.getClass().getClassLoader();
		InputStream reader = cloader.getResourceAsStream(stylesheetFile);

		Transformer transformer = tFactory.newTransformer(new StreamSource(
				reader));
		// Input and output use the platform default charset. Non-ASCII content can therefore
		// change if the default is not the encoding the XML declares.
		StreamSource ss = new StreamSource(new ByteArrayInputStream(sourceString.getBytes()));
		StreamResult sr = new StreamResult(new ByteArrayOutputStream());
		transformer.transform(ss, sr);
		String ret = sr.getOutputStream().toString();
		return ret;
	}

	public String getStylesheetFile() {
		return stylesheetFile;
	}

	public void setStylesheetFile(String stylesheetFile) {
		this.stylesheetFile = stylesheetFile;
	}

}
