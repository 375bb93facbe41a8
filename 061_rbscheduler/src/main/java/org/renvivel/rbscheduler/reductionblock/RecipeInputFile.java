/*
 * Holds one pairing of an input file path and its type string, which RBSetupTask reads back when
 * writing SOF files; both fields are fixed at construction and only returned afterwards.
 */
package org.renvivel.rbscheduler.reductionblock;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * Class {@code RecipeInputFile} exists to assist with the creation
 * of SOF files.
 *
 */
public class RecipeInputFile {

  static final Logger logger = Logger.getLogger (RecipeInputFile.class);

  private static final String classLogName = "RecipeInputFile";


  private final File filePath;
  private final String fileType;




  /**
   * Constructs a {@code RecipeInputFile}.
   *
   */
  public RecipeInputFile (final File filePath,
                          final String fileType) throws NullPointerException {
    logger.trace (classLogName + "::RecipeInputFile()");

    // A null in either argument is logged at fatal level with both values and thrown as
    // NullPointerException, so neither getter can return null.
    if (filePath == null || fileType == null) {
      String msg = classLogName + "::RecipeInputFile()" +
                   " - filePath [" + filePath + "] and fileType [" + fileType +
                   "] must not be null.";

      logger.fatal (msg);

      throw new NullPointerException (msg);
    }

    this.filePath = filePath;
    this.fileType = fileType;
  }




  public File getFilePath () {
    logger.trace (classLogName + "::getFilePath()");

    return this.filePath;
  }




  public String getFileType () {
    logger.trace (classLogName + "::getFileType()");

    return this.fileType;
  }


} /* class RecipeInputFile */
