/*
 * Turns XML text into another text form by applying an XSL stylesheet kept in a file, using the
 * standard JAXP transformer. The path is fixed at construction. The file is checked and compiled
 * again on every call, so edits to the stylesheet take effect at the next call.
 */
package org.renvivel.ohs.persistence;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * Transforms the XML difference of two observation blocks (as OBDifferenceBuilder writes it) with
 * an XSL stylesheet read from a file, e.g. into HTML.
 */
public class OBDifferenceXSLTransform {

    private final String stylesheetFile;

    /**
     * @param stylesheetFile the path of the XSL stylesheet file
     */
    public OBDifferenceXSLTransform(String stylesheetFile) {
        this.stylesheetFile = stylesheetFile;
    }

    /**
     * Applies the stylesheet to the given XML text and returns the output as text.
     *
     * @param sourceString the XML content
     * @return the transformed content
     * @throws TransformerException if the stylesheet or the XML cannot be read or applied
     * @throws IOException if the stylesheet file does not exist
     */
    public String simpleTransformToString(String sourceString)
            throws TransformerException, IOException {
        File xsl = new File(stylesheetFile);
        // Checking isFile first gives an IOException that names the path, instead of an error from
        // the factory. A path to a directory also fails here.
        if (!xsl.isFile())
            throw new IOException("Stylesheet not found: " + stylesheetFile);
        Transformer transformer = TransformerFactory.newInstance()
                .newTransformer(new StreamSource(xsl));
        // Output collects in memory, so the result is the whole transformed document as one
        // string.
        StringWriter out = new StringWriter();
        transformer.transform(new StreamSource(new StringReader(sourceString)),
                new StreamResult(out));
        return out.toString();
    }

}
