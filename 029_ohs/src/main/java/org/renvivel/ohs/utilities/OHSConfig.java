package org.renvivel.ohs.utilities;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Category;

/** 
 * This class is essentially a customized GTreeModel (a tree of
 * GTreeNode objects). It is effectively a tree
 * structure that pretty much all components of Phase 2 must deal
 * with in one way or another. <br>
 *
 * OHSConfig is basically a hierarchy of keyword/value pairs.
 * The hierarchy of keywords (in the form
 * keyword.subkeyword.sub-subkeyword) and their values can be
 * created by various input mechanisms. This might involve
 * an SCF file, or a PAF file. The OHSConfig class provides
 * methods for the user to set the value of a single keyword
 * (a single leaf in the tree), or to add to the tree an entire
 * subtree, defined by some subset of keywords/values
 * (and the associated nodes). <br>
 *
 * <p>Various methods and constructors support scf
 * files and abstracted paths (ParamfileTreePath.java).
 * <p> A shared instance is available through getInstance().
 * <p>
 */

public class OHSConfig {
  private static final String rcsid="$Id: OHSConfig.java,v 1.30 2003/07/03 08:49:49 devuser Exp $";

  /** Log4j logger */
  private static Category stdlog_ =
	Category.getInstance(OHSConfig.class);

  
  /** Singleton instance. */
  protected static OHSConfig instance_ = null;

  /** 
   * Get reference to a singleton istance of the class.
   * 
   * @return the reference to a the singleton instance
   */
  public static OHSConfig getInstance() {
      // When first call is performed, the instance is built.
      if (instance_ == null) {
      	  instance_ = new OHSConfig();
      }
      return instance_;
  }


  /** 
   * Set a a singleton istance of this class. This method is needed
   * by the client application which has initialised an instance
   * with its configuration. 
   * @param singleton is the right instance of this class.
   */
  public static void setInstance(OHSConfig singleton) {
      instance_ = singleton;
  }


  /** 
   * Check if a singleton istance has been set by the client
   * @return true if the singleton is built.
   */
  public static boolean isSingletonSet () {
      if (instance_ == null) {
          return false;
      } else {
          return true;
      }
  }


  /** Max number of lines allowed in a source paramfile */
  protected static int maxParamFileLines_ = 10000;
  
  
  // The tree.
  protected DefaultGTreeModel tree_;
  
  /**
   * Add a Paramfile and specify where in the tree it should go.
   *
   * @param scfFileName scf file
   * @param treeRoot    the path that keywords in scf file will correspond to.
   *                    for example, a treeRoot of PROG1INST1 on a file with a keyword DIT
   *                    would result in DIT getting a path of PROG1INST1.DIT in the tree.
   *
   * @exception IOException if the file cannot be read
   */
  public void addParamfile(String scfFileName, String treeRoot)
       throws IOException, NotASCIIException
  {
    addParamData(new Paramfile(scfFileName, maxParamFileLines_), new ParamfileTreePath(treeRoot));
  }
  
  /**
   * Add a Paramfile at the root of the tree.
   * @param scfFileName scf file
   * @exception IOException if the file cannot be read
   * */
  public void addParamfile(String scfFileName)
       throws IOException, NotASCIIException
  {
    addParamData(new Paramfile(scfFileName, maxParamFileLines_), 
                 (GTreePath)null);
  }
  
  /**
   *  Write to a file the paramfile 
   * @param fileName file to write
   * @param data paramfile to write
   * @throws IOException
   */
  public void saveParamDataToPAF(String fileName, Paramfile data)
     throws IOException, NotASCIIException    {
         saveParamDataToPAF(fileName, data, (GTreePath)null);
  }

  /**
   *  Write to a file the paramfile 
   * @param fileName file to write
   * @param data paramfile to write
   * @param treeRoot not used
   * @throws IOException
   */
  public void saveParamDataToPAF(String fileName, Paramfile data, String treeRoot)
     throws IOException, NotASCIIException {
    saveParamDataToPAF(fileName, data,new ParamfileTreePath(treeRoot));
  }

  /**
   *  Write to a file the paramfile. Write errors are logged, not thrown.
   * @param fileName file to write
   * @param data paramfile to write
   * @param treeRoot not used
   * @throws IOException
   */
  protected void saveParamDataToPAF(String fileName, Paramfile data, GTreePath treeRoot)
     throws IOException, NotASCIIException {

    Paramfile param = new Paramfile();

    // Set a header for the file
    String heading = "CONFIGURATION " +
                     TextUtils.currentISODateTime() + "(UT)\n";

    // All keywords are promoted to the root node.
    String keywords[] = null;
    keywords = data.getKeywords();
    for (int i = 0; i < keywords.length; i++) {
      param.put(keywords[i], data.getValue(keywords[i]));
    }

    FileWriter out = null;
    try {
      if ((fileName != null)) {
        out = new FileWriter(fileName);
        param.writeTo(out, heading);
      }
    } catch (IOException e) {
      stdlog_.error("Error writing to file: \n"+
		    e.getMessage());
    }
  }

  /**
   * Add a Paramfile with no specified path corresponding to individual keywords.
   *
   * @param data paramfile.
   */
  public void addParamData(Paramfile data) {
    addParamData(data, (GTreePath)null);
  }
  
  /**
   * Add a Paramfile and specify where in the tree it should go.
   *
   * @param data        paramfile
   * @param treeRoot    the path that keywords in the paramfile will correspond to.
   */
  public void addParamData(Paramfile data, String treeRoot) {
    addParamData(data, new ParamfileTreePath(treeRoot));
  }
  
  /**
   * Add a Paramfile and specify where in the tree it should go.
   *
   * @param data        paramfile
   * @param treeRoot    the path that keywords in the paramfile will correspond to.
   */
  protected void addParamData(Paramfile data, GTreePath treeRoot) {
    DefaultGTreeModel tree = null;
    String keywords[] = null;

    if (treeRoot == null || treeRoot.getPath().length <= 0) {
      tree = tree_;
    } else {
      GTreePath fullPath = prependNode(tree_.getRoot(), treeRoot);
      tree_.addPath(fullPath);
      GTreeNode subRoot = tree_.getNode(fullPath);
      tree = new DefaultGTreeModel(subRoot);
    }

    keywords = data.getKeywords();
    for (int i = 0; i < keywords.length; i++) {
      setValue(tree, keywords[i], data.getValue(keywords[i]));
    }
  }

  /**
   * Add a flat PafFile into the config
   *
   * @param pafData the PafFile
   */
  public void addPafData(PafFile pafData) {
    addPafData(pafData, (GTreePath)null);
  }

  /**
   * Add a flat PafFile and specify where in the tree it should go.
   *
   * @param pafData     the PafFile
   * @param treeRoot    the path that keywords in the PafFile will correspond to.
   */
  protected void addPafData(PafFile pafData, String treeRoot) {
    addPafData(pafData, new ParamfileTreePath(treeRoot));
  }

  /**
   * Add a flat PafFile and specify where in the tree it should go.
   *
   * @param pafData     the PafFile
   * @param treeRoot    the path that keywords in the PafFile will correspond to.
   */
  protected void addPafData(PafFile pafData, GTreePath treeRoot) {
    DefaultGTreeModel tree = null;
    PafData[] data = null;

    if (treeRoot == null || treeRoot.getPath().length <= 0) {
      tree = tree_;
    } else {
      GTreePath fullPath = prependNode(tree_.getRoot(), treeRoot);
      tree_.addPath(fullPath);
      GTreeNode subRoot = tree_.getNode(fullPath);
      tree = new DefaultGTreeModel(subRoot);
    }

    data = pafData.getIdentifierList();
    for (int i = 0; i < data.length; i++) {
      setValue(tree, data[i].getIdentifier(), data[i].getValue());
    }
  }


  /**
   * Helper function that prepends a root node to a treepath.
   *
   * @param root  the node to prepend first
   * @param path  the path to prepend to
   */
  protected static GTreePath prependNode(GTreeNode root, GTreePath path) {
    GTreeNode newPath[] = new GTreeNode[path.getPath().length + 1];
    newPath[0] = root;
    System.arraycopy(path.getPath(), 0, newPath, 1, path.getPath().length);
    return new DefaultGTreePath(newPath);
  }

  /**
   * Set a single string value at a given keyword and branch in the tree.
   * Much like a String index in a hashtable. However, in this case it
   * is possible to index into a subtree of the config tree as well. For
   * example, a call of configinstance.setValue("PROG.KEY" , "value") will
   * set the value of the tree also at any node that matches the indices
   * PROG.KEY (i.e. just the one keyword in this particular case). However,
   * a different call of
   * <tt>structureinstance.setValue("PROG.KEY.SUBKEY" , "subvalue")</tt>
   * will only set the value of the tree at nodes that match the entire
   * sequence of subindices (PROG.KEY.SUBKEY).
   *
   * @param keyword  the tree indices.
   * @param value    the value to set at the corresponding node.
   *
   * @return true if valid path on the tree.
   */
  public boolean setValue(String keyword, String value) {
    return setValue(tree_, keyword, value);
  }

  /**
   * Set a single integer at a given keyword and branch in the tree.
   *
   * @param keyword  the tree indices (see setValue overview for details)
   * @param value    the value to associate at the corresponding node.
   *
   * @return true if valid path on the tree.
   */
  public boolean setValue(String keyword, int value) {
    return setValue(keyword, Integer.toString(value));
  }

  /**
   * Set a single boolean value at a given keyword and branch in the tree.
   *
   * @param keyword  the tree indices (see setValue overview for details)
   * @param value    the value to associate at the corresponding node.
   *
   * @return true if valid path on the tree.
   */
  public boolean setValue(String keyword, boolean value) {
    return setValue(keyword, (value ? "true" : "false"));
  }

  /**
   * Changes a root-to-leaf path and sets the value of the leaf to an Object.
   *
   * @param keyword  should be of form ("a.b.c") or ("a.b") or ("a").
   * @param value    the new Object.
   *
   * @return true if the path changed
   */
  public boolean set(String keyword, Object value) {
    return setValue(tree_, keyword, value);
  }

  /**
   * Changes a root-to-leaf path and sets the value of the leaf to an Object.
   *
   * @param keyword  should be of form ("a.b.c") or ("a.b") or ("a").
   * @param value    the new Object.
   *
   * @return true if the path changed
   */
  public boolean setValue(DefaultGTreeModel tree, String keyword, Object value) {
    ParamfileTreePath path = new ParamfileTreePath(keyword);
    if (!path.isValidPath()) return false;
    setValue(tree, (GTreePath)path, value);
    return true;
  }

  public void setValue(DefaultGTreeModel tree, GTreePath treeRoot, Object value) {
    GTreePath fullPath = prependNode(tree.getRoot(), treeRoot);
    tree.addPath(fullPath);
    tree.getNode(fullPath).set(value);
  }
  
  /**
   * Remove a node that is specified by a keyword.
   *
   * @param keyword  should be of form ("a.b.c") or ("a.b") or ("a").
   */
  public void removeKeyword(String keyword) {
    GTreeNode node = this.getNode(new ParamfileTreePath(keyword));
    if (node == null)
      return;
    node.set(null);
    GTreeNode parent = node.getParent();
    if (parent != null) {
      parent.removeChild(node);
    }
  }
  
  /**
   * Provides a Map of paths to string value pairs defined by that sub tree.
   * A path is a sequence of node in the GTree, which results in a leaf.
   *
   * @param treeRoot should be of form ("a.b") or ("a") or (null) (means to use the entire tree).
   * @return a Map of path/value pairs. The path is a string (usually in the Java way of a.b.c),
   *         and the value is the assigned string value for that path on the tree.
   */
  public Map subTreeToMap(String treeRoot) {
    GTreeNode root = null;
    if (treeRoot == null) {
      root = tree_.getRoot();
    } else {
      root = this.getNode(new ParamfileTreePath(treeRoot));
    }
    
    Map map = new HashMap();
    if (root != null) {
      map = saveSubTreeToMap(map , root);
    }
    return map;
  }
  
  /**
   * Saves a branch/subtree of the GTree to a file.
   * A path is a sequence of node in the GTree, which results in a leaf.
   *
   * @param fileName file to save to.
   * @param treeRoot should be of form ("a.b") or ("a") or (null) (means to use the entire tree).
   */
  public GTreeNode saveSubTreeToPafFile(String fileName, String treeRoot) {
    GTreeNode root = null;
    if (treeRoot == null) {
      root = tree_.getRoot();
    } else {
      root = this.getNode(new ParamfileTreePath(treeRoot));
    }
    
    StringBuffer sb = new StringBuffer();
    if (root != null) {
      sb = saveSubTreeToString(sb, root);
    }
    
    writeConfigFile(fileName, sb);
    return root;
  }
  
  /**
   * Header written at the top of saved configuration files.
   */
  protected static String FILE_HDR =
	    "#!--- USER SELECTION OPTION FILE\n"+
	    "#!--- This is an automatically generated file.\n"+
	    "#!--- It will be read and overwritten.\n"+
	    "#!--- Do not edit this file.\n";


  /**
  * Helper to write the user selections into a file.
  *
  * @param fileName
  * @param sb StringBuffer
  */
  private final void writeConfigFile(String fileName, StringBuffer sb) {
    PrintWriter fOut = null;
    try {
      if (fileName == null) {
        stdlog_.error("Config file name is null");
      } else {
        if (sb != null) {
  	  fOut = new PrintWriter(new FileWriter(fileName));
	  fOut.println(FILE_HDR+"#!--- "+TextUtils.currentISODateTime()+" (UT)\n\n"+
		       sb.toString());
	  fOut.close();
        }
      }
    } catch (IOException io) {
      stdlog_.error("File \"" + fileName + "\" not writed", io);
    }
  }
  
  
  /**
   * Recursive helper function to save paths to strings.
   *
   * @param curr Map that is being added to.
   * @param root the node whose subtree is saved.
   * @return a Map of paths to strings.
   */
  protected Map saveSubTreeToMap(Map curr, GTreeNode root) {
    if (root != null) {
      String value = root.getValue();
      if (value != null) {
        if (root.isLeaf()) {
	  curr.put(root.getPathName(), value);
        }
      }
      Enumeration children = root.getChildren();
      while (children.hasMoreElements()) {
        curr = saveSubTreeToMap(curr, (GTreeNode)children.nextElement());
      }
      return curr;
    } else {
      return curr;
    }
  }
  
  /**
   * Recursive helper function to save paths to string.
   *
   * @param curr StringBuffer that is being added to.
   * @param root the node whose subtree is saved.
   * @return the original StringBuffer with added content.
   */
  public StringBuffer saveSubTreeToString(StringBuffer curr, GTreeNode root) {
    if (curr == null) {
      curr = new StringBuffer();
    }
    if (root != null) {
      String value = root.getValue();
      if (value != null) {
        if (root.isLeaf()) {
      	   curr.append(root.getPathName());
           curr.append("  \"");
	   curr.append(value);
           curr.append("\"\n");
        }
      }
      Enumeration children = root.getChildren();
      while (children.hasMoreElements()) {
	curr = saveSubTreeToString(curr, (GTreeNode)children.nextElement());
      }

      return curr;
    } else {
      return curr;
    }
  }
  
  /**
   * Removes a branch/subtree of the GTree.
   * A path is a sequence of node in the GTree, which results in a leaf.
   * The entire tree below the node represnted by root is removed (including
   * the node that root represents).
   *
   * @param treeRoot should be of form ("a.b") or ("a").
   */
  public void removeSubTree(String treeRoot) {
    GTreeNode root = this.getNode(new ParamfileTreePath(treeRoot));
    if (root == null)
      return;
    removeNodeChildren(root);
  }
  
  // Recursive helper function to remove a node and all its children
  public void removeNodeChildren(GTreeNode root) {
    if (root == null)
      return;
    Enumeration children = root.getChildren();
    while (children.hasMoreElements()) {
      removeNodeChildren((GTreeNode)children.nextElement());
    }
    root.set(null);
    root.getParent().removeChild(root);
  }
  
  /**
   * Get a reference to a node on the tree specified by its path name.
   *
   * @param pathName String version of a path (of form "a.b.c" for example).
   *
   * @return reference to the node, or null if the path is not valid or one or more path components is not on the tree.
   */
  public GTreeNode getNode(String pathName) {
    ParamfileTreePath path = new ParamfileTreePath(pathName);
    return ((path.isValidPath()) ? getNode(path) : null);
  }
  
  /**
   * Get a reference to a node on the tree specified by a GTreePath.
   * @param treeRoot the path to find.
   * @return reference to the node, or null if one or more path components is not on the tree.
   */
  public GTreeNode getNode(GTreePath treeRoot) {
    GTreePath fullPath = prependNode(tree_.getRoot(), treeRoot);
    return tree_.getNode(fullPath);
  }
  
  /**
   * Returns a String value given a path keyword name.
   * Returns an empty string if no such keyword is on the path of tree nodes, or
   * if no value at that node.
   *
   * @param keyword can be keyword or sub.keyword or sub.sub.keyword ...
   *
   * @return the currently set value.
   */
  public String getValue(String keyword) {
     String value = "";
     GTreeNode node = getNode(keyword);
     return ((node != null && node.getValue() != null)
	     ? node.getValue() : value);
  }

  /**
   * Returns an int value given a path keyword name.
   * @param keyword can be keyword or sub.keyword or sub.sub.keyword ...
   *
   * @return the currently set value.
   */
  public int getInteger(String keyword)
	throws NumberFormatException
  {
     return Integer.parseInt(getValue(keyword));
  }

  /**
   * Returns an int value given a path keyword name. The return value is the
   * subtree value for that keyword if the value can be interpreted as an
   * int, otherwise the supplied default value is returned.
   *
   * Warning : this method will never throw a NumberFormatException
   * @param keyword can be keyword or sub.keyword or sub.sub.keyword ...
   * @param defaultValue the default value to return in case of error or if the keyword
   *   is not found
   *
   * @return the subtree value for keyword.
   */
  public int getInteger(String keyword, int defaultValue)
  {
     int retVal = defaultValue;
     try {
       retVal = getInteger(keyword);
     }
     catch(NumberFormatException nfe) {}

     return retVal;
  }

  /**
   * Returns a boolean value given a path keyword name.
   * @param keyword can be keyword or sub.keyword or sub.sub.keyword ...
   *
   * @return the value
   */
  public boolean getBoolean(String keyword) {
     String value = getValue(keyword);
     if ((value.equalsIgnoreCase("T")) ||
         (value.equalsIgnoreCase("Y")) ||
	 (value.equalsIgnoreCase("TRUE")) ||
	 (value.equals("1")))
       return true;

     // any other value is false
     return false;
  }

  /**
   * Returns the Object value given a path keyword name.
   * @param keyword can be keyword or sub.keyword or sub.sub.keyword ...
   *
   * @return the Object
   */
  public Object get(String keyword) {
     Object object = null;
     GTreeNode node = getNode(keyword);
     return ((node != null) ? node.get() : object);
  }

  /**
   * Returns an OHSConfig object rooted at the path defined by the keyword argument.
   * @param keyword should be of form ("a.b") or ("a") or ("b.c").
   * <br>
   * @return an OHSConfig object, or null if there is no such node.
   */
  public OHSConfig getSubConfig(String keyword) {
     OHSConfig config = null;
     GTreeNode node = getNode(keyword);
     return ((node != null) ? new OHSConfig(node) : config);
  }

  public OHSConfig getSuperConfig() { // returns config with root of object's config's parent
     OHSConfig config = null;
     GTreeNode parentRoot = tree_.getRoot().getParent();
     return ((parentRoot != null) ? new OHSConfig(parentRoot) : config);
  }

  public GTreeModel getTree() {
     return tree_;
  }
  
  /**
   * @return a string representation of the tree.
   */
  public String toString() {
    return tree_.toString();
  }
  
  // Path keywords buried in OHSConfig.

  // base directory from which paths are resolved
  public String getBaseDir() {
    return getValue("DIR.BASE");
  }

  // home directory
  public String getHomeDir() {
    return getValue("DIR.HOME");
  }

  // config directory
  public String getConfigDir() {
    return getValue("DIR.CONFIG");
  }

  /*
   * Main method for prepending the base path to a property. Returns null if
   * property value is empty. A USER.OVERRIDE.<key> value takes precedence
   * and is resolved against the home dir. Detects ~/ path shortcuts.
   *
   * @param key The OHS property.
   * @return absolute path.
   */
  protected String prependBase(String key) {
     String value = getValue(key);
     String homeOverride = getValue("USER.OVERRIDE." + key);
     boolean override = (homeOverride.length() > 0);
     if (override) value = homeOverride;
     if (value == null || value.length() <=0) return null;

     // If begins with home symbol, substitute absolute home dir path
     // and construct Java File object as absolute
     if (value.indexOf("~/") == 0) {
       String subPathAfterSym = value.substring(1);
       value = getHomeDir() + subPathAfterSym;
     }

     File file = new File(value);
     // Prepend home dir for override and otherwise prepend base dir to anything specified as relative
     if (!file.isAbsolute()) {
       String dirPrefix = null;
       dirPrefix = (override)?getHomeDir():getBaseDir();
       file = new File(dirPrefix + File.separator + value);
     }

     return file.getAbsolutePath();
  }

  /*
   * Evaluate a node value in the config as a Paramfile property name
   * reference. A referenced Paramfile node value is treated as a
   * keyword and value is returned for that. If the first reference returns
   * no resolution against the Paramfile, the Paramfile is checked against
   * alternate keywords of the form property.N where N runs 1, 2, 3, ...
   * until a value is found or property.N has no value in the config.
   * @param property The OHS property
   * @param originPaf The Paramfile
   * @return The resolved value
   */
  public String evalPropertyFromParamfile(String property, Paramfile originPaf) {
    String value = "";
    String paramRef = getValue(property);
    if (paramRef.length() > 0) {
      value = originPaf.getValue(paramRef);
    }
    if (value.length() == 0) { // Try if alternate references in config node values
      int propCount = 1;
      do {
        paramRef = getValue(property + '.' + propCount);
	propCount++;
	if (paramRef.length() > 0)
          value = originPaf.getValue(paramRef);
      } while (value.length() == 0 && paramRef.length() > 0);
    }
    return value;
  }

  /**
   * Sets the default values of the fields.
   */
  private final void init() {
    // NB. Declare default values for class variables here

    tree_ = null;
  }

  /**
   * OHSConfig constructors.
   */
  public OHSConfig() {
    init();
    DefaultGTreeNode node = new DefaultGTreeNode("config");
    tree_ = new DefaultGTreeModel(node);
  }
  public OHSConfig(GTreeNode root) {
    init();
    tree_ = new DefaultGTreeModel(root);
  }
  public OHSConfig(DefaultGTreeModel tree) {
    init();
    tree_ = tree;
  }
}
