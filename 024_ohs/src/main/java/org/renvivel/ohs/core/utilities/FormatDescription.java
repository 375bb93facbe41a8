/*
 * Holds one file format's names, MIME types, extensions and magic signature, and tests data
 * against that signature. The adders append items from comma-separated lists, and setMagicBytes
 * turns the signature text into bytes that matches compares at the fixed offset. The group and
 * minimum size are only stored here.
 */
package org.renvivel.ohs.core.utilities;

import java.util.ArrayList;
import java.util.List;

/**
 * The description of a file format: its group (image, doc, ...), short and long names, MIME
 * types and file extensions, and the magic bytes its files hold at a given offset. The magic
 * bytes are given in hexadecimal (<code>ffd8ff</code>) or as quoted text (<code>"GIF8"</code>).
 */
public class FormatDescription {

    private String group;
    private String shortName;
    private String longName;
    /**
     * Raw lists of strings; the adders append and never clear, so repeated calls accumulate items,
     * duplicates included.
     */
    private List mimeTypes = new ArrayList();
    private List fileExtensions = new ArrayList();
    /**
     * Stays null until set; matches gives false while either offset or magicBytes is null.
     */
    private Integer offset;
    private byte[] magicBytes;
    private Integer minimumSize;

    /**
     * Tells whether the data (the start of a file) holds this format's magic bytes at its offset.
     */
    public boolean matches(byte[] data) {
        if (data == null || magicBytes == null || offset == null) {
            return false;
        }
        int start = offset.intValue();
        // The signature must lie wholly inside the data: with offset 4 and 3 magic bytes, the data
        // needs at least 7 bytes.
        if (start + magicBytes.length > data.length) {
            return false;
        }
        for (int i = 0; i < magicBytes.length; i++) {
            if (data[start + i] != magicBytes[i]) {
                return false;
            }
        }
        return true;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getLongName() {
        return longName;
    }

    public void setLongName(String longName) {
        this.longName = longName;
    }

    public List getMimeTypes() {
        return mimeTypes;
    }

    /** Adds the MIME types of a comma-separated list. */
    public void addMimeTypes(String types) {
        addAll(mimeTypes, types);
    }

    public List getFileExtensions() {
        return fileExtensions;
    }

    /** Adds the file extensions of a comma-separated list. */
    public void addFileExtensions(String extensions) {
        addAll(fileExtensions, extensions);
    }

    public Integer getOffset() {
        return offset;
    }

    public void setOffset(Integer offset) {
        this.offset = offset;
    }

    public byte[] getMagicBytes() {
        return magicBytes;
    }

    /** The magic bytes, in hexadecimal or as text in double quotes. */
    public void setMagicBytes(String magic) {
        // A quoted value keeps the low 8 bits of each character, so only characters up to 255 map
        // one to one.
        if (magic.length() >= 2 && magic.startsWith("\"") && magic.endsWith("\"")) {
            String text = magic.substring(1, magic.length() - 1);
            magicBytes = new byte[text.length()];
            for (int i = 0; i < text.length(); i++) {
                magicBytes[i] = (byte) text.charAt(i);
            }
        } else {
            // Two hex digits per byte, so "0a1b" gives 0x0a and 0x1b; an odd last digit is dropped
            // by the division, values above 7f wrap to negative bytes as the data array holds
            // them, and a non-hex pair throws NumberFormatException.
            magicBytes = new byte[magic.length() / 2];
            for (int i = 0; i < magicBytes.length; i++) {
                magicBytes[i] = (byte) Integer.parseInt(magic.substring(2 * i, 2 * i + 2), 16);
            }
        }
    }

    public Integer getMinimumSize() {
        return minimumSize;
    }

    public void setMinimumSize(Integer minimumSize) {
        this.minimumSize = minimumSize;
    }

    private static void addAll(List list, String values) {
        // Each item is trimmed and blank items are skipped, so "a, b,," adds a and b.
        String[] parts = values.split(",");
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].trim().length() > 0) {
                list.add(parts[i].trim());
            }
        }
    }

    public String toString() {
        return shortName + " (" + longName + ")";
    }
}
