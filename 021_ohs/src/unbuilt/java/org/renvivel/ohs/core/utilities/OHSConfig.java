package org.renvivel.ohs.core.utilities;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * This class is used to read and retrieve configuration information.
 * <p/>
 * Methods are available to read global (user independent) as well as local (user specific) parameter files.
 * Local data will override global settings.  This idea is implemented using a tree base description of parameters.
 * The path for a given  parameter will be unique.  If data is first read from a global source, and then
 * read a second time from a local source, and both files define the same keypath, then the value from the
 * second addition will be used, effectively over writing the original value.
 * Also, if a key is loaded into the system, which does not exist in the original model, then it will
 * be added, and subsequently available from the functions defined in this class.
 * </p>
 * You can use the same function for reading/writing several context values
 * <pre>
 *    OHSConfig.getInstance().get("mCurrentRow");
 *    OHSConfig.getInstance().set("mCurrentRow",new Integer(1));
 * </pre>
 * </p>
 * By now the simple OHSConfig implementation just create a DefaultGTreeModel with an DefaultGTreeNode.
 * Root node get the name <i>config</i> for further developments of this class we are abble to add an additional defaultName
 *   for the root node or supply it in the creation of class
 * <p/>
 */
public class OHSConfig {
    private static final String rcsid = "$Id: OHSConfig.java,v 1.17 2005/02/16 08:31:48 jdoe Exp $";
    private static Logger stdlog_ = Logger.getLogger(OHSConfig.class);

    /**
     * The main class OHSConfig is designed as Singleton, so that this is the only possible instance...
     */
    protected static OHSConfig instance_ = null;
    /**
     * tree wich contains the contexts
     */
    protected DefaultGTreeModel tree_= null;
    /**
     * default value for the line number for the reding of Paramfile
     */
    protected static int maxParamFileLines_ = 10000;

    public static OHSConfig getInstance() {
        if (instance_ == null) {
            instance_ = new OHSConfig();
        }
        return instance_;
    }

    /**
     * Set a configuration singleton instance, useful e.g. when permits to change
     * the OHS configuration at runtime or providing subclasses.
     *
     * @param instance
     */
    public static void setInstance(OHSConfig instance) {
        instance_ = instance;
    }

    public static boolean isSingletonSet() {
        return (instance_ != null);
    }

    /**
     * Default constructor, create only the base <code>DefaultGTreeModel</code> used in all the other methods
     */
    public OHSConfig() {
        DefaultGTreeNode root = new DefaultGTreeNode("config");
        tree_ = new DefaultGTreeModel(root);
        stdlog_.info("*******\n"+"PLATFORM: " + getSystemProperty("os.name")+"\n*******");
    }
    /**
     * Special constructor which create an defaultGTreeModel starting from the given <code>DefaultGTreeNode</code>
     * egard as root, one can defined additional root to the previous one having in this way a structured configuration
     * wich can help maping the configuration files
     *
     * @param aRoot
     */
    public OHSConfig(GTreeNode aRoot) {
        tree_ = new DefaultGTreeModel(aRoot);
    }
    /**
     *  Constructor giving the already created <code>DefaultGTreeModel</code>
     * @param aTree
     */
    public OHSConfig(DefaultGTreeModel aTree) {
        tree_ = aTree;

    }
    /**
     * addParamfile method comment: read and add a file to the <code>DefaultGTreeModel</code> given a file name and a
     * Treepath in which we want to add the file content. It will be added in given position the file read/write and
     * maxParamFileLines_
     *
     * @param fileName, main parameters of the method
     * @param treePath, main  parameters of the  method is choose construction (scope) in which the file will be added
     */
    public void addParamfile(String fileName, String treePath) throws IOException, NotASCIIException {
        addParamData(new Paramfile(fileName, maxParamFileLines_), new ParamfileTreePath(treePath));
    }

    /**
     * addParamfile method comment: read and add a file to the <code>DefaultGTreeModel</code> given a file name. It
     * will be added in root of the model read the file with read/write and
     * maxParamFileLines_
     *
     * @param fileName, main parameters of the method
     */
    public void addParamfile(String fileName) throws IOException, NotASCIIException {
        stdlog_.info ( "loading param file: " + fileName);
        addParamData(new Paramfile(fileName, maxParamFileLines_), (GTreePath) null);
    }

    /**
     * retireve subconfiguration defined in the file and load it in the current
     * configuration conteinte
     *
     * @param aFileName
     */
    public void retrievePrivateConfResource(String aFileName) throws IOException, NotASCIIException {
        String fileName = new java.io.File(aFileName).getName();
        // final private config file name
        java.io.File fileFinal = new java.io.File(System.getProperty("user.home") + File.separator + fileName);
        stdlog_.debug ( "Retrieving private config file " + fileFinal.getAbsolutePath());
        if (fileFinal.exists()) {
            addParamfile(fileFinal.getAbsolutePath());
        } else {
            stdlog_.warn ("No private config file " +  fileFinal.getAbsolutePath());
        }
    }

    /**
     * loadConfigFile
     * Load a config file using different names.
     * Several file names are tried, they makes possible to have some
     * level of overwriting/superposing among different config files.
     *
     */

    public void loadConfigFile(String filePath, String parentDir) {
// file validity need to be tested : permission, existing...
        String fileName = new java.io.File(filePath).getName();
        // final private config file name
        java.io.File fileFinal = new java.io.File(parentDir + File.separator + fileName);
        try {
            addParamfileAsResourceStream(filePath);
            stdlog_.info ("load param file: " + filePath);
        } catch(Exception e){
            stdlog_.debug(  "Cannot load param file: " + filePath+": \n " + e.getMessage());
        }
            try {
            addParamfile(filePath);
            stdlog_.info ("load param file: " + filePath);
            } catch(Exception e){
                stdlog_.debug(  "Cannot load param file: " + filePath+": \n " + e.getMessage());
            }
        try {
        addParamfile(fileFinal.getAbsolutePath());
        stdlog_.info ("load param file: " + fileFinal.getAbsolutePath());
        } catch(Exception e){
            stdlog_.debug( "Cannot load param file: " + fileFinal.getAbsolutePath()+": \n "  +e.getMessage());
        }

    }



    /**
     * return the file content which is pointed by the key, if the file can not be found in the parent directory
     * it search the reference config file and then the absoulte path, if at each stageit can load the file
     * successfuly, it consolidate the strin buffer
     *
     * @param key        context key in which is pointed the key to the file
     * @param parentPath the absolute path
     * @return
     */

    public String getFileContent(String key, String parentPath) {
    java.io.File fileFinal = getFileLocal(key,parentPath );
        String s=getValue ( key);
      java.io.File f= new java.io.File(s);
      String fileName = f.getName();
        InputStream is = null;
        String content = null ;
        try {
        is =  FileIOUtils.getResourceStream(s);
        content = (FileIOUtils.fileToString(is));
        is.close();
        stdlog_.info ("load file as ResourceStream: " + s);
        } catch(Exception e){
            stdlog_.debug(  "Cannot load  file: " + s+": \n " + e.getMessage());
        }
        try {

        if(f.canRead())
        {
            content = (FileIOUtils.fileToString(f));
            stdlog_.info ("load file from file system: " + s);
        }
        } catch(Exception e){
            stdlog_.debug(  "Cannot load  file: " + s+": \n " + e.getMessage());
        }
        try {

        if(fileFinal.canRead())
        {
            content = (FileIOUtils.fileToString(fileFinal.getAbsolutePath()));
            stdlog_.info ("load file: " + fileFinal.getAbsolutePath());
        }
        } catch(Exception e){
            stdlog_.debug( "Cannot load file: " + fileFinal.getAbsolutePath()+": \n " +e.getMessage());
        }


        return content;
    }


      public  java.io.File getFileLocal(String key, String parentPath) {
       String s= getValue ( key);
        String fileName = s;
        // final  config file name
        java.io.File fileFinal = new java.io.File(parentPath + File.separator + fileName);
        return fileFinal;
    }



    /**
     * addParamfileAsResourceStream method comment: load a file from the jar using the resource name.
     *
     * @param resourceName, main parameters of the method
     */
    public void addParamfileAsResourceStream(String resourceName) throws IOException, NotASCIIException {
        addParamfile(FileIOUtils.getResourceStream(resourceName));
    }

    /**
     * addParamfile method comment: read and add an InputStream file to the <code>DefaultGTreeModel</code>
     * It will be added in root of the model, reading is done with maxParamFileLines_
     *
     * @param is InputStream
     */
    public void addParamfile(InputStream is) throws IOException, NotASCIIException {
        InputStreamReader isr = new InputStreamReader(is);
        addParamData(new Paramfile(isr, maxParamFileLines_), (GTreePath) null);
    }

    /**
     * saveParamDataToPAF methode comment; write the content of a paramfile in a configuraton or paf file
     * parameters : fileName name of file to be written, p the paramfile
     *
     * @param fileName, main parameters of the method
     */
    public void saveParamDataToPAF(String fileName, Paramfile p) throws IOException, NotASCIIException {
        saveParamDataToPAF(fileName, p, (GTreePath) null);
    }

    /**
     * saveParamDataToPAF methode comment; write the content of a paramfile in a configuraton or paf file
     * parameters : fileName name of file to be written, p the paramfile
     *
     * @param fileName, main parameters of the method
     */
    public void saveParamDataToPAF(String fileName, Paramfile p, String TreePath) throws IOException, NotASCIIException {
        saveParamDataToPAF(fileName, p, new ParamfileTreePath(TreePath));
    }

    /**
     * saveParamDataToPAF methode comment; write the content of a paramfile in a configuraton or paf file
     * parameters : fileName name of file to be written, p the paramfile
     *
     * @param fileName, main parameters of the method
     */
    protected void saveParamDataToPAF(String fileName, Paramfile p, GTreePath path) throws IOException, NotASCIIException {
        Paramfile pp = new Paramfile();
        String comment = "CONFIGURATION " + TextUtils.currentISODateTime() + "(UT)\n";
        Map m = null;
        String[] data = p.getKeywords();
        for (int i = 0; i < data.length; i++) {
            String k = data[i];
            pp.put(k, p.getValue(k));
        }
        try {
            if (fileName != null) {
                pp.writeTo(new FileWriter(fileName), comment);
            }
        } catch (IOException e) {
            stdlog_.error ( "Error writing to file: \n" + e.getMessage());
        }
    }

    /**
     * addParamData method comment: add a paramfile to the default <code>DefaultGTreeModel</code> having
     * tree_ as a backup
     *
     * @param p, main or only argument for this method the file to be added in the default
     *           <code>DefaultGTreeModel</code>
     */
    public void addParamData(Paramfile p) {
        addParamData(p, (GTreePath) null);
    }

    /**
     * addParamData method comment: add a paramfile to the default <code>DefaultGTreeModel</code> having
     * tree_ as a backup
     *
     * @param p,        main  argument of the method the file to be added in the default
     *                  <code>DefaultGTreeModel</code>
     * @param treePath main  argument for this method represent the path in which the
     *                  file will be added, being a string it  will be transform
     *                  in <code>ParamfileTreePath</code>
     */
    public void addParamData(Paramfile p, String TreePath) {
        addParamData(p, new ParamfileTreePath(TreePath));
    }

    /**
     * addParaData comment
     * add a paramfile data to the default <code>DefaultGTreeModel</code> having tree_ as a backup
     *
     * @param p,    main  argument of the method the file to be added in the default
     *              <code>DefaultGTreeModel</code>
     * @param path main  argument for this method is the tree path, represents the nodes
     *              in which the  file will be added
     */
    protected void addParamData(Paramfile p, GTreePath path) {
        String[] data = null; // store local keywords, than pass to next method
        DefaultGTreeModel model = null; // temporarly tree to work on
        if (path != null && path.getPath().length > 0) {
//            add the prepend method to simply the scope tree path to the overall n path, from /config
            GTreePath p1 = prependNode(tree_.getRoot(), path);
//            add this path as new scope in the tree definition
            tree_.addPath(p1);
            GTreeNode node = tree_.getNode(p1);
//            creale additional model with the given node as backup, to be prepended to the Scope level
            model = new org.renvivel.ohs.core.utilities.DefaultGTreeModel(node);
        } else {
            model = tree_;
        }
        data = p.getKeywords();

        for (int i = 0; i < data.length; i++) {
            String k = data[i];
            setValue(model, k, p.getValue(k));
        }
    }

    /**
     * addPafData method comment: add a <code>PafFile</code> to the default <code>DefaultGTreeModel</code> having
     * tree_ as a backup
     *
     * @param p, main  argument of the method the file to be added in the default
     *           <code>DefaultGTreeModel</code>
     */
    public void addPafData(PafFile p) {
        addPafData(p, (GTreePath) null);
    }

    /**
     * addPafData method comment: add a <code>PafFile</code> to the default <code>DefaultGTreeModel</code> having
     * tree_ as a backup
     *
     * @param p,        main  argument of the method the file to be added in the default
     *                  <code>DefaultGTreeModel</code>
     * @param treePath main  argument for this method represent the path in which the
     *                  file will be added, being a string it  will be transform
     *                  in <code>ParamfileTreePath</code>
     */
    protected void addPafData(PafFile p, String TreePath) {
        addPafData(p, new ParamfileTreePath(TreePath));
    }

    /**
     * addPafData comment
     * add a paramfile data to the default <code>DefaultGTreeModel</code> having tree_ as a backup
     *
     * @param p,    main  argument of the method the file to be added in the default
     *              <code>DefaultGTreeModel</code>
     * @param path main  argument for this method is the tree path, represents the nodes
     *              in which the  file will be added
     */
    protected void addPafData(PafFile p, GTreePath path) {
        PafData[] pData = null; // store local keywords, than pass to next method
        DefaultGTreeModel model = null; // temporarly tree to work on
        if (path != null && path.getPath().length > 0) {
//            add the prepend method to simply the scope tree path to the overall n path, from /config
            GTreePath p1 = prependNode(tree_.getRoot(), path);
//            add this path as new scope in the tree definition
            tree_.addPath(p1);
            GTreeNode node = tree_.getNode(p1);
//            creale additional model with the given node as backup, to be prepended to the Scope level
            model = new org.renvivel.ohs.core.utilities.DefaultGTreeModel(node);
        } else {
            model = tree_;
        }
        pData = p.getIdentifierList();

        for (int i = 0; i < pData.length; i++) {
            setValue(model, pData[i].getIdentifier(), pData[i].getValue());
        }
    }

    /**
     * prependNode comment: a way to prepend node to a given TreePath, use
     * in mapping subtrees into the global tree....
     *
     * @param node, node to be added to the given tree path
     * @param p,    the <code>GTreePath</code> to which the node will be added
     * @return <code>GTreePath</code> compose by adding the given node to the given TreePath
     */
    protected static GTreePath prependNode(GTreeNode node, GTreePath p) {
        GTreeNode[] n = new GTreeNode[p.getPath().length + 1];
        // size of given tree is ad
        n[0] = node;
        // put in first position root node
        System.arraycopy(p.getPath(), 0, n, 1, p.getPath().length);
        return new DefaultGTreePath(n);
    }

    /**
     * setValue method comment: assign value  to the node in the <code>DefaultGTreeModel</code> corresponding to the
     * given key
     *
     * @param key, main parameters of the method represent the node key where to put the given value
     * @param value, main parameters of the method the value to be assigned
     */
    public boolean setValue(String key, String value) {
        return setValue(tree_, key, value);
    }

    /**
     * setValue method comment: assign value  to the node in the <code>DefaultGTreeModel</code> corresponding to the
     * given key
     *
     * @param key,   main parameters of the method represent the node key where to put the given value
     * @param value, main parameters of the method the value to be assigned
     */

    public boolean setValue(DefaultGTreeModel model, String key, Object value) {
        // create node information
        boolean exits = true;
        ParamfileTreePath pk = new ParamfileTreePath(key);
        StringBuffer nk = new StringBuffer();
        if (!pk.isValidPath()) {
            exits = false;
        } else {
            GTreeNode[] nd = pk.getPath();
            int end = nd.length, i = 0;
            // owerwritable by proprties
            // @todo Check if we have to handle more values
            if (nd[i].getValue().equalsIgnoreCase("PLATFORM")) {
                ++i;
                if (i < end) {
                    if (nd[i].getValue().equals(getSystemProperty("os.name"))) {
                        ++i;
                        if (i < end) {
                            for (; i < end; i++) {
                                ParamfileTreePath pnew = new ParamfileTreePath(nd[i].getValue());
                                nk.append("." + nd[i].getValue());
                            }
                            setValue(model, new ParamfileTreePath(nk.toString()), value);
                            return true;
                        }
                    } else {
                        exits = false;
                    }
                }

            } else {
                setValue(model, pk, value);
                exits = true;
            }

        }
        return exits;
    }

    /**
     * gets the system property value and remove spaces if any is present
     */
    public String getSystemProperty(String key) {
        return System.getProperty(key).replaceAll(" ", "");
    }

    /**
     * setValue method comment: the int value is converted to a <code>String</code> value and then passed
     * to another setValue overloaded one
     *
     * @param key, main parameters of the method represent the node key where to put the given value
     * @param value, main parameters of the method the value to be assigned
     */
    public boolean setValue(String key, int value) {
        return setValue(key, "" + value);
    }

    /**
     * setValue method comment: the boolean value is converted to a <code>String</code> value and then passed
     * to another setValue overloaded one
     *
     * @param key, main parameters of the method represent the node key where to put the given value
     * @param value, main parameters of the method the value to be assigned
     */
    public boolean setValue(String key, boolean value) {
        return setValue(key, ((value) ? "true" : "false"));
    }

    /**
     * set method comment: this method is used to set stateful information in the model, for example for
     * the recipe parameters
     *
     * @param key, main parameters of the method represent the node key where to put the given value
     * @param o, main parameters of the method the o to be assigned
     */
    public boolean set(String key, Object o) {
        return setValue(tree_, key, o);
    }

    /**
     * setValue method comment: assign value  to the given <code>GTreePath</code> in the default one,
     * this method is used while saving a configuration
     *
     * @param key, main parameters of the method represent the tree path where to put the given value
     * @param value, main parameters of the method the value to be assigned
     */
    public void setValue(DefaultGTreeModel model, GTreePath path, Object value) {
        GTreePath p = prependNode(model.getRoot(), path);
        model.addPath(p);
        model.getNode(p).set(value);
    }

    /**
     * removeKeyword method comment: find the node corresponding to the given key and remove it from the tree,
     * if the key doesn't matches any node nothing is done
     *
     * @param key, a <code>String</code> representing the key to be removed
     */
    public void removeKeyword(String key) {
        GTreeNode n = getNode(new ParamfileTreePath(key));
        if (n != null) {
            n.set(null);
            GTreeNode parent = n.getParent();
            if (parent != null) {
                parent.removeChild(n);
            }
        }
    }

    /**
     * subTreeToMap method comment:
     * save a subtree of the whole configuration  given the node key
     * When key is null, all the tree is given
     *
     * @param key, main parameters of the method represent the node key to find the right tree
     */
    public Map subTreeToMap(String key) {
        GTreeNode n = null;
        if (key == null) {
            n = tree_.getRoot();
        } else {
            n = getNode(new ParamfileTreePath(key));
        }
        Map map = new HashMap();
        if (n != null) {
            map = saveSubTreeToMap(map, n);
        }
        return map;
    }

    /**
     * saveSubTree method comment:
     * save a subtree of the whole configuration  given the node key
     * When key is null, all the tree is given
     *
     * @param key, main parameters of the method represent the node key to find the right tree
     */
    public GTreeNode saveSubTreeToPafFile(String outFileName, String key) {
        GTreeNode n = null;
        if (key == null) {
            n = tree_.getRoot();
        } else {
            n = getNode(new ParamfileTreePath(key));
        }
        StringBuffer outsco = new StringBuffer();
        if (n != null) {
            outsco = saveSubTreeToString(outsco, n);
        }
        writeConfigFile(outFileName, outsco);
        return n;
    }


    /**
     * method comment:
     * write a StringBuffer in a file
     *
     * @param file, a file name
     * @param sb,   a StringBuffer
     */
    private void writeConfigFile(String outFileName, StringBuffer sb) {
        if (outFileName == null) {
            stdlog_.error("Config file name is null");
            return;
        }
        try {
            if ( sb != null) {
                PrintWriter wr = new PrintWriter(new FileWriter(outFileName));
                wr.println(FILE_HDR + "#!--- " + TextUtils.currentISODateTime() + " (UT)\n\n" + sb.toString());
                wr.close();
            }
        } catch (IOException e) {
            stdlog_.error("File \"" + outFileName + "\" not writed", e);
        }
        return;
    }

    /**
     * saveSubTree method comment:
     * save a subtree of the whole configuration  given the node key
     * When key is null, all the tree is given (recursive)
     *
     * @param map, a map with
     * @param n,   the muster node
     */
    protected Map saveSubTreeToMap(Map map, GTreeNode n) {
        if (n != null) {
            String nv = n.getValue();
            if (nv != null && n.isLeaf()) {
                map.put(n.getPathName(), nv);
            }
            Enumeration children = n.getChildren();
            while (children.hasMoreElements()) {
                map = saveSubTreeToMap(map, (GTreeNode) children.nextElement());
            }
            return map;
        } else {
            return map;
        }
    }

    protected static String FILE_HDR =
            "#!--- USER SELECTION OPTION FILE\n" +
            "#!--- This is an automatically generated file.\n" +
            "#!--- It will be read and overwritten.\n" +
            "#!--- Do not edit this file.\n";

    /**
     * saveSubTree method comment:
     * save a subtree of the whole configuration  given the node key
     * When key is null, all the tree is given (recursive)
     *
     * @param sb, a StringBuffer with
     * @param n,  the muster node
     */
    public StringBuffer saveSubTreeToString(StringBuffer sb, GTreeNode n) {
        if (sb == null) {
            sb = new StringBuffer();
        }
        if (n != null) {
            String nv = n.getValue();
            if (nv != null && n.isLeaf()) {
                sb.append(n.getPathName());
                sb.append("  \"");
                sb.append(nv);
                sb.append("\"");
                sb.append("\n");
            }
            Enumeration children = n.getChildren();
            while (children.hasMoreElements()) {
                sb = saveSubTreeToString(sb, (GTreeNode) children.nextElement());
            }
            return sb;
        } else {
            return sb;
        }
    }

    /**
     * removeSubTree method comment:
     * remove a subtree of the whole configuration  given the node key
     * All children and parent are set to null
     *
     * @param key, main parameters of the method represent the node key to find the right tree
     */
    public void removeSubTree(String key) {
        GTreeNode n = getNode(new ParamfileTreePath(key));
        if (n != null) {
            removeNodeChildren(n);
        }
    }

    /**
     * removeNodeChildren method comment:
     * remove a node and all its children of the whole configuration
     * children are set to null
     *
     * @param n, the node to remove
     */

    public void removeNodeChildren(GTreeNode n) {
        if (n != null) {
            Enumeration children = n.getChildren();
            while (children.hasMoreElements()) {
                removeNodeChildren((GTreeNode) children.nextElement());
            }
            n.set(null);
            n.getParent().removeChild(n);
            return;
        }
    }

    /**
     * getNode method comment: retrieve the node represented by the given <code>String</code>
     *
     * @param key, main parameters of the method represent the node key to retrieved from the
     *              <code>DefaultGTreeModel</code>
     * @return <code>GTreeNode</code> corresponding to the keyword null if has not been found
     */
    public GTreeNode getNode(String key) {
        ParamfileTreePath pk = new ParamfileTreePath(key);
        GTreeNode n = null;
        // @todo Check if we have to handle more values
        if (pk.isValidPath()) {
            n = getNode(pk);
        }
        return n;
    }

    /**
     * getNode method comment: retrieve the node represented by the given <code>GTreePath</code>
     *
     * @param key, main parameters of the method represent the node key to retrieved from the
     *              <code>DefaultGTreeModel</code>
     * @return <code>GTreeNode</code> corresponding to the keyword null if has not been found
     */
    public GTreeNode getNode(GTreePath pk) {
        GTreePath p = prependNode(tree_.getRoot(), pk);
        return tree_.getNode(p);
    }

    /**
     * getValue method comment: retrieve the node corresponding to the key and return its value
     * if the key has no corresponing node it return en empty string
     *
     * @param key, main parameters of the method represent the node key to retrieved from the
     *              <code>DefaultGTreeModel</code>
     * @return <code>String</code> of the selected node / ""
     */
    public String getValue(String key) {
        String value = "";
        GTreeNode node = getNode(key);
        if (node != null && node.getValue() != null) {
            value = node.getValue();
        }
        return value;
    }

    /**
     * getValue method comment: retrieve the node corresponding to the key and parse to <code>int</code>
     *
     * @param key, main parameters of the method represent the node key to retrieved from the
     *              <code>DefaultGTreeModel</code>
     * @return <code>int</code> of the selected node
     */
    public int getInteger(String key) throws NumberFormatException {
        int result = Integer.parseInt(getValue(key));
        return result;
    }

    /**
     * getValue method comment: retrieve the node corresponding to the key and parse to <code>int</code>.
     * If an exception occurs during the parsing, or no corresponding key is found
     * the default one will be returned
     *
     * @param key, main parameters of the method represent the node key to retrieved from the
     *              <code>DefaultGTreeModel</code>
     * @param _default, default value in case of exception
     * @return <code>int</code> of the selected node of the default one in case of exception
     */

    public int getInteger(String key, int _default) {
        int result = _default;
        try {
            result = getInteger(key);
        } catch (NumberFormatException nfe) {
            //do nothing
        }

        return result;
    }

    /**
     * getValue method comment: retrieve the node corresponding to the key, its value parse in <code>boolean</code>
     * consider true the value  wich matches the following list:
     * T,Y, True (true) , 1,
     *
     * @param key, main parameters of the method represent the node key to retrieved from the
     *              <code>DefaultGTreeModel</code>
     * @return <code>boolean</code> of the selected node
     */
    public boolean getBoolean(String key) {
        String value = getValue(key);
        return ((value.equalsIgnoreCase("T") || value.equalsIgnoreCase("Y"))
                || (value.equalsIgnoreCase("true") || value.equals("1")));
    }

    /**
     * get method comment: retrieve the node corresponding to the key, and return the full value
     * eventually null if the given key has no corresponding node, can be used for stateful value in the
     * node state :eg:recipe default values
     *
     * @param key, main parameters of the method represent the node key to retrieved from the
     *              <code>DefaultGTreeModel</code>
     * @return <code>Object</code> of the selected node
     */
    public Object get(String key) {
        Object result = null;
        GTreeNode node = getNode(key);
        if (node != null) {
            result = node.get();
        }
        return result;
    }

    /**
     * getSubConfig method comment: create a new <code>OHSConfig<code> selecting the node indicated by the
     * given key and using this node as root node. if the given key has no corresponding node
     * null is return
     *
     * @param key, main parameters of the method represent the node key to select sub configuration
     * @return <code>OHSConfig</code> with a root the selected node, null if no such node exist
     */
    public OHSConfig getSubConfig(String key) {
        OHSConfig c = null;
        GTreeNode n = getNode(key);
        if (n != null) {
            c = new OHSConfig(n);
        }
        return c;
    }

    /**
     * getSuperConfig method comment: create a new <code>OHSConfig<code> selecting the parent of the
     * root node and so logically set this node as root node. This archive when a subtree of the
     * configuration has been added as subconfiguration
     *
     * @return <code>OHSConfig</code> with a root the selected node, null if no such node exist
     */
    public OHSConfig getSuperConfig() {
        OHSConfig c = null;
        GTreeModel treeModel = tree_;
        GTreeNode root = (GTreeNode) treeModel.getRoot();
        GTreeNode n = root.getParent();
        if (n != null) {
            c = new OHSConfig(n);
        }
        return c;
    }

    /**
     * getTree method comment: used in all method that need to use Swing.
     * Some exempel are the catture of <code>TreeModelEvent</code> in the tree changes
     */
    public GTreeModel getTree() {
        return tree_;
    }

    /**
     * toString method comment: used to display all the content of the <code>DefaultGTreeModel</code>
     * hold in the <code>OHSConfig</code>
     */
    public String toString() {
        return tree_.toString();
    }

    //--------------------------------------------------------------------------------
    //--------------------------------------------------------------------------------
    //------------  COMMONLY USED ENTRIES IN THE CODE WELL USED TO SHARE COMMON KEYS
    //-------------   SIMPLY MODIFY INSIDE THE CODE KEY NAME AND BECAUSE EVERYTHING
    //                IS CENTRALIZED ONLY ONE MODIFICATION IN THE CODE AND YOU ARE WELL
    //-------------------------------------------------------------------------------
    //-------------------------------------------------------------------------------

    /**
     * getBaseDir method comment: return the base directory for
     * the OHS installation. The method return the key DIR.BASE value.
     *
     * @return the base directory for the OHS installation
     */
    public String getBaseDir() {
        return getValue("DIR.BASE");
    }

    /**
     * getHomeDir method comment: return the home working directory for
     * the current process. The method return the key DIR.HOME value.
     *
     * @return the home directory for the current process
     */
    public String getHomeDir() {
        return getValue("DIR.HOME");
    }

    /**
     * getConfigDir method comment: return the default config working directory for
     * the current process. The value is retrieved from DIR.CONFIG value, taken from
     * the configuration.
     *
     * @return the config directory for the current process
     */
    public String getConfigDir() {
        return getValue("DIR.CONFIG");
    }

    protected String prependBase(String key) {
        String value = getValue(key);
        String override = getValue("USER.OVERRIDE." + key);
        boolean oride = override.length() > 0;
        if (oride) {
            value = override;
        }
        String s = null;

        if (value != null && value.length() > 0) {
            //substitute '~' with the user home dir
            if (value.indexOf("~/") == 0) {
                String vv = value.substring(1);
                value = getHomeDir() + vv;
            }
            File d = new File(value);
            if (!d.isAbsolute()) {
                String base = null;
                if (oride) {
                    base = getHomeDir();
                } else {
                    base = getBaseDir();
                }
                d = new File(base + File.separator + value);
            }
            s = d.getAbsolutePath();
        }
        return s;
    }

    /**
     * evalPropertyFromParamfile
     *
     * @param keysource the key (in the GTree) in which the name of the property
     *                  is found, or a default prefix is tried.
     * @param pf        the Paramfile
     * @return the value read from the Paramfile
     */

    public String evalPropertyFromParamfile(String keysource, Paramfile pf) {
        int i = 1;
        String result = "";
        String property = getValue(keysource);
        if (property.length() > 0) {
            result = pf.getValue(property);
        }

        if (result.length() == 0) {
            do {
                //@todo save the property for further use (define node first)
                property = getValue(keysource + "." + (i++));
                if (property.length() > 0) {
                    result = pf.getValue(property);
                }

            }
            while (result.length() == 0 && property.length() > 0);
        }
        return result;
    } // end of evalProperty


}
