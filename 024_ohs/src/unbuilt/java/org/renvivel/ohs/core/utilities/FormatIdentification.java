/*
 * Matches byte content against a list of format descriptions to name a file's format. The shared
 * instance is built by getInstance from a description stream, which init reads through
 * FormatDescriptionReader while tracking the largest offset plus magic-byte length seen.
 * identify(File) reads only that many leading bytes and hands them to identify(byte[]), which
 * returns the first description in list order that matches. The first getInstance call fixes the
 * descriptions, and later calls return the same instance whatever reader they pass.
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

public class FormatIdentification {

    /**
     * Descriptions are kept in stream order, and that order matters because identify returns the
     * first match, so an earlier broad pattern hides later narrower ones.
     */
    private List descriptions;
    /**
     * Number of leading bytes needed to test every loaded description, taken as the maximum of
     * offset plus magic-byte length; for example, offset 8 with 4 magic bytes gives 12.
     */
    private int minBufferSize;

    // singleton pattern to ensure only one instance of FormatIdentification is active at a time
    private static FormatIdentification format=null;

    private FormatIdentification(String fileName) {
        descriptions = new ArrayList();
        init(fileName);
    }

    private FormatIdentification() {
        descriptions = new ArrayList();
        init();
    }

    /**
     * I/O errors while reading are printed and swallowed, which leaves in place the descriptions
     * read before the failure.
     */
    private FormatIdentification(InputStreamReader reader) {
        try {
            descriptions = new ArrayList();
            init(reader);
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    /**
     * Returns the shared instance, creating it with the built-in constructor only when none exists
     * yet.
     */
    public static FormatIdentification getInstance(){
        if(format==null)
            format = new FormatIdentification();

        return format;

    }

    /**
     * Only the first call's reader is read; once an instance exists, the argument is ignored and
     * left open.
     */
    public static FormatIdentification getInstance(InputStreamReader inrs){
        if(format==null)
            format = new FormatIdentification(inrs);

        return format;

    }

    /**
     * Returns null for null or empty input and when no description matches.
     */
    public FormatDescription identify(byte[] data) {
        if (data== null || data.length < 1) {
            System.out.println("----------------------------- Format Description: data is null or < 1");
            return null;
        }
        // Copies the list while holding its lock, so matching runs on a snapshot without keeping
        // the lock.
        List l = new ArrayList();
        synchronized (descriptions) {
            CollectionUtils.addAll(l, descriptions.iterator());
        }
        for (Iterator i = l.iterator(); i.hasNext();) {
            FormatDescription desc = (FormatDescription) i.next();
            if (desc.matches(data)) return desc;
        }
        return null;
    }

    public FormatDescription identify(File file) {

         // Directories and missing paths yield null.
         if (!file.isFile()) return null;
           long len = file.length(); 
           // Reads at most minBufferSize bytes, so a 5-byte file with minBufferSize 12 gets a
           // 5-byte buffer; the int cast only happens when len is at most minBufferSize.
           int size = len > minBufferSize ? minBufferSize : (int) len; 
           byte[] mbytes = new byte[size]; 

           RandomAccessFile fileReader = null; 

        // Any read failure, including the file shrinking before readFully completes
        // (EOFException), returns null, and the finally block closes the file on every path.
        try { 
           fileReader = new RandomAccessFile(file, "r"); 
           fileReader.readFully(mbytes); 
           fileReader.close(); 
        } catch (IOException e) { 
           return null; 
        } finally { 
           try { 
              if (fileReader != null) 
                 fileReader.close(); 
           } catch (IOException e) { 
           
        } 
        } 
 
        return this.identify(mbytes); 
    }

    private void init(String path) {

        try {
                init(new FileReader(path));
            }catch (Exception ex) {
        }
    }

    private void init() {

        new StringReader("archive;BZ2;Bzip2 (bz2);application/x-bzip2;bz2,tbz2;0;425a683931;20;archive;GZ;GNU Zip (gz);application/x-gzip;gz,tgz;0;1f8b;20;archive;RAR;Rar;application/x-rar-compressed;rar;0;526172211a;20;archive;ZIP;PKWare Zip (ZIP);application/zip;zip;0;\"PK\";20;audio;MIDI;Midi (MID);audio/unknown;mid,midi;0;\"MThd\";20;audio;MP3;MPEG audio (mp3);audio/mpeg;mp3,mp2;0;\"ID3\";20;doc;HTML;Hypertext Markup Language (HTML);text/html;htm,html;0;\"<HEAD\";20;doc;HTML;Hypertext Markup Language (HTML);text/html;htm,html;0;\"<head\";20;doc;HTML;Hypertext Markup Language (HTML);text/html;htm,html;0;\"<TITLE\";20;doc;HTML;Hypertext Markup Language (HTML);text/html;htm,html;0;\"<title\";20;doc;HTML;Hypertext Markup Language (HTML);text/html;htm,html;0;\"<!doctype HTML\";20;doc;HTML;Hypertext Markup Language (HTML);text/html;htm,html;0;\"<!DOCTYPE HTML\";20;doc;HTML;Hypertext Markup Language (HTML);text/html;htm,html;0;\"<!--\";20;doc;HTML;Hypertext Markup Language (HTML);text/html;htm,html;0;\"<html\";20;doc;HTML;Hypertext Markup Language (HTML);text/html;htm,html;0;\"<HTML\";20;doc;HTML;Hypertext Markup Language (HTML);text/html;htm,html;0;\"<h1>\";20;doc;HTML;Hypertext Markup Language (HTML);text/html;htm,html;0;\"<H1>\";20;doc;XML;Extensible Markup Language (XML);text/xml;xml;0;\"<?xml\";10;doc;PDF1.3;Portable Document Format (PDF);application/pdf;pdf;0;\"%PDF-1.3\";20;doc;PDF1.4;Portable Document Format (PDF);application/pdf;pdf;0;\"%PDF-1.4\";20;doc;PDF1.5;Portable Document Format (PDF);application/pdf;pdf;0;\"%PDF-1.5\";20;doc;PS;PostScript (PS);application/postscript;ps;0;\"%!\";20;doc;RTF;Rich Text Format (RTF);text/rtf;rtf;0;\"{\rtf\";20;exec;EXE;DOS/Windows executable (EXE);application/x-dosexec;exe;0;\"MZ\";20;image;BMP;Windows Bitmap (BMP);image/bmp;bmp;0;\"BM\";40;image;GIF;Graphics Interchange Format (GIF);image/gif;gif;0;\"GIF8\";40;image;JPEG;Joint Photographic Experts Group (JPG);image/jpeg;jpg;0;ffd8ff;40;image;PBM;Portable Bitmap (PBM);image/x-portable-bitmap;pgm;0;\"P1\";40;image;PBM;Portable Bitmap (PBM);image/x-portable-bitmap;pgm;0;\"P4\";40;image;PGM;Portable Graymap (PGM);image/x-portable-greymap;pgm;0;\"P2\";40;image;PGM;Portable Graymap (PGM);image/x-portable-greymap;pgm;0;\"P5\";40;image;PNG;Portable Network Graphics (PNG);image/png;png;0;89504e470d0a1a;40;image;PPM;Portable Pixmap (PPM);image/x-portable-pixmap;ppm;0;\"P3\";40;image;PPM;Portable Pixmap (PPM);image/x-portable-pixmap;ppm;0;\"P6\";40;image;TIFF;Tag Image File Format (TIFF);image/tiff;tif;0;4d4d002a;40;image;TIFF;Tag Image File Format (TIFF);image/tiff;tif;0;49492a00;40;video;AVI;Audio Video Interleave (AVI);video/x-msvideo;avi;8;41564920;20;video;MOV;Quicktime video (MOV);video/quicktime;mov;4;\"moov\";20;video;MPEG;MPEG video (MPG);video/mpeg;mpg,mpeg;0;000001b3;20;video;MPEG;MPEG video (MPG);video/mpeg;mpg,mpeg;0;000001ba;20;");
    }

    /**
     * Reads descriptions until FormatDescriptionReader returns null, growing minBufferSize
     * whenever a description's offset plus magic length exceeds it. Malformed lines raise runtime
     * exceptions rather than IOException, so they propagate out of the constructor.
     */
    private void init(InputStreamReader reader) throws IOException {
        FormatDescription desc;
        FormatDescriptionReader in = new FormatDescriptionReader(reader);

        while ((desc = in.read()) != null) {
            byte[] magicbytes = desc.getMagicBytes();
            Integer offset = desc.getOffset();
            // Descriptions lacking magic bytes or an offset are kept but do not affect the buffer
            // size.
            if (magicbytes != null && offset != null
                    && offset.intValue() + magicbytes.length > minBufferSize)
                minBufferSize = offset.intValue() + magicbytes.length;
            descriptions.add(desc);
        }
        // This also closes the caller's stream, so the reader given to getInstance cannot be
        // reused afterwards.
        reader.close();

    }
    

    // Manual check: identifies the files of a directory and reports unsupported formats.
    public static void main(String[] args) {

                // Short names counted as supported; any identified file whose short name is not
                // listed is reported.
                Vector<String> supported=new Vector<String>();
                supported.add("JPG");
                supported.add("JPEG");
                supported.add("PNG");
                supported.add("PDF1.0");
                supported.add("PDF1.1");
                supported.add("PDF1.2");
                supported.add("PDF1.3");
                
                FileReader fr=null;

                try{
                    fr=new FileReader("D:/TEMP/metadata/formats.txt");
                }catch(FileNotFoundException fnfe){
                    fnfe.printStackTrace();
                }

                // Builds the shared instance from the formats file, so its descriptions govern
                // every identify call below.
                FormatIdentification formats=FormatIdentification.getInstance(fr);
                File dir = new File("J:/tmp/P74_pdf");

                File[] files=dir.listFiles();
                for(int i=0;i<files.length;i++){

                    // Subdirectories return null from identify and are reported as errors along
                    // with unmatched files.
                    FormatDescription fd=formats.identify(files[i].getAbsoluteFile());

                    if(fd==null){
                        System.out.println("Error getting description for file: "+files[i].getAbsolutePath());
                        continue;
                    }

                    String sn=fd.getShortName();
                    if(!supported.contains(sn)){
                        System.out.println("The format "+sn+" is not supported (file: "+files[i].getAbsolutePath());
                    }
                }

                System.out.println("Done");

            }

}
