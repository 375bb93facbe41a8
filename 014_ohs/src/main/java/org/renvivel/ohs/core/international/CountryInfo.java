package org.renvivel.ohs.core.international;

import java.util.Vector;

public class CountryInfo {
    
    public static final String[] KEYWORDS = { 
        "CODE", "CITY", "STATE", "ZIP" 
    };
    public static final int KW_CODE = 0;
    public static final int KW_CITY = 1;
    public static final int KW_STATE = 2;
    public static final int KW_ZIP = 3;
    private String name;
    private String postcode;
    private String isocode;
    private String cformat;
    
    /**
     * Keyword indices in the order they appear in the city format, repeats included.
     */
    private Vector<Integer> usedKeywords;
    private int[] usedKeywordIndices;
    
    private String cityOutputFormat;
    private boolean generic;
    
   public CountryInfo (String name, String cformat) throws IllegalArgumentException {
      this(name,null,null,cformat);
      // Set after the delegated constructor has already marked the entry non-generic.
      this.generic=true;
      
   }
    
   public CountryInfo (String name, String postcode, String isocode, String cformat) 
                                 throws IllegalArgumentException {
        
       if(name==null || cformat == null)
           throw new IllegalArgumentException("Null argument");
        
       // Convert to uppercase, and remove all the 
       // preceeding and trailing blanks.
       
       if(postcode!=null) postcode = postcode.trim ().toUpperCase ();
       // ISO codes are stored lowercase and postal codes uppercase, matching the case conversion
       // done by the lookups in International.
       if(isocode!=null)  isocode  = isocode.trim ().toLowerCase ();
       
       this.name  = name.trim ().toUpperCase ();
       this.postcode  = postcode;
       this.isocode   = isocode;
       cformat = cformat.trim ();
       this.cformat = cformat;
       this.generic=false;
       
       usedKeywords = new Vector<Integer> ();
       processCityFormat ();
   }
   
   public String getCityFormat () {
      return this.cformat;
   }
   
   public String getCityOutputFormat () {
      return this.cityOutputFormat;
   }
   
   public String getIsoCode () {
      return this.isocode;
   }
   
   public String getName () {
      return this.name;
   }
   
   public String getPostCode () {
      return this.postcode;
   }
   
   //
   // Returns an array of integers that are indices in KEYWORDS,
   // representing the keywords that are mandatory for the country.
   //
   // For example, if KEYWORDS is 
   //    { "CODE", "CITY", "STATE", "ZIP" }
   // for a city format using CITY, STATE and ZIP,
   // getUsedKeywordIndices() will return
   //    { 1, 2, 3 }
   //
   public int[] getUsedKeywordIndices () {
      return this.usedKeywordIndices;
   }
   
   public boolean isKeywordMandatory (int keyword) {
       
       // Linear scan; the keyword list holds at most one entry per '%' in the format.
       for(int i=0; i<usedKeywordIndices.length; i++) {
           if(usedKeywordIndices[i]==keyword)
               return true;
       }
       
       return false;
   }
   
   //
   // By processing the cityFormat parameter, it generates
   //   - initializes the usedKeywords collection and the corresponding
   //     usedKeywordIndices indexed collection.
   //   - cityOutputFormat, which can be passed directly to
   //       String.format.
   //
   private void processCityFormat ()  {
      StringBuilder fmt = new StringBuilder ();
      int kIndex = 0;
      
      // A format such as "%CITY, %STATE %ZIP" splits into "", "CITY, ", "STATE ", "ZIP"; the
      // output format becomes "%s, %s %s" with indices {1, 2, 3}.
      String[] components = cformat.split("%");
      
      for(int i=0;i<components.length;i++) {
          
         String component = components[i];
         boolean componentProcessed = false;
         for(int j=0; j<KEYWORDS.length; j++) {  
             String keyword = KEYWORDS[j];
             // Matching is by prefix, so text right after a keyword is kept as literal output, and
             // the first matching keyword in KEYWORDS wins.
             if(component.startsWith (keyword)) {
                 // This is one of the recognized keywords.
                 usedKeywords.add (kIndex, j);
                 // Literal text is copied as-is, so a further format specifier in it would be
                 // interpreted by String.format later.
                 fmt.append ("%s").append(component.substring (keyword.length()));
                 componentProcessed = true;
                 kIndex++;
                break;
             }
         }
          
          if(!componentProcessed) {
              // Only text before the first '%' may be free text; every later piece must start with
              // a keyword or the format is rejected.
              if (i == 0) {
                  // The first component.
                  fmt.append(component);
              }
              else {
                  throw new IllegalArgumentException("Unknown keyword: " + component );
              }
          }
      }
      
      this.cityOutputFormat = fmt.toString ();
      
     
      Integer[] temp = new Integer[0];
      temp = usedKeywords.toArray(temp);
      this.usedKeywordIndices = new int[ temp.length ];
      for(int i=0;i<temp.length;i++) {
          usedKeywordIndices[i] = temp[i];
      }
   }
   
   public boolean isGeneric() {
       return this.generic;
   }
   
   
   @Override
    public String toString () {
        StringBuilder sb = new StringBuilder();
        sb.append("CountryInfo[").append ( getName() ).append (",")
             .append ( getPostCode() ).append (",").append ( getIsoCode() )
             .append ("]");
        return sb.toString ();
    }   
}
