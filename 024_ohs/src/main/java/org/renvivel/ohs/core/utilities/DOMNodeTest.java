/*
 * Exercises DOMNode against small XML reference files. Each test parses a file with the default
 * JAXP DocumentBuilder through parse. It then wraps the root element, or in one case a comment
 * child, in a DOMNode and asserts on child count, serialized contents, text, attributes and child
 * lookups. Tests share no state: each parses its own document, so changes made in one test never
 * reach another. flatten strips layout whitespace so that serialized contents can be compared with
 * single-line expected strings.
 */
package org.renvivel.ohs.core.utilities;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import junit.framework.TestCase;
import junit.framework.TestSuite;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class DOMNodeTest extends TestCase {

    /**
     * Path to our reference xml files
     */
    private final static String path = "test/org/renvivel/ohs/core/utilities/refdata/";
    
    /**
     * DOMNodeTest constructor comment.
     * @param name java.lang.String
     */
    public DOMNodeTest(String name) {
        super(name);
    }

    /**
     * Nothing to prepare, because every test parses its own document.
     */
    public void setUp() throws Exception {

    }

    /**
     * Builds the suite containing all tests of this class.
     * @return TestSuite
     */
    public static TestSuite suite() {
    
        TestSuite suite = new TestSuite();
        suite.addTest(new TestSuite(
            DOMNodeTest.class)
        );
    
        return suite;
    }

   private Document parse(String filename) 
       throws ParserConfigurationException, SAXException, IOException {
       
       // A default factory is neither namespace aware nor validating, so element names are
       // compared exactly as written in the files.
       DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
       DocumentBuilder builder = factory.newDocumentBuilder();
       // Any read or parse error is thrown to the caller; every test turns it into a failure
       // carrying the exception message.
       Document doc = builder.parse(new File(filename));
       
       return doc;
   }
    
   // Remove tabs and turn newlines into spaces
   private String flatten(String string) {
       
       // Tabs are removed before newlines become spaces, so an indented line such as
       // "\n\t\t<tag2>" turns into " <tag2>", leaving single spaces between tokens.
       return string.
       replaceAll("\t", "").
       replaceAll("\n", " ");
       
   }
    
   /**
    * Easiest, get info from top tag
    */
    public void test000() {
		
		Document doc = null;
		try {
		    
		    doc = parse(path+"test000.xml");
		}
		catch (Exception exc) {
		    // fail throws, so the code below never runs with a null doc.
		    fail(exc.getMessage());
		}
		
		Element top = doc.getDocumentElement();
	
		assertEquals("tag1", top.getNodeName());
		assertEquals("tag1", top.getTagName());
		// "*" matches every descendant element at any depth, so 0 means the root has no nested
		// elements at all.
		assertEquals(0, top.getElementsByTagName("*").getLength());
		assertTrue(top.hasAttributes());
		assertTrue(top.hasAttribute("date"));
		assertEquals("26-Jul-2003", top.getAttribute("date"));		
	}

	public void test001() {
	    
		Document doc = null;
		try {
		    
		    doc = parse(path+"test000.xml");
		}
		catch (Exception exc) {
		    fail(exc.getMessage());
		}
		
		Element top = doc.getDocumentElement();
		
		DOMNode node = new DOMNode(top);
		
		assertEquals(0, node.getChildrenCount());
		// An empty element is expected to serialize as a start and end tag rather than a
		// self-closing tag, and its text as "" rather than null.
		assertEquals("<tag1></tag1>", node.getContents());
		assertEquals("", node.getText());
	}
	
	public void test002() {
	    
		Document doc = null;
		try {
		    
		    doc = parse(path+"test002.xml");
		}
		catch (Exception exc) {
		    fail(exc.getMessage());
		}
		
		Element top = doc.getDocumentElement();
		
		DOMNode node = new DOMNode(top);
		
		assertEquals(0, node.getChildrenCount());
		assertEquals("<tag1>abcd</tag1>", node.getContents());
		assertEquals("abcd", node.getText());
	}
	
	public void test003() {
	    
		Document doc = null;
		String expected = 
		    "<tag1> abcd <tag2>aaa</tag2> fgh </tag1>";
		try {
		    
		    doc = parse(path+"test003.xml");
		}
		catch (Exception exc) {
		    fail(exc.getMessage());
		}
		
		Element top = doc.getDocumentElement();
		
		DOMNode node = new DOMNode(top);
		
		// Only the nested tag2 element is counted, not the text runs around it.
		assertEquals(1, node.getChildrenCount());
		// Contents are flattened because serialization keeps the file's layout, while getText is
		// compared raw and so is expected to trim and join descendant text itself.
		assertEquals(expected, flatten(node.getContents()));
		assertEquals("abcd aaa fgh", node.getText());
	}
	
	public void test004() {
	    
		Document doc = null;
		String expected = 
		    "<tag1> abcd <tag2>aaa</tag2> <tag2>bbb</tag2> fgh </tag1>";
		try {
		    
		    doc = parse(path+"test004.xml");
		}
		catch (Exception exc) {
		    fail(exc.getMessage());
		}
		
		Element top = doc.getDocumentElement();
		
		DOMNode node = new DOMNode(top);
		
		assertEquals(2, node.getChildrenCount());
		// Both tag2 elements count separately, and their text is expected to join in document
		// order between the root's own text runs.
		assertEquals("abcd aaa bbb fgh", node.getText());
		assertEquals(expected, flatten(node.getContents()));
	}
	
	public void test005() {
	    
		Document doc = null;
		String expected = "REMARK";
		try {
		    
		    doc = parse(path+"test005.xml");
		}
		catch (Exception exc) {
		    fail(exc.getMessage());
		}
		
		NodeList nodeList = doc.getDocumentElement().getChildNodes();
		Node node = null;
		// Scans only the root's direct children and stops at the first comment; if there is none,
		// node ends as the last child, or null when there are no children.
		for (int i=0; i < nodeList.getLength(); i++) {
		    
		    node = nodeList.item(i);
		    if (node.getNodeType() == Node.COMMENT_NODE) break;
		}
		
		DOMNode top = new DOMNode(node);
		// Prints the wrapped node's DOM type code to stdout for inspection; 8 is
		// Node.COMMENT_NODE.
		System.out.println("*** " + top.getNode().getNodeType());
		
		// For a comment node, getText is expected to be empty and getContents to give the
		// comment's own data without its delimiters.
		assertEquals("", top.getText());
		assertEquals(expected, top.getContents());
	}

	
	public void test006() {
	    
		Document doc = null;
		
		try {
		    
		    doc = parse(path+"test006.xml");
		}
		catch (Exception exc) {
		    fail(exc.getMessage());
		}
		
		Element top = doc.getDocumentElement();
		
		DOMNode node = new DOMNode(top);
		
		assertEquals(0, node.getChildrenCount());
		assertEquals("value1", node.getAttribute("attr1"));
		assertEquals("value2", node.getAttribute("attr2"));
		// A missing attribute is expected to give "" rather than null, the same as
		// Element.getAttribute.
		assertEquals("", node.getAttribute("does-not-exist"));
	}
	/*
	 * Test method for 'org.renvivel.ohs.core.utilities.DOMNode.getChild(int)'
	 */
	public void testGetChildInt() {
	    
		Document doc = null;
		
		try {
		    
		    doc = parse(path+"test007.xml");
		}
		catch (Exception exc) {
		    fail(exc.getMessage());
		}
		
		Element top = doc.getDocumentElement();
		
		DOMNode root = new DOMNode(top);
		
		// Four element children are expected, though only the first three are checked by index
		// below.
		assertEquals(4, root.getChildrenCount());
		
		// Indices follow document order: 0 and 1 are both tag2, and 2 is tag3.
		DOMNode node = root.getChild(0);
		assertEquals("tag2", node.getName());
		assertEquals("aaa", node.getText());
		
		node = root.getChild(1);
		assertEquals("tag2", node.getName());
		assertEquals("bbb", node.getText());
		
		node = root.getChild(2);
		assertEquals("tag3", node.getName());
		assertEquals("bbb", node.getText());
	}

	/*
	 * Test method for 'org.renvivel.ohs.core.utilities.DOMNode.getChild(String)'
	 */
	public void testGetChildString() {
	    
		Document doc = null;
		
		try {
		    
		    doc = parse(path+"test007.xml");
		}
		catch (Exception exc) {
		    fail(exc.getMessage());
		}
		
		Element top = doc.getDocumentElement();
		
		DOMNode root = new DOMNode(top);
		
		assertEquals(4, root.getChildrenCount());
		
		// With two tag2 children, lookup by name is expected to return the first one, whose text
		// is "aaa", not "bbb".
		DOMNode node = root.getChild("tag2");
		assertEquals("tag2", node.getName());
		assertEquals("aaa", node.getText());
		
		node = root.getChild("tag3");
		assertEquals("tag3", node.getName());
		assertEquals("bbb", node.getText());
	}

	/*
	 * Test method for 'org.renvivel.ohs.core.utilities.DOMNode.removeChild(String)'
	 */
	public void testRemoveChild() {
	    
		Document doc = null;
		
		try {
		    
		    doc = parse(path+"test007.xml");
		}
		catch (Exception exc) {
		    fail(exc.getMessage());
		}
		
		Element top = doc.getDocumentElement();
		
		DOMNode root = new DOMNode(top);
		
		assertEquals(4, root.getChildrenCount());
		// The count drops from 4 to 3, so only one of the two tag2 children is removed per call.
		root.removeChild("tag2");
		assertEquals(3, root.getChildrenCount());
	}

	/*
	 * Test method for 'org.renvivel.ohs.core.utilities.DOMNode.setChildElementText(String, String)'
	 */
	public void testSetChildString() {
	    
		Document doc = null;
		
		try {
		    
		    doc = parse(path+"test007.xml");
		}
		catch (Exception exc) {
		    fail(exc.getMessage());
		}
		
		Element top = doc.getDocumentElement();
		
		DOMNode root = new DOMNode(top);
		
		assertEquals(4, root.getChildrenCount());
		
		DOMNode node = root.getChild("tag2");
		assertEquals("tag2", node.getName());
		assertEquals("aaa", node.getText());
		
		root.setChildElementText("tag2", "ccc");
		// The DOMNode fetched before the update sees "ccc", so setChildElementText is expected to
		// write into the same DOM element the wrapper holds.
		assertEquals("ccc", node.getText());
	}

	/*
	 * Test method for 'org.renvivel.ohs.core.utilities.DOMNode.getChildElement(String)'
	 */
	public void testGetChildElem() {
	    
		Document doc = null;
		
		try {
		    
		    doc = parse(path+"test007.xml");
		}
		catch (Exception exc) {
		    fail(exc.getMessage());
		}
		
		Element top = doc.getDocumentElement();
		
		DOMNode root = new DOMNode(top);
		// getChildElement returns the raw DOM Element, and getChildElementText reads the text of
		// that same child.
		assertEquals("tag4", root.getChildElement("tag4").getTagName());
		assertEquals("ccc", root.getChildElementText("tag4"));
	}

	public void testGetChildren() {
	    
		Document doc = null;
		
		try {
		    
		    doc = parse(path+"test007.xml");
		}
		catch (Exception exc) {
		    fail(exc.getMessage());
		}
		
		Element top = doc.getDocumentElement();
		
		DOMNode root = new DOMNode(top);

		// getChild wraps tag4, and getChildrenElements then collects every tag5 child of it into
		// an array.
		DOMNode[] children = root.getChild("tag4").getChildrenElements("tag5");
		
		assertEquals(2, children.length);
	}

}
