/*
 * Identifies the format of a file or byte buffer by testing it against a list of FormatDescription
 * entries and returning the first one that matches. A single shared instance is created lazily by
 * whichever getInstance overload runs first. The reader-based overload loads descriptions through
 * FormatDescriptionReader and records the largest offset plus magic length as minBufferSize.
 * identify(File) reads only that many leading bytes and passes them to identify(byte[]), which
 * scans a snapshot of the list. main runs this over one directory and reports files whose short
 * name is not in a fixed list.
 */
package org.renvivel.ohs.core.utilities;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.commons.collections.CollectionUtils;

/**
 * Class that provides a list of {@link FormatDescription} objects 
 * representing a set of known formats. A reference-based singleton.
 * @see FormatDescription
 */
public class FormatIdentification {

    /** List of known FormatDescription objects */
    private List descriptions;

    /** Holds value of property minimum buffer size. */
    private int minBufferSize;
    
    /**
     * Shared instance. Once it is set, every later getInstance call returns it unchanged,
     * whichever overload is used.
     */
    private static FormatIdentification format = null;
    
    /**
     * Constructor used to build the singleton instance
     */
    private  FormatIdentification() {
        descriptions = new ArrayList();
        init();
    }

    private  FormatIdentification(InputStreamReader is) {
        // If reading fails, the stack trace is printed and the instance keeps whatever
        // descriptions were added before the failure; the caller gets no exception.
        try {
			descriptions = new ArrayList();
			init(is);
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * The instance is built with the no-argument constructor on the first call only; if the reader
     * overload ran first, its loaded instance is returned instead.
     */
    public static FormatIdentification getInstance() {
    	if (FormatIdentification.format == null)
    		FormatIdentification.format = new FormatIdentification();
    	return FormatIdentification.format;
    }
    
    /**
     * The reader is consumed only when no instance exists yet; otherwise it is left unread and
     * unclosed.
     */
    public static FormatIdentification getInstance(InputStreamReader is) {
    	if (FormatIdentification.format == null)
    		FormatIdentification.format = new FormatIdentification(is);
    	return FormatIdentification.format;
    }
    
    /**
    * Tries to identify the format of the data provided by the byte array. 
    * @param data The data to identiy the format for.
    * @return The description object if the data matched a known aformat 
    * <code>null</code> otherwise
    */
    public FormatDescription identify(byte[] data) {
        
    	List localDescription =  new ArrayList();
    	
    	// A null or empty buffer never matches; it logs to standard output and returns null before
    	// the list is touched.
    	if(data == null || data.length <1){
    		System.out.println("----------------------------- Format Description: data is null or < 1");
    		return null;
    	}
    	
    	// attempt to be as thread safe as possible
    	synchronized (descriptions) {
    		// Copying under the list's lock lets the matching loop below run without holding it,
    		// so descriptions added meanwhile are not seen by this call.
    		Iterator iter = descriptions.iterator();
    		CollectionUtils.addAll(localDescription, iter);
		}
        
        // The first description whose matches accepts the data wins, so list order, which is the
        // order descriptions were read, sets priority when two entries could both match.
        for(Iterator i = localDescription.iterator(); i.hasNext();) {
            FormatDescription desc = (FormatDescription) i.next();
            if(desc.matches(data))
                return desc;
        }
        return null;
    }
    
    /**
     * Tries to identify the format of the file. 
     * @param file The data to identiy the format for.
     * @return The description object if the data matched a known aformat 
     * <code>null</code> otherwise
     */
     
     public FormatDescription identify(File file)  {
         // Directories and missing paths return null without any read.
         if(!file.isFile()) {
             return null;
         }
         // At most minBufferSize bytes are read from the start. With minBufferSize 12, a 5000-byte
         // file gives 12 bytes and a 5-byte file gives all 5. With minBufferSize 0 the buffer is
         // empty, so identify(byte[]) returns null.
         long size = file.length();
         int numBytes;
         if(size > minBufferSize) {
             numBytes = minBufferSize;
         } else {
             numBytes = (int) size;
         }
         byte[] data = new byte[numBytes];
         
         // read buffer
         RandomAccessFile in = null;
         
         try {
             in = new RandomAccessFile(file,"r");
             // readFully throws EOFException if the file has become shorter than numBytes since
             // length() was taken; that, like any other IOException, yields null.
             in.readFully(data); 
             in.close();
         } catch (IOException ioe) {
             return null;
         } finally {
             try {
            	 if (in != null)
            		 in.close();
             } catch (IOException ioe) { 
             }
         }
         
         // match buffer
         return identify(data);
     }
    
    /**
     * Builds the built-in table of formats; no descriptions are loaded from it.
     */
    private void init() {
    		
    		// Entries are eight semicolon-separated fields each, with the magic bytes written
    		// either as hex digits or as a quoted literal. The same format name can appear in
    		// several entries, one per alternative signature.
    		String formatString = "archive;BZ2;Bzip2 (bz2);application/x-bzip2;bz2,tbz2;0;"
                + "425a683931;20;"
                + "archive;GZ;GNU Zip (gz);application/x-gzip;gz,tgz;0;"
                + "1f8b;20;"
                + "archive;RAR;Rar;application/x-rar-compressed;rar;0;"
                + "526172211a;20;"
                + "archive;ZIP;PKWare Zip (ZIP);application/zip;zip;0;"
                + "\"PK\";20;"
                + "audio;MIDI;Midi (MID);audio/unknown;mid,midi;0;"
                + "\"MThd\";20;"
                + "audio;MP3;MPEG audio (mp3);audio/mpeg;mp3,mp2;0;"
                + "\"ID3\";20;"
                + "doc;HTML;Hypertext Markup Language (HTML);text/html;htm,html;0;"
                + "\"<HEAD\";20;"
                + "doc;HTML;Hypertext Markup Language (HTML);text/html;htm,html;0;"
                + "\"<head\";20;"
                + "doc;HTML;Hypertext Markup Language (HTML);text/html;htm,html;0;"
                + "\"<TITLE\";20;"
                + "doc;HTML;Hypertext Markup Language (HTML);text/html;htm,html;0;"
                + "\"<title\";20;"
                + "doc;HTML;Hypertext Markup Language (HTML);text/html;htm,html;0;"
                + "\"<!doctype HTML\";20;"
                + "doc;HTML;Hypertext Markup Language (HTML);text/html;htm,html;0;"
                + "\"<!DOCTYPE HTML\";20;"
                + "doc;HTML;Hypertext Markup Language (HTML);text/html;htm,html;0;"
                + "\"<!--\";20;"
                + "doc;HTML;Hypertext Markup Language (HTML);text/html;htm,html;0;"
                + "\"<html\";20;"
                + "doc;HTML;Hypertext Markup Language (HTML);text/html;htm,html;0;"
                + "\"<HTML\";20;"
                + "doc;HTML;Hypertext Markup Language (HTML);text/html;htm,html;0;"
                + "\"<h1>\";20;"
                + "doc;HTML;Hypertext Markup Language (HTML);text/html;htm,html;0;"
                + "\"<H1>\";20;"
                + "doc;XML;Extensible Markup Language (XML);text/xml;xml;0;"
                + "\"<?xml\";10;"
                + "doc;PDF1.3;Portable Document Format (PDF);application/pdf;pdf;0;"
                + "\"%PDF-1.3\";20;"
                + "doc;PDF1.4;Portable Document Format (PDF);application/pdf;pdf;0;"
                + "\"%PDF-1.4\";20;"
                + "doc;PDF1.5;Portable Document Format (PDF);application/pdf;pdf;0;"
                + "\"%PDF-1.5\";20;"
                + "doc;PS;PostScript (PS);application/postscript;ps;0;"
                + "\"%!\";20;"
                + "doc;RTF;Rich Text Format (RTF);text/rtf;rtf;0;"
                + "\"{\rtf\";20;"
                + "exec;EXE;DOS/Windows executable (EXE);application/x-dosexec;exe;0;"
                + "\"MZ\";20;"
                + "image;BMP;Windows Bitmap (BMP);image/bmp;bmp;0;"
                + "\"BM\";40;"
                + "image;GIF;Graphics Interchange Format (GIF);image/gif;gif;0;"
                + "\"GIF8\";40;"
                + "image;JPEG;Joint Photographic Experts Group (JPG);image/jpeg;jpg;0;"
                + "ffd8ff;40;"
                + "image;PBM;Portable Bitmap (PBM);image/x-portable-bitmap;pgm;0;"
                + "\"P1\";40;"
                + "image;PBM;Portable Bitmap (PBM);image/x-portable-bitmap;pgm;0;"
                + "\"P4\";40;"
                + "image;PGM;Portable Graymap (PGM);image/x-portable-greymap;pgm;0;"
                + "\"P2\";40;"
                + "image;PGM;Portable Graymap (PGM);image/x-portable-greymap;pgm;0;"
                + "\"P5\";40;"
                + "image;PNG;Portable Network Graphics (PNG);image/png;png;0;"
                + "89504e470d0a1a;40;"
                + "image;PPM;Portable Pixmap (PPM);image/x-portable-pixmap;ppm;0;"
                + "\"P3\";40;"
                + "image;PPM;Portable Pixmap (PPM);image/x-portable-pixmap;ppm;0;"
                + "\"P6\";40;"
                + "image;TIFF;Tag Image File Format (TIFF);image/tiff;tif;0;"
                + "4d4d002a;40;"
                + "image;TIFF;Tag Image File Format (TIFF);image/tiff;tif;0;"
                + "49492a00;40;"
                + "video;AVI;Audio Video Interleave (AVI);video/x-msvideo;avi;8;"
                + "41564920;20;"
                + "video;MOV;Quicktime video (MOV);video/quicktime;mov;4;"
                + "\"moov\";20;"
                + "video;MPEG;MPEG video (MPG);video/mpeg;mpg,mpeg;0;000001b3;20;"
                + "video;MPEG;MPEG video (MPG);video/mpeg;mpg,mpeg;0;000001ba;20;";
    		StringReader reader = new StringReader(formatString);
    }
    
    private void init(InputStreamReader inStreamReader) throws IOException {
        
        FormatDescriptionReader in = new FormatDescriptionReader(inStreamReader);
        FormatDescription description;
        
        // Descriptions are read until the reader returns null, and each is appended, so their
        // order in the input becomes the matching order.
        while ((description = in.read()) != null) {

            byte[] magic = description.getMagicBytes();
            Integer offset = description.getOffset();
            // minBufferSize grows to the largest offset plus magic length seen; an entry with
            // offset 8 and 4 magic bytes needs 12. Entries lacking either value are still added
            // but do not change the size.
            if (magic != null)
                if (offset != null)
                    if (offset.intValue() + magic.length > minBufferSize) {
                        minBufferSize = offset.intValue() + magic.length;
                    }
            descriptions.add(description);
        }
        
        // The reader is closed only after a complete read; an IOException from in.read() skips
        // this close and propagates to the constructor.
        inStreamReader.close();
    }
     
    public static void main(String[] args) {
    	
    	//Strings of the supported file formats from transfer meta data quality report.
    	Vector supportedFigureFormats = new Vector();
    	// Short names counted as supported; the check in the loop is exact, case-sensitive string
    	// equality through Vector.contains.
    	supportedFigureFormats.add("JPG");
    	supportedFigureFormats.add("JPEG");
    	supportedFigureFormats.add("PNG");
    	supportedFigureFormats.add("PDF1.0");
    	supportedFigureFormats.add("PDF1.1");
    	supportedFigureFormats.add("PDF1.2");
    	supportedFigureFormats.add("PDF1.3");
    	
    	
    	FileReader inStreamReader = null;
		try {
			
			inStreamReader = new FileReader("D:/TEMP/metadata/formats.txt");
			
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		FormatIdentification identification = FormatIdentification.getInstance(inStreamReader);
		File directory = new File("J:/tmp/P74_pdf");
				
		File[] fileList = directory.listFiles();
		
		for (int i=0;i<fileList.length;i++) {
		    // Each directory entry goes through identify(File), so subdirectories come back null
		    // and are reported the same way as unrecognised files.
		    FormatDescription desc = identification.identify(fileList[i].getAbsoluteFile());
		    if (desc == null) {
		        System.out.println("Error getting description for file: "+fileList[i].getAbsolutePath());
		        continue;
		        
		    }
			String shortDesc = desc.getShortName();
			// Matched files are only reported, never changed, when their short name is not in the
			// supported list.
			if (!(supportedFigureFormats.contains(shortDesc))) {
				System.out.println("The format "+shortDesc+" is not supported (file: "+fileList[i].getAbsolutePath());			
			}
		}
		System.out.println("Done");
    }

}
