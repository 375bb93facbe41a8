/*
 * Holds configuration keywords as a tree of GTreeNodes in a DefaultGTreeModel, with a process-wide
 * instance created on demand. A keyword is parsed by ParamfileTreePath and resolved below the
 * current root. setValue adds any missing nodes along that path and stores the value in the last
 * one, while lookups such as getValue, get and getSubConfig only read. Paramfile and PafFile
 * contents can be merged either at the root or under a given sub-path, which is created first.
 */
package org.renvivel.ohs.utilities;

import java.io.IOException;

/**
 * OHSConfig is a singleton container for the OHS configuration keywords
 */
public class OHSConfig
{


  private static final String rcsid = "$Id: OHSConfig.java,v 1.13 2002/02/04 10:51:28 jdoe Exp $";

  private static org.apache.log4j.Category stdlog_ =
      org.apache.log4j.Category.getInstance( OHSConfig.class);

  protected static OHSConfig instance_ = null;

  /**
   * The first call builds a default configuration whose root node is named "config", unless
   * setInstance stored one earlier.
   */
  public static OHSConfig getInstance()
  {
    if( instance_ == null)
      instance_ = new OHSConfig();
    return instance_;
  }

  /**
   * Storing null makes the next getInstance call build a fresh default instance.
   */
  public static void setInstance( OHSConfig instance)
  {
    instance_ = instance;
  }

  public static boolean isSingletonSet()
  {
    return (instance_==null)?false:true;
  }

  protected DefaultGTreeModel tree_;

  /**
   * This limit is passed only by the single-argument addParamfile; the overload taking a tree path
   * uses the Paramfile constructor without a line limit.
   */
  protected static int maxParamFileLines_ = 10000;


  public OHSConfig( GTreeNode root)
  {
    tree_ = new DefaultGTreeModel( root);
  }

  public OHSConfig( DefaultGTreeModel tree)
  {
    tree_ = tree;
  }

  public OHSConfig()  {

     GTreeNode root  = new DefaultGTreeNode( "config");
     tree_ = new DefaultGTreeModel( root);

 }


 public void addParamfile( String filepath, String treePath) throws IOException,
  NotASCIIException {
      addParamData( new Paramfile( filepath), new ParamfileTreePath( treePath));
  }


  public void addParamfile( String filepath) throws IOException,
  NotASCIIException {
    addParamData( new Paramfile( filepath, maxParamFileLines_), (GTreePath) null);
  }

  public void addParamData( Paramfile data)  {
     addParamData( data, (GTreePath) null);
  }

  public void addParamData( Paramfile data, String treePath)  {
     addParamData( data, new ParamfileTreePath( treePath));
   }


  protected void addParamData( Paramfile data, GTreePath treePath)
  {
    DefaultGTreeModel localTree = null;

    // A sub-path is used only when it is non-null and has at least one node; otherwise keywords go
    // directly under the root of tree_. The sub-path is created below the root first, and a model
    // rooted at its last node then receives the keywords.
    if( treePath != null  && treePath.getPath().length>0)
    {

      GTreePath fullTreePath = prependNode( tree_.getRoot(), treePath);

      tree_.addPath( fullTreePath);

      GTreeNode node = tree_.getNode( fullTreePath);

      localTree = new DefaultGTreeModel( node);
    }

    else
    {
      localTree = tree_;
    }



    String[] keywords = data.getKeywords();

    for( int i=0; i< keywords.length; i++)
    {
      String keyword = keywords[i];
      setValue( localTree, keyword, data.getValue( keyword));
    }
  }


  public void addPafData( PafFile data)   {
       addPafData( data, (GTreePath) null);
   }

   protected void addPafData( PafFile data, String treePath)  {
      addPafData( data, new ParamfileTreePath( treePath));
    }


 protected void addPafData( PafFile data, GTreePath treePath)
 {
   DefaultGTreeModel localTree = null;

   if( treePath != null  && treePath.getPath().length>0)
   {

     GTreePath fullTreePath = prependNode( tree_.getRoot(), treePath);

     tree_.addPath( fullTreePath);

     GTreeNode node = tree_.getNode( fullTreePath);

     localTree = new DefaultGTreeModel( node);
   }

   else
   {
     localTree = tree_;
   }


   PafData[] ident = data.getIdentifierList();

   for( int i=0; i< ident.length; i++)
   {
     setValue( localTree, ident[i].getIdentifier(), ident[i].getValue());
   }
 }


  /**
   * Builds an array one longer than the path, with node at index 0 and the path copied to indices
   * 1 onward. For example, a two-node path [a, b] becomes [node, a, b]. treePath must not be null.
   */
  protected static GTreePath prependNode( GTreeNode node, GTreePath treePath)
  {
    GTreeNode[] fullPathData = new GTreeNode[treePath.getPath().length+1];

    fullPathData[0] = node;

    System.arraycopy( treePath.getPath(), 0, fullPathData, 1, treePath.getPath().length);

    return new DefaultGTreePath( fullPathData);
  }


  public boolean setValue( String keyword, String value)   {

      return setValue( tree_, keyword, value);

  }

  public boolean setValue( String keyword, int value)   {

      return setValue( keyword, String.valueOf( value));
  }

  public boolean setValue( String keyword, boolean value)   {

      return setValue( keyword, value?"true":"false");

  }

 public boolean set( String keyword, Object value)   {

     return setValue( tree_, keyword, value);

 }

  /**
   * When ParamfileTreePath rejects the keyword, false is returned and the tree is left unchanged.
   * Otherwise the path is created as needed and the value is stored with set(Object). The int and
   * boolean overloads convert to a String first, giving for example "42" or "false".
   */
  public boolean setValue( DefaultGTreeModel tree, String keyword, Object value)
  {

      boolean valid = true;

      ParamfileTreePath treePath = new ParamfileTreePath( keyword);

      if( ! treePath.isValidPath()) {
          valid = false;
      }
      else {
        GTreePath fullPath = prependNode( tree.getRoot(), treePath);

        tree.addPath( fullPath);

        GTreeNode node = tree.getNode( fullPath);

        node.set( value);
      }
      return valid;


  }



  /**
   * A keyword that resolves to no node is ignored; otherwise the value is cleared before the node
   * is detached from its parent.
   */
  public void removeKeyword( String keyword)
  {
    GTreeNode node = getNode( new ParamfileTreePath( keyword));

    if( node != null)
    {
      node.set( null);

      GTreeNode parent = node.getParent();
      
      if( parent != null)
          parent.removeChild( node);
      
    }
  }


  public GTreeNode getNode( String keyword)   {
      GTreeNode node = null;


      ParamfileTreePath treePath = new ParamfileTreePath( keyword);

      if( treePath.isValidPath()) {

         node =  getNode( treePath);

      }
      return node;
  }


  public GTreeNode getNode( GTreePath treePath)   {
          GTreePath fullPath = prependNode( tree_.getRoot(), treePath);

          GTreeNode node = tree_.getNode( fullPath);

          return node;

  }

  /**
   * Returns "" instead of null for an invalid keyword, a missing node or a null value. As a
   * result, getInteger throws NumberFormatException for a missing keyword, and the overload with a
   * default returns that default for a missing or non-numeric value such as "12x".
   */
  public String getValue( String keyword)
  {
    String value = "";
    GTreeNode node = getNode( keyword);
    if( node!=null && node.getValue()!=null)
      value = node.getValue();

    return value;
  }



  public int getInteger( String keyword) throws NumberFormatException
  {
    return Integer.parseInt( getValue( keyword));
  }

  public int getInteger( String keyword, int defaultValue)
  {
    int ret;
    try {
      ret = getInteger( keyword);
    }
    catch( NumberFormatException e) {
      ret = defaultValue;
    }
    return ret;
  }


  public boolean getBoolean( String keyword)
  {
    String val = getValue( keyword);

		// "TRUE" in any letter case, or exactly "1", yields true; values such as "0" or "false"
		// yield false.
		if( val.equalsIgnoreCase( "") ||
			  val.equalsIgnoreCase( "") ||
			  val.equalsIgnoreCase( "TRUE") ||
			   val.equals( "1"))
            return true;
		else
			  return false;

	}

  /**
   * Returns the raw object stored with set, not its string form, or null when the keyword resolves
   * to no node.
   */
  public Object get( String keyword)   {
      Object obj = null;

      GTreeNode node = getNode( keyword);

      if( node!=null)
          obj = node.get();


      return obj;
  }


  /**
   * Returns null when the keyword is invalid or not found.
   */
  public OHSConfig getSubConfig( String keyword)
  {
    OHSConfig config = null;

    GTreeNode node =  getNode( keyword);

    if( node!=null)
      config = new OHSConfig( node);

    return config;
  }



  /**
   * Returns null when the current root has no parent.
   */
  public OHSConfig getSuperConfig()
  {
    OHSConfig config = null;

    GTreeNode root = tree_.getRoot();


    GTreeNode node = root.getParent();

    if( node!=null)
      config = new OHSConfig( node);

    return config;
  }



  /**
   * Returns tree_ itself, so changes made through the returned model affect this configuration.
   */
  public GTreeModel getTree()
  {
    return tree_;
  }

  public String toString()
  {
    return tree_.toString();
  }

}
