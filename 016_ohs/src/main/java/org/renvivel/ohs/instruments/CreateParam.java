/*
 * Turns the type string carried by a ParamMetaData into a new instance of the matching Parameter
 * subclass, passing the same metadata to its constructor.
 */
package org.renvivel.ohs.instruments;

public class CreateParam {
    
    /**
     * Matching is exact and case-sensitive, so "Integer" or "integer " match nothing; a null pMeta
     * or a null type throws NullPointerException.
     */
    static Parameter Create (ParamMetaData pMeta) throws NullPointerException
    {
        
        
        String parameterType=null;
        
        Parameter p = null;
        parameterType = pMeta.getType();
        
        if (parameterType.equals("integer"))
            p = new IntegerParameter(pMeta);
        else if (parameterType.equals("coord")) 
            p = new CoordParameter(pMeta);
        else if (parameterType.equals("number"))
            p = new  NumberParameter(pMeta);
        else if (parameterType.equals("numlist"))
            p = new NumListParameter(pMeta);         
        else if (parameterType.equals("intlist"))
            p = new IntListParameter(pMeta);         
        else if (parameterType.equals("intrect"))
            p = new IntRectParameter(pMeta);         
        else if (parameterType.equals("keyword"))
            p = new KeywordParameter(pMeta);         
        else if (parameterType.equals("pixel"))
            p = new PixelParameter(pMeta);         
        else if (parameterType.equals("string"))
            p = new StringParameter(pMeta);         
        else if (parameterType.equals("keyword"))
            p = new KeywordParameter(pMeta);         
        else if (parameterType.equals("keywordlist"))
            p = new KeywordListParameter(pMeta);         
        else if (parameterType.equals("boolean"))
            p = new BooleanParameter(pMeta);         
        else if (parameterType.equals("file"))
            p = new FileParameter(pMeta);         
        else if (parameterType.equals("filename"))
            p = new FilenameParameter(pMeta);         
        else if (parameterType.equals("paramfile"))
            p = new ParamFileParameter(pMeta);         
        
        
        // Null when no branch matched, so callers must handle a null Parameter for unknown types.
        return p;
    }
    

}
