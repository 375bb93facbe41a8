/*
 * Wraps a DOM Node and reads it through its direct child elements, filtered by tag name. Every
 * child lookup goes through childElements, which walks the child nodes afresh on each call, so
 * results follow the current tree and no state is kept besides the wrapped node. getText reads the
 * text flattened with white space collapsed, while getContents writes the node back as bare tags
 * and text. Setters and removeChild act only on the first matching child and do nothing when there
 * is none.
 */
package org.renvivel.ohs.core.utilities;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A node of a DOM tree (an element, a document or a comment) seen by its
 * child elements, its text and its contents.
 */
public class DOMNode {

    /**
     * The wrapped node; changes are made to it in place, so they show in the document that owns
     * it.
     */
    private Node node_;

    public DOMNode(Node node) {
        node_ = node;
    }

    public Node getNode() {
        return node_;
    }

    /** Returns the name of the node (the tag of an element). */
    public String getName() {
        return node_.getNodeName();
    }

    /** Returns the child elements of the node, in document order. */
    private List<Element> childElements(String name) {
        List<Element> result = new ArrayList<Element>();
        NodeList children = node_.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE
                    && (name == null || name.equals(child.getNodeName()))) {
                result.add((Element) child);
            }
        }
        return result;
    }

    /** Returns the number of child elements. */
    public int getChildrenCount() {
        // The full list is built on each call, so a loop of getChild(i) up to this count walks the
        // children once per index.
        return childElements(null).size();
    }

    /** Returns the index-th child element. */
    public DOMNode getChild(int index) {
        // index counts child elements only; an index out of range throws IndexOutOfBoundsException
        // from the list.
        return new DOMNode(childElements(null).get(index));
    }

    /** Returns the first child element named name, null if there is none. */
    public DOMNode getChild(String name) {
        Element child = getChildElement(name);
        return (child == null) ? null : new DOMNode(child);
    }

    /** Returns the child elements named name. */
    public DOMNode[] getChildren(String name) {
        List<Element> children = childElements(name);
        DOMNode[] result = new DOMNode[children.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = new DOMNode(children.get(i));
        }
        return result;
    }

    /** Returns the child elements named name. */
    public DOMNode[] getChildrenElements(String name) {
        return getChildren(name);
    }

    /** Returns the first child element named name, null if there is none. */
    public Element getChildElement(String name) {
        List<Element> children = childElements(name);
        return children.isEmpty() ? null : children.get(0);
    }

    /** Returns the text of the first child element named name, "" if there is none. */
    public String getChildElementText(String name) {
        DOMNode child = getChild(name);
        return (child == null) ? "" : child.getText();
    }

    /**
     * Returns the text of the first child element named name.
     *
     * @throws ObjectIOException if there is no such element or its text is empty
     */
    public String getChildElementNotEmptyText(String name) throws ObjectIOException {
        String text = getChildElementText(name);
        // A missing element and one whose collapsed text is empty both throw; white space alone
        // counts as empty, since getText trims it.
        if (text.length() == 0) {
            throw new ObjectIOException("Missing value of <" + name + "> in <" + getName() + ">");
        }
        return text;
    }

    /** Replaces the text of the first child element named name. */
    public void setChildElementText(String name, String text) {
        Element child = getChildElement(name);
        if (child != null) {
            // setTextContent replaces all children of the element, nested elements included, with
            // a single text node.
            child.setTextContent(text);
        }
    }

    /** Removes the first child element named name. */
    public void removeChild(String name) {
        Element child = getChildElement(name);
        if (child != null) {
            // Only a direct child is removed, and only the first of several with that name.
            node_.removeChild(child);
        }
    }

    /** Returns the value of the attribute name of an element, "" if it has none. */
    public String getAttribute(String name) {
        if (node_.getNodeType() != Node.ELEMENT_NODE) {
            return "";
        }
        // For an element, DOM's getAttribute itself gives an empty string when the attribute is
        // absent.
        return ((Element) node_).getAttribute(name);
    }

    /**
     * Returns the text of the node and all its elements, each run of white
     * space as one blank, without leading and trailing blanks; "" for a
     * comment.
     */
    public String getText() {
        if (node_.getNodeType() == Node.COMMENT_NODE) {
            return "";
        }
        // A document's own text content is null in DOM, so the text is read from its root element
        // instead.
        Node root = (node_.getNodeType() == Node.DOCUMENT_NODE)
            ? ((Document) node_).getDocumentElement() : node_;
        String text = root.getTextContent();
        // Trimming comes first, then each run of white space becomes one blank: "  a\n\t b "
        // becomes "a b".
        return (text == null) ? "" : text.trim().replaceAll("\\s+", " ");
    }

    /**
     * Returns the node written as XML: its elements as tags (without
     * attributes) around their contents, its text as is; a comment gives
     * its own text.
     */
    public String getContents() {
        StringBuffer buffer = new StringBuffer();
        write(node_, buffer);
        return buffer.toString();
    }

    /**
     * Attributes are dropped and text, CDATA and comment values are appended as they are, without
     * escaping or CDATA markers; processing instructions and other node types add nothing.
     */
    private static void write(Node node, StringBuffer buffer) {
        switch (node.getNodeType()) {
            case Node.ELEMENT_NODE:
                buffer.append('<').append(node.getNodeName()).append('>');
                writeChildren(node, buffer);
                buffer.append("</").append(node.getNodeName()).append('>');
                break;
            case Node.DOCUMENT_NODE:
                writeChildren(node, buffer);
                break;
            case Node.TEXT_NODE:
            case Node.CDATA_SECTION_NODE:
            case Node.COMMENT_NODE:
                buffer.append(node.getNodeValue());
                break;
            default:
                break;
        }
    }

    private static void writeChildren(Node node, StringBuffer buffer) {
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            // Comments below the starting node are skipped, so a comment appears in the output
            // only when it is the node getContents was called on.
            if (child.getNodeType() != Node.COMMENT_NODE) {
                write(child, buffer);
            }
        }
    }
}
