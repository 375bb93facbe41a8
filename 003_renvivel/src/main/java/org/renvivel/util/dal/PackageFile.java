package org.renvivel.util.dal;

import java.sql.Timestamp;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * Bean for the PackageFile entity.
 * A PackageFile is a filesystem file.
 * 
 */
public class PackageFile {

   /**
    * 
    * Map for the possible types of package file. This is used to represent
    * type convertion in-out from the database.
    *
    */
   public enum Type {
      /**
       * The one-letter code is what is stored in the database and what toString returns; lookup is
       * keyed by it.
       */
      RAW("R"),
      CALIBPROD("M"),
      SCIENCEPROD("S"),
      AUX("A");

      private final String type;

      /**
       * Filled once from all constants in the static block below, keyed by the database code, not
       * the enum name.
       */
      private static final Map<String, Type> lookup = new HashMap<String, Type>();

      static {
         for (Type s : EnumSet.allOf(Type.class))
            lookup.put(s.toString(), s);
      }

      Type(String type) {
         this.type = type;
      }

      @Override
      public String toString() {
         return type;
      }

      /**
       * Returns null for an unknown or null code, so callers reading the file type column may get
       * a null Type.
       */
      public static Type get(String type) { 
         return lookup.get(type); 
      }

      // Determines the file type from the two-character prefix of the
      // file name, otherwise RAW
      public static Type fromName(String name) {
         // Requires a name of at least two characters; shorter names throw
         // StringIndexOutOfBoundsException. Only the exact prefixes "A.", "M." and "S." are
         // recognised; everything else counts as RAW.
         if (name.substring(0,2).equals("A."))
            return Type.AUX;
         else if (name.substring(0,2).equals("M."))
            return Type.CALIBPROD;
         else if (name.substring(0,2).equals("S."))
            return Type.SCIENCEPROD;
         else
            return Type.RAW;      
      }
   }

   /**
    * Two files are equal when both path and file name match; package id and other fields are
    * ignored. A non-PackageFile argument throws ClassCastException, a null one
    * NullPointerException, and null path or name on this object throws as well. hashCode is not
    * overridden, so hashed collections will not treat equal files as the same.
    */
   @Override
   public boolean equals(Object o) {
      if (this == o) return true;
      PackageFile thisFile = this;
      PackageFile other = (PackageFile)o;
      return (thisFile.getFilePath().equals(other.getFilePath())) &&
            (thisFile.getFileName().equals(other.getFileName()));
   }

   // Here are the fields of the bean
   private Integer d_packageId = null;
   private Timestamp d_ingestionDate = null;
   private Timestamp d_acquisitionDate = null;
   private String d_filePath = null;
   private String d_fileName = null;
   private String d_fileId = null;
   private Type d_fileType = null;
   private Date d_keyRepIngestionDate;
   private Date d_keyRepLastModificationDate;
   private Integer d_keyRepQualityFlag;

   // Here are the getters and setters
   public Integer getPackageId() {
      return d_packageId;
   }
   public void setPackageId(Integer id) {
      this.d_packageId = id;
   }
   public Timestamp getIngestionDate() {
      return d_ingestionDate;
   }
   public void setIngestionDate(Timestamp date) {
      this.d_ingestionDate = date;
   }
   public String getFileName() {
      return d_fileName;
   }
   public void setFileName(String name) {
      this.d_fileName = name;
   }   
   public String getFileId() {
      return d_fileId;
   }
   public void setFileId(String id) {
      this.d_fileId = id;
   }      
   public String getFilePath() {
      return d_filePath;
   }
   public void setFilePath(String path) {
      this.d_filePath = path;
   }
   public Type getFileType() {
      return d_fileType;
   }
   public void setFileType(Type type) {
      this.d_fileType = type;
   }
   public Timestamp getAcquisitionDate() {
      return d_acquisitionDate;
   }
   public void setAcquisitionDate(Timestamp date) {
      this.d_acquisitionDate = date;
   }

   
   /**
    * @return the d_keyRepIngestionDate
    */
   public Date getKeyRepIngestionDate() {
      return d_keyRepIngestionDate;
   }
   /**
    * @param keyRepIngestionDate the d_keyRepIngestionDate to set
    */
   public void setKeyRepIngestionDate(Date keyRepIngestionDate) {
      this.d_keyRepIngestionDate = keyRepIngestionDate;
   }
   /**
    * @return the d_keyRepLastModificationDate
    */
   public Date getKeyRepLastModificationDate() {
      return d_keyRepLastModificationDate;
   }
   /**
    * @param keyRepLastModificationDate the d_keyRepLastModificationDate to set
    */
   public void setKeyRepLastModificationDate(Date keyRepLastModificationDate) {
      this.d_keyRepLastModificationDate = keyRepLastModificationDate;
   }
   /**
    * @return the d_keyRepQualityFlag
    */
   public Integer getKeyRepQualityFlag() {
      return d_keyRepQualityFlag;
   }
   /**
    * @param keyRepQualityFlag the d_keyRepQualityFlag to set
    */
   public void setKeyRepQualityFlag(Integer keyRepQualityFlag) {
      this.d_keyRepQualityFlag = keyRepQualityFlag;
   }
  
}
