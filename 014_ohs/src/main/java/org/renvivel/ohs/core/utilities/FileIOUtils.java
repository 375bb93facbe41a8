package org.renvivel.ohs.core.utilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * The file reading and writing helpers of org.renvivel.ohs.utilities.FileIOUtils, under the
 * core package, plus reading from streams and from the class path.
 */
public class FileIOUtils extends org.renvivel.ohs.utilities.FileIOUtils {

    /**
     * Opens a resource of the class path; where the class path has none under that name, the
     * file of that path.
     *
     * @param name the resource name or file path
     * @return the open stream
     * @throws IOException if neither a resource nor a file of that name exists
     */
    public static InputStream getResourceStream(String name) throws IOException {
        String resource = name.startsWith("/") ? name.substring(1) : name;
        InputStream s = FileIOUtils.class.getClassLoader().getResourceAsStream(resource);
        if (s != null) {
            return s;
        }
        File f = new File(name);
        if (!f.canRead()) {
            throw new FileNotFoundException("Cannot find resource or file " + name);
        }
        return new FileInputStream(f);
    }

    /**
     * Reads a stream to its end and returns its contents; the stream stays open.
     */
    public static String fileToString(InputStream in) throws IOException {
        StringBuffer sb = new StringBuffer();
        char[] buf = new char[64000];
        Reader r = new InputStreamReader(in);
        int ret;
        while ((ret = r.read(buf, 0, buf.length)) > 0) {
            sb.append(buf, 0, ret);
        }
        return sb.toString();
    }

    /**
     * Reads a reader to its end and returns what it read; the reader stays open.
     */
    public static String fileToString(Reader r) throws IOException {
        StringBuffer sb = new StringBuffer();
        char[] buf = new char[64000];
        int ret;
        while ((ret = r.read(buf, 0, buf.length)) > 0) {
            sb.append(buf, 0, ret);
        }
        return sb.toString();
    }

    /**
     * Reads a file and returns its contents.
     */
    public static String fileToString(File file) throws IOException {
        return fileToString(file.getPath());
    }

    /**
     * Writes a string into a file, replacing what the file held.
     */
    public static void stringToFile(String content, File file) throws IOException {
        stringToFile(content, file.getPath());
    }

    /**
     * Checks that a path names a readable (and, if asked, writable) directory, creating it
     * first where it does not exist and may be created.
     *
     * @param dir the directory
     * @param creatable whether a missing directory is created
     * @param writePermission whether the directory must be writable
     * @return null if the directory passes, else a message saying what is wrong
     */
    public static String checkDirectory(File dir, boolean creatable, boolean writePermission) {
        if (!dir.exists()) {
            if (!creatable) {
                return "Directory does not exist: " + dir.getAbsolutePath();
            }
            if (!dir.mkdirs()) {
                return "Directory could not be created: " + dir.getAbsolutePath();
            }
        }
        if (!dir.isDirectory()) {
            return "Not a directory: " + dir.getAbsolutePath();
        }
        if (!dir.canRead()) {
            return "No read permissions for directory: " + dir.getAbsolutePath();
        }
        if (writePermission && !dir.canWrite()) {
            return "No write permissions for directory: " + dir.getAbsolutePath();
        }
        return null;
    }
}
