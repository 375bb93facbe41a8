/*
 * Holds everything needed to run one recipe: the recipe, its parameter values, a list of input
 * frames each marked or not, a product directory and a naming scheme. The XML constructor and
 * write round-trip that state; each element is optional, so a partly filled request survives
 * saving. execute gives the recipe only the marked frames, then moves each product into the
 * product root under the name the naming scheme picks. appendToScript and toReportString render
 * the same state as a script command and as readable text. status_ is kept for callers and is
 * never read or changed by the rest of the class.
 */
package org.renvivel.cpl;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.renvivel.cpl.gui.ExecutionEvent;
import org.renvivel.cpl.jni.LTDLException;
import org.renvivel.cpl.jni.LibraryLoader;
import org.renvivel.cpl.jni.MessageListener;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * A request to run a recipe: the recipe, its parameters, the input frames (those marked are
 * given to the recipe), the directory the products go to and how they are named there. Any of
 * them may be missing (null) in a request saved in part. Saved and loaded as XML:
 * <pre>
 * &lt;request&gt;
 *   &lt;recipe library="LIB" name="NAME" version="V"/&gt;
 *   &lt;parameter name="N" value="V"/&gt; ...
 *   &lt;frame file="F" tag="T" group="RAW" level="" type="IMAGE" marked="true"/&gt; ...
 *   &lt;productRoot&gt;DIR&lt;/productRoot&gt;
 *   &lt;namingScheme&gt;NUMERIC&lt;/namingScheme&gt;
 * &lt;/request&gt;
 * </pre>
 */
public class Request
{
    /**
     * Any of these five fields may be null in a partly filled request, and every method below
     * checks for null before using them.
     */
    private Recipe recipe_;
    /**
     * Null means no values were saved; the recipe is then run with its defaults.
     */
    private Parameter[] parameters_;
    private MarkedFrameList inputFrames_;
    private File productRoot_;
    private NamingScheme namingScheme_;
    /**
     * Set only through setStatus and not copied by the copy constructor, so a copied request
     * starts with a null status.
     */
    private ExecutionEvent.Status status_;

    /**
     * @param recipe the recipe
     * @param parameters its parameters (null: none saved)
     * @param inputFrames the input frames (null: none saved)
     * @param productRoot the directory of the products
     * @param namingScheme how the products are named
     */
    public Request( Recipe recipe, Parameter[] parameters, MarkedFrameList inputFrames,
                    File productRoot, NamingScheme namingScheme )
    {
        recipe_ = recipe;
        parameters_ = parameters;
        inputFrames_ = inputFrames;
        productRoot_ = productRoot;
        namingScheme_ = namingScheme;
    }

    /**
     * Copies a request, with copies of its parameters and frames.
     *
     * @param request the request to copy
     */
    public Request( Request request )
    {
        // The recipe, product root and naming scheme are shared with the original. Each parameter
        // is rebuilt with Parameter's copy constructor, so editing the copy's values leaves the
        // original's unchanged.
        this( request.recipe_, copy( request.parameters_ ),
              request.inputFrames_ == null ? null : new MarkedFrameList( request.inputFrames_ ),
              request.productRoot_, request.namingScheme_ );
    }

    /**
     * Reads a request saved by {@link #write}.
     *
     * @param stream the XML
     * @param loader the loader the recipe's library is loaded with (null: a new one)
     * @throws IOException if the stream cannot be read
     * @throws CPLException if the XML is malformed or its recipe cannot be found
     * @throws ParameterValueException if a parameter's value does not suit it
     */
    public Request( InputStream stream, LibraryLoader loader )
        throws IOException, CPLException, ParameterValueException
    {
        Document doc;
        try {
            // A fresh builder per call; DocumentBuilder instances are not safe to share between
            // threads.
            javax.xml.parsers.DocumentBuilder builder =
                DocumentBuilderFactory.newInstance().newDocumentBuilder();
            // errors come out as the exception only, not also on standard error
            builder.setErrorHandler( new org.xml.sax.helpers.DefaultHandler() );
            doc = builder.parse( stream );
        }
        catch ( SAXException e ) {
            throw new CPLException( "Malformed request: " + e.getMessage(), e );
        }
        catch ( ParserConfigurationException e ) {
            throw new CPLException( e.getMessage(), e );
        }
        // The root must be <request>; any other well-formed XML is rejected before any library is
        // loaded.
        Element root = doc.getDocumentElement();
        if ( !"request".equals( root.getTagName() ) ) {
            throw new CPLException( "Not a request: <" + root.getTagName() + ">" );
        }
        // getElementsByTagName searches at any depth, and first keeps only the earliest match. A
        // second <recipe>, <productRoot> or <namingScheme> element is therefore ignored.
        Element rec = first( root, "recipe" );
        if ( rec != null ) {
            String lib = rec.getAttribute( "library" );
            String name = rec.getAttribute( "name" );
            String version = rec.getAttribute( "version" );
            try {
                // A loader is created only when the request names a recipe, so a request without
                // one never touches the native library loading.
                if ( loader == null ) {
                    loader = new LibraryLoader();
                }
                RecipeLibrary library = loader.loadLibrary( lib );
                recipe_ = library.getRecipe( name );
            }
            catch ( LTDLException e ) {
                throw new CPLException( "Cannot load recipe library " + lib + ": "
                    + e.getMessage(), e );
            }
            // The version has to match exactly. For example, a request saved with version "2.1"
            // fails here once the library holds "2.2", rather than running a recipe whose
            // parameters may differ.
            if ( recipe_ == null || !version.equals( recipe_.getVersion() ) ) {
                throw new CPLException( "No recipe " + name + " v" + version + " in library "
                    + lib );
            }
            NodeList params = root.getElementsByTagName( "parameter" );
            if ( params.getLength() > 0 ) {
                // Starts from the recipe's defaults and overwrites only the parameters named in
                // the XML. Parameters missing from the file keep their defaults. A name the recipe
                // lacks, or a value setValueString rejects, aborts the whole read.
                parameters_ = recipe_.getParameters();
                for ( int i = 0; i < params.getLength(); i++ ) {
                    Element p = (Element) params.item( i );
                    Parameter param = find( parameters_, p.getAttribute( "name" ) );
                    if ( param == null ) {
                        throw new ParameterValueException( "Recipe " + recipe_
                            + " has no parameter " + p.getAttribute( "name" ) );
                    }
                    // Each parameter value is stored as a string and converted here to the
                    // parameter's own type.
                    param.setValueString( p.getAttribute( "value" ) );
                }
            }
        }
        // Frames do not depend on the recipe, so they are read even when the request has no
        // recipe.
        NodeList frames = root.getElementsByTagName( "frame" );
        if ( frames.getLength() > 0 ) {
            inputFrames_ = new MarkedFrameList();
            for ( int i = 0; i < frames.getLength(); i++ ) {
                Element f = (Element) frames.item( i );
                Frame frame = new Frame( new File( f.getAttribute( "file" ) ) );
                try {
                    // A missing attribute becomes null rather than an empty value; getAttribute
                    // alone would return an empty string for it.
                    frame.setTag( f.hasAttribute( "tag" ) ? f.getAttribute( "tag" ) : null );
                    frame.setGroup( f.hasAttribute( "group" )
                        ? FrameGroup.valueOf( f.getAttribute( "group" ) ) : null );
                    frame.setLevel( f.hasAttribute( "level" )
                        ? FrameLevel.valueOf( f.getAttribute( "level" ) ) : null );
                    frame.setType( f.hasAttribute( "type" )
                        ? FrameType.valueOf( f.getAttribute( "type" ) ) : null );
                }
                catch ( IllegalArgumentException e ) {
                    // An unknown group, level or type name, as reported by valueOf, becomes a
                    // CPLException that names the frame's file.
                    throw new CPLException( "Malformed frame " + frame.getFile() + ": "
                        + e.getMessage(), e );
                }
                inputFrames_.add( frame );
                // Only the literal "false" unmarks a frame. A missing marked attribute reads as an
                // empty string, so the frame counts as marked.
                inputFrames_.setMarked( frame, !"false".equals( f.getAttribute( "marked" ) ) );
            }
        }
        Element pr = first( root, "productRoot" );
        if ( pr != null ) {
            // The element's text is taken as it stands, without trimming, so whitespace around the
            // path in the XML becomes part of the path.
            productRoot_ = new File( pr.getTextContent() );
        }
        Element ns = first( root, "namingScheme" );
        if ( ns != null ) {
            // An unknown scheme name is an error here, unlike a missing <namingScheme> element,
            // which just leaves the scheme null.
            namingScheme_ = NamingScheme.forName( ns.getTextContent() );
            if ( namingScheme_ == null ) {
                throw new CPLException( "No naming scheme " + ns.getTextContent() );
            }
        }
    }

    /**
     * Returns the first descendant with the tag, or null when there is none, so callers treat a
     * missing element as an unset field.
     */
    private static Element first( Element root, String tag )
    {
        NodeList l = root.getElementsByTagName( tag );
        return l.getLength() == 0 ? null : (Element) l.item( 0 );
    }

    /**
     * Linear search by exact, case-sensitive name; returns null when no parameter matches.
     */
    private static Parameter find( Parameter[] params, String name )
    {
        for ( Parameter p : params ) {
            if ( p.getName().equals( name ) ) {
                return p;
            }
        }
        return null;
    }

    /**
     * Keeps null as null, so a copied request also has no saved parameters rather than an empty
     * array.
     */
    private static Parameter[] copy( Parameter[] params )
    {
        if ( params == null ) {
            return null;
        }
        Parameter[] copy = new Parameter[ params.length ];
        for ( int i = 0; i < copy.length; i++ ) {
            copy[ i ] = new Parameter( params[ i ] );
        }
        return copy;
    }

    /**
     * Writes the request, what it holds, as XML.
     *
     * @param stream where to
     * @throws IOException if it cannot be written
     */
    public void write( OutputStream stream ) throws IOException
    {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = doc.createElement( "request" );
            doc.appendChild( root );
            if ( recipe_ != null ) {
                Element rec = doc.createElement( "recipe" );
                // A recipe without a library is saved with an empty library name; reading it back
                // passes that empty name to the loader.
                rec.setAttribute( "library", recipe_.getLibrary() == null ? ""
                                                 : recipe_.getLibrary().getName() );
                rec.setAttribute( "name", recipe_.getName() );
                rec.setAttribute( "version", recipe_.getVersion() );
                root.appendChild( rec );
            }
            if ( parameters_ != null ) {
                for ( Parameter p : parameters_ ) {
                    Element e = doc.createElement( "parameter" );
                    e.setAttribute( "name", p.getName() );
                    // String.valueOf writes a null value as the text "null"; other values are
                    // written in whatever form their toString gives.
                    e.setAttribute( "value", String.valueOf( p.getValue() ) );
                    root.appendChild( e );
                }
            }
            if ( inputFrames_ != null ) {
                // Every frame is written, marked or not, each with its marked flag, so reading the
                // file restores the full list and its selection.
                for ( Frame f : inputFrames_ ) {
                    Element e = doc.createElement( "frame" );
                    e.setAttribute( "file", f.getFile().getPath() );
                    if ( f.getTag() != null ) {
                        e.setAttribute( "tag", f.getTag() );
                    }
                    if ( f.getGroup() != null ) {
                        e.setAttribute( "group", f.getGroup().getName() );
                    }
                    if ( f.getLevel() != null ) {
                        e.setAttribute( "level", f.getLevel().getName() );
                    }
                    if ( f.getType() != null ) {
                        e.setAttribute( "type", f.getType().getName() );
                    }
                    e.setAttribute( "marked", String.valueOf( inputFrames_.isMarked( f ) ) );
                    root.appendChild( e );
                }
            }
            if ( productRoot_ != null ) {
                Element e = doc.createElement( "productRoot" );
                e.setTextContent( productRoot_.getPath() );
                root.appendChild( e );
            }
            if ( namingScheme_ != null ) {
                Element e = doc.createElement( "namingScheme" );
                e.setTextContent( namingScheme_.getName() );
                root.appendChild( e );
            }
            Transformer t = TransformerFactory.newInstance().newTransformer();
            // Indenting only makes the file readable by eye; the reader does not depend on the
            // layout.
            t.setOutputProperty( OutputKeys.INDENT, "yes" );
            t.transform( new DOMSource( doc ), new StreamResult( stream ) );
        }
        catch ( ParserConfigurationException e ) {
            // Both configuration and transform failures surface as IOException, the only checked
            // exception write declares.
            throw new IOException( e.getMessage(), e );
        }
        catch ( TransformerException e ) {
            throw new IOException( e.getMessage(), e );
        }
    }

    /**
     * Runs the recipe on the marked input frames and moves its products into the product root,
     * named by the naming scheme.
     *
     * @param listener where the recipe's messages go
     * @return the product frames, with their new files
     * @throws CPLException if there is no recipe, the recipe fails or a product cannot be moved
     */
    public FrameList execute( MessageListener listener ) throws CPLException
    {
        // Checked first, so a request without a recipe fails before any frame list is built.
        if ( recipe_ == null ) {
            throw new CPLException( "No recipe to execute" );
        }
        // Only marked frames reach the recipe. A request with no saved frames passes an empty list
        // rather than null.
        FrameList in = inputFrames_ == null ? new FrameList() : inputFrames_.getMarkedFrames();
        // parameters_ may be null here; the Recipe contract then runs the recipe with its
        // defaults.
        FrameList products = recipe_.execute( parameters_, in, listener );
        // The directory is created only after the recipe succeeds, so a failed run leaves no new
        // directory behind. An existing directory skips mkdirs.
        if ( productRoot_ != null && !productRoot_.isDirectory() && !productRoot_.mkdirs() ) {
            throw new CPLException( "Cannot make product directory " + productRoot_ );
        }
        for ( Frame product : products ) {
            // Products are moved only when both a root and a scheme are set; otherwise they stay
            // where the recipe wrote them.
            if ( productRoot_ != null && namingScheme_ != null ) {
                File to = namingScheme_.getProductFile( this, product );
                // When the scheme names the file the product already has, the move is skipped.
                // Moving a file onto itself is not needed.
                if ( !to.equals( product.getFile() ) ) {
                    try {
                        // REPLACE_EXISTING overwrites a product left by an earlier run under the
                        // same name.
                        java.nio.file.Files.move( product.getFile().toPath(), to.toPath(),
                            java.nio.file.StandardCopyOption.REPLACE_EXISTING );
                    }
                    catch ( IOException e ) {
                        // Stops at the first failed move. Products moved before it keep their new
                        // files, and the remaining ones stay where the recipe wrote them.
                        throw new CPLException( "Cannot move product " + product.getFile()
                            + " to " + to + ": " + e.getMessage(), e );
                    }
                    // Updated only after a successful move, so each returned frame points to where
                    // its file actually is.
                    product.setFile( to );
                }
            }
        }
        return products;
    }

    /**
     * Adds the request's command to a script: a comment naming the recipe and the input frames'
     * tags, then the recipe with its parameters as --NAME=VALUE and the marked input files.
     *
     * @param script the script
     */
    public void appendToScript( CommandSequence script )
    {
        // A request without a recipe still leaves a trace in the script as a comment, but adds no
        // command.
        if ( recipe_ == null ) {
            script.addComment( "No recipe" );
            return;
        }
        StringBuilder frames = new StringBuilder();
        List<String> words = new ArrayList<String>();
        // Word order is the recipe name, then one --NAME=VALUE per parameter, then the marked
        // input paths. For recipe r with parameter a at 1 and input in.fits, the words are r,
        // --a=1 and in.fits.
        words.add( recipe_.getName() );
        if ( parameters_ != null ) {
            for ( Parameter p : parameters_ ) {
                words.add( "--" + p.getName() + "=" + p.getValue() );
            }
        }
        if ( inputFrames_ != null ) {
            // Unmarked frames are left out of both the command and the comment, matching what
            // execute passes to the recipe.
            for ( Frame f : inputFrames_.getMarkedFrames() ) {
                words.add( f.getFile().getPath() );
                frames.append( "\n  " ).append( f.getFile().getPath() ).append( " " )
                      .append( f.getTag() );
            }
        }
        // The comment is added before the command so it sits directly above the line it describes.
        script.addComment( "Recipe " + recipe_ + ", input frames:" + frames );
        script.addCommand( words );
    }

    /**
     * @return the request in words, one item a line
     */
    public String toReportString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append( "Recipe: " ).append( recipe_ ).append( "\n" );
        sb.append( "Parameters:\n" );
        if ( parameters_ != null ) {
            for ( Parameter p : parameters_ ) {
                sb.append( "  " ).append( p.getName() ).append( " = " ).append( p.getValue() )
                  .append( "\n" );
            }
        }
        sb.append( "Input frames:\n" );
        if ( inputFrames_ != null ) {
            for ( Frame f : inputFrames_ ) {
                // Unlike the script, the report lists every frame and flags the unmarked ones as
                // not used.
                sb.append( inputFrames_.isMarked( f ) ? "  " : "  (not used) " ).append( f )
                  .append( "\n" );
            }
        }
        // An unset product root or naming scheme prints as "null".
        sb.append( "Product root: " ).append( productRoot_ ).append( "\n" );
        sb.append( "Naming scheme: " ).append( namingScheme_ ).append( "\n" );
        return sb.toString();
    }

    public Recipe getRecipe()
    {
        return recipe_;
    }

    public Parameter[] getParameters()
    {
        return parameters_;
    }

    public MarkedFrameList getInputFrames()
    {
        return inputFrames_;
    }

    public File getProductRoot()
    {
        return productRoot_;
    }

    public void setProductRoot( File productRoot )
    {
        productRoot_ = productRoot;
    }

    public NamingScheme getNamingScheme()
    {
        return namingScheme_;
    }

    public void setNamingScheme( NamingScheme namingScheme )
    {
        namingScheme_ = namingScheme;
    }

    /**
     * @return how the request's last execution ended (null: not executed)
     */
    public ExecutionEvent.Status getStatus()
    {
        return status_;
    }

    public void setStatus( ExecutionEvent.Status status )
    {
        status_ = status;
    }

    public String toString()
    {
        return "Request for " + recipe_;
    }
}
