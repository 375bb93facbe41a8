/*
 * Writes one file record into a configurable table by building a literal INSERT statement and
 * running it through the shared connection service. It returns 1 when the service reports success
 * and -1 otherwise.
 */
package org.renvivel.util.datatransfer;

import java.sql.ResultSet;

import org.apache.log4j.Logger;

public class NgasFileDAO {
    static final Logger logger = Logger.getLogger(NgasFileDAO.class);
    private String tableName;
    private SybaseConnectionService archiveService = null;

    public NgasFileDAO (String tableName, SybaseConnectionService archiveService) {
        super();
        this.tableName       = tableName;
        this.archiveService  = archiveService;
    }

    public int insert (NgasFile ngasFile) {
        String logHead = "NgasFileDAO::insert() - ";
        int affectedRows = -1;
        // Text values are wrapped in quotes after escaping. Sizes, ignore and file version are
        // inserted bare, taken from their string form.
        String query = "insert into "+ tableName +
            " (disk_id,file_name,file_id,format,file_size,uncompressed_file_size,compression,ingestion_date,ignore,checksum,checksum_plugin,file_version,file_status,creation_date) "+
            "values ('" + quote(ngasFile.getDiskId()) + "','" + quote(ngasFile.getFileName()) +
            "','" + quote(ngasFile.getFileId()) + "','" + quote(ngasFile.getFormat())  +
             "'," +  ngasFile.getFileSize() + ","+ ngasFile.getUncompressedFileSize() +",'" + quote(ngasFile.getCompression()) +
            "','"+ quote(ngasFile.getIngestionDate()) +"'," + ngasFile.getIgnore() +
            ",'" + quote(ngasFile.getChecksum()) + "','"+quote(ngasFile.getChecksumPlugin()) +
            "'," + ngasFile.getFileVersion() + ",'"+ quote(ngasFile.getFileStatus()) +
            "','"+ quote(ngasFile.getCreationDate()) +"')";
        ResultSet[] rs = new ResultSet[1];
        if (archiveService.executeQuery(query,rs))
            affectedRows = 1;
        return affectedRows;
    }

    // Escapes single quotes so a value cannot end its SQL string literal
    private static String quote (Object value) {
        // Embedded quotes are doubled, so "O'Brien" becomes "O''Brien". A null value becomes the
        // text "null".
        return String.valueOf(value).replace("'", "''");
    }

}
