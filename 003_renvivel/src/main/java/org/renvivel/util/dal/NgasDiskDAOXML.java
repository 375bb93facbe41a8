/*
 * Keeps disk records in memory, loaded from an XML file whose root holds Disk elements with one
 * child element per field, and writes the whole list back to that file after every change. The
 * constructor and refreshView parse the file into d_disks, and the find methods filter that list
 * by value. save, update and delete change the list first and then call saveToFile, which builds a
 * fresh document and overwrites the file. save accepts a disk only while the list is empty, so a
 * file written through this class holds at most one Disk. initFile writes an empty root so that a
 * first parse succeeds.
 */
package org.renvivel.util.dal;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;
import org.w3c.dom.DOMConfiguration;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.w3c.dom.bootstrap.DOMImplementationRegistry;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSOutput;
import org.w3c.dom.ls.LSSerializer;

public class NgasDiskDAOXML implements NgasDiskDAO {

	static final Logger logger = Logger.getLogger(NgasDiskDAOXML.class);
	/**
	 * The DOM last parsed or last built; createDiskElement creates its nodes from it, so
	 * saveToFile must replace it before any element is made.
	 */
	private Document d_document;
	/**
	 * Path read at construction and by refreshView, and overwritten by each saveToFile.
	 */
	private String d_filename;
	/**
	 * Shared record list: parseDocument clears and refills it, and findAll hands it out directly,
	 * so callers see later reloads and their own edits reach the next write.
	 */
	private List<NgasDisk> d_disks = new ArrayList<NgasDisk>();
	
	/**
	 * Parsing comes first, so if the file cannot be read or a Disk lacks disk_id, construction
	 * fails and no filename is stored.
	 */
	public NgasDiskDAOXML(String filename) throws DAOException {
		
		parseDocument(filename);
		d_filename = filename;
		
	}
	
	/**
	 * Replaces the list's contents with what the file now holds; a change that stayed in memory
	 * after a failed write is dropped here.
	 */
	public void refreshView() throws DAOException {
		parseDocument(d_filename);
	}

	@Override
	public List<NgasDisk> findAll() throws DAOException {
		// Returns the live list, not a copy.
		return d_disks;
	}

	@Override
	public List<NgasDisk> findByDiskId(String id) throws DAOException {
		List<NgasDisk> temp = new ArrayList<NgasDisk>();
		// Exact, case-sensitive match on disk_id; the result is a new list, empty rather than null
		// when nothing matches.
		for (NgasDisk d : d_disks) if (d.getDiskId().equals(id)) temp.add(d);
		return temp;
	}

	@Override
	public List<NgasDisk> findByLogicalName(String name) throws DAOException {
		List<NgasDisk> temp = new ArrayList<NgasDisk>();
		// logical_name may be absent from the file, hence the null guard; a null argument matches
		// nothing.
		for (NgasDisk d : d_disks) if (d.getLogicalName() != null && d.getLogicalName().equals(name)) temp.add(d);
		return temp;
	}

	@Override
	public List<NgasFile> findFilesByDiskId(String id) throws DAOException {
		throw new DAOException("Method not implemented in this DAO");
	}

	@Override
	public NgasDisk findLastEntry() throws DAOException {
		throw new DAOException("Method not implemented in this DAO");
	}

	@Override
	public void save(NgasDisk entry) throws DAOException {

		// An id already present implies a non-empty list as well; checking the id first makes the
		// message name that id.
		if (findByDiskId(entry.getDiskId()).size() != 0) throw new DAOException("disk_id " + entry.getDiskId() + " is already in the file");
		if (d_disks.size() != 0) throw new DAOException("file already contains an entry, there can be at most one");

		// The entry joins the list before the write, so a write error leaves it in memory.
		d_disks.add(entry);
		saveToFile();
		
	}

	@Override
	public void saveIfNotFound(NgasDisk entry) throws DAOException {
		// An entry whose disk_id is already in the file is skipped; otherwise this saves as save does.
		if (findByDiskId(entry.getDiskId()).size() == 0) save(entry);
	}

	@Override
	public void update(NgasDisk entry) throws DAOException {

		List<NgasDisk> temp = findByDiskId(entry.getDiskId());
		// Exactly one match is required; indexOf locates that record and set puts the passed
		// object in its place. Zero or several matches throw before saveToFile is reached.
		if (temp.size() == 1) d_disks.set(d_disks.indexOf(temp.get(0)), entry);
		else throw new DAOException("disk_id " + entry.getDiskId() + " is not in the file");
		saveToFile();
		
	}

	@Override
	public void delete(NgasDisk entry) throws DAOException {
		// The id count only decides whether to go on; List.remove then removes the element equal
		// to the passed object.
		if (findByDiskId(entry.getDiskId()).size() == 1) d_disks.remove(entry);
		else throw new DAOException("disk_id " + entry.getDiskId() + " is not in the file");
		saveToFile();
		
	}
	
	private void parseDocument(String filename) throws DAOException {
		
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			// no external entities or DTDs are resolved while parsing
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			// The string argument is taken as a URI by DocumentBuilder.parse.
			d_document = db.parse(filename);
			Element docEle = d_document.getDocumentElement();
			// Finds Disk elements at any depth, in document order.
			NodeList nl = docEle.getElementsByTagName("Disk");
			// Clearing happens only after a successful parse, so a malformed file leaves the
			// previous list; a Disk missing disk_id mid-loop leaves the ones read before it.
			d_disks.clear();
			if (nl != null && nl.getLength() > 0) {
				for (int i = 0; i < nl.getLength(); i++) {
					Element el = (Element)nl.item(i);
					NgasDisk disk = getNgasDisk(el);
					d_disks.add(disk);
				}
			}
		} catch (Exception e) {
			// Every failure, including the DAOException from getNgasDisk, is rethrown carrying
			// only its message.
			throw new DAOException(e.getMessage());
		}
		
	}
	
	private NgasDisk getNgasDisk(Element el) throws DAOException {
		NgasDisk disk = new NgasDisk();
		disk.setDiskId(getTextValue(el, "disk_id"));
		// disk_id is the only field whose absence fails the parse; every other field may be
		// missing.
		if (disk.getDiskId() == null) throw new DAOException("missing disk_id");
		disk.setArchive(getTextValue(el, "archive"));
        // A missing element yields null, the conversion throws, and the exception is swallowed, so
        // the field stays unset. Date.valueOf expects the yyyy-mm-dd form that Date.toString
        // writes in createDiskElement.
        try { disk.setInstallationDate(Date.valueOf(getTextValue(el, "installation_date"))); } catch (Exception e) {}
        disk.setType(getTextValue(el, "type"));
        disk.setManufacturer(getTextValue(el, "manufacturer"));
        disk.setLogicalName(getTextValue(el, "logical_name"));
        disk.setHostId(getTextValue(el, "host_id"));
        disk.setSlotId(getTextValue(el, "slot_id"));
        // The number text is not trimmed, so " 1" fails to parse and mounted stays unset, unlike
        // bytes_stored below.
        try { disk.setMounted(Short.parseShort(getTextValue(el, "mounted"))); } catch (Exception e) {}
        disk.setMountPoint(getTextValue(el, "mount_point"));
        try { disk.setNumberOfFiles(Integer.parseInt(getTextValue(el, "number_of_files"))); } catch (Exception e) {}
        try { disk.setAvailableMb(Integer.parseInt(getTextValue(el, "available_mb"))); } catch (Exception e) {}
        // The text is parsed directly as a BigDecimal, so every digit of the stored value is kept.
        try { disk.setBytesStored(new BigDecimal(getTextValue(el, "bytes_stored").trim())); } catch (Exception e) {}
        try { disk.setCompleted(Short.parseShort(getTextValue(el, "completed"))); } catch (Exception e) {}
        try { disk.setCompletionDate(Date.valueOf(getTextValue(el, "completion_date"))); } catch (Exception e) {}
        disk.setChecksum(getTextValue(el, "checksum"));
        try { disk.setTotalDiskWriteTime(Float.parseFloat(getTextValue(el, "total_disk_write_time"))); } catch (Exception e) {}
        try { disk.setLastCheck(Date.valueOf(getTextValue(el, "last_check"))); } catch (Exception e) {}
        disk.setLastHostId(getTextValue(el, "last_host_id"));
        NgasDisk.validate(disk);
		return disk;
	}
	
	/**
	 * Searches descendants at any depth and reads the first match's first child. An empty element
	 * has no child, so the call throws, the exception is caught and null is returned, exactly as
	 * for a missing element.
	 */
	private String getTextValue(Element ele, String tagName) {
        String textVal = null;
        try {
        	
            NodeList nl = ele.getElementsByTagName(tagName);
            if(nl != null && nl.getLength() > 0) {
                Element el = (Element)nl.item(0);
                textVal = el.getFirstChild().getNodeValue();
            }
            
        } catch (Exception e) {}
        return textVal;
    }
	
	/**
	 * Builds a new document from d_disks and overwrites the file in full. Any error becomes a
	 * DAOException for the caller of save, update or delete, while the list in memory keeps the
	 * change.
	 */
	private void saveToFile() throws DAOException {
		
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			
			DocumentBuilder db = dbf.newDocumentBuilder();
			// Nodes must belong to the document they are appended to, so the new document is
			// installed before createDiskElement runs.
			d_document = db.newDocument();
			Element rootEle = d_document.createElement("Disks");
			d_document.appendChild(rootEle);
			for (NgasDisk disk : d_disks) {
				Element diskEle = createDiskElement(disk);
				rootEle.appendChild(diskEle);
			}

	        DOMImplementationRegistry registry = DOMImplementationRegistry.newInstance();
	        // Asks the registry for an implementation with the Load and Save feature, whose
	        // serializer writes the tree as text.
	        DOMImplementationLS domImplLS = (DOMImplementationLS)registry.getDOMImplementation("LS");
	        LSSerializer ser = domImplLS.createLSSerializer();
	        DOMConfiguration config = ser.getDomConfig();
	        // Indents the output with one child per line; getTextValue reads only the first child
	        // of each field element, which is its text.
	        config.setParameter("format-pretty-print", true);
	        LSOutput out = domImplLS.createLSOutput();
	        // Opening the FileWriter truncates the file before any content is written.
	        FileWriter fileOut = new FileWriter(d_filename);
	        out.setCharacterStream(fileOut);
	        ser.write(d_document, out);
	        // Closing flushes the buffered characters into the file.
	        fileOut.close();
			
		} catch (Exception e) {
			throw new DAOException("Error writing archive to disk: " + e.getMessage());
		}
		
	}
	
	private Element createDiskElement(NgasDisk disk) {
		
		// Children follow the order getNgasDisk reads them, and null fields are left out, which
		// getNgasDisk reads back as unset. Example: a total_disk_write_time of 1.5f is written as
		// "1.5" and parsed back by Float.parseFloat.
		Element diskEle = d_document.createElement("Disk");
		
        if (disk.getDiskId() != null) {
            Element el = d_document.createElement("disk_id");
            Text text = d_document.createTextNode(disk.getDiskId());
            el.appendChild(text);
            diskEle.appendChild(el);
        }
		
        if (disk.getArchive() != null) {
            Element el = d_document.createElement("archive");
            Text text = d_document.createTextNode(disk.getArchive());
            el.appendChild(text);
            diskEle.appendChild(el);
        }
		
        if (disk.getInstallationDate() != null) {
            Element el = d_document.createElement("installation_date");
            Text text = d_document.createTextNode(disk.getInstallationDate().toString());
            el.appendChild(text);
            diskEle.appendChild(el);
        }
		
        if (disk.getType() != null) {
            Element el = d_document.createElement("type");
            Text text = d_document.createTextNode(disk.getType());
            el.appendChild(text);
            diskEle.appendChild(el);
        }
		
        if (disk.getManufacturer() != null) {
            Element el = d_document.createElement("manufacturer");
            Text text = d_document.createTextNode(disk.getManufacturer());
            el.appendChild(text);
            diskEle.appendChild(el);
        }
		
        if (disk.getLogicalName() != null) {
            Element el = d_document.createElement("logical_name");
            Text text = d_document.createTextNode(disk.getLogicalName());
            el.appendChild(text);
            diskEle.appendChild(el);
        }
		
        if (disk.getHostId() != null) {
            Element el = d_document.createElement("host_id");
            Text text = d_document.createTextNode(disk.getHostId());
            el.appendChild(text);
            diskEle.appendChild(el);
        }
		
        if (disk.getSlotId() != null) {
            Element el = d_document.createElement("slot_id");
            Text text = d_document.createTextNode(disk.getSlotId());
            el.appendChild(text);
            diskEle.appendChild(el);
        }
		
        if (disk.getMounted() != null) {
            Element el = d_document.createElement("mounted");
            Text text = d_document.createTextNode(Short.toString(disk.getMounted()));
            el.appendChild(text);
            diskEle.appendChild(el);
        }
		
        if (disk.getMountPoint() != null) {
            Element el = d_document.createElement("mount_point");
            Text text = d_document.createTextNode(disk.getMountPoint());
            el.appendChild(text);
            diskEle.appendChild(el);
        }
		
        if (disk.getNumberOfFiles() != null) {
            Element el = d_document.createElement("number_of_files");
            Text text = d_document.createTextNode(Integer.toString(disk.getNumberOfFiles().intValue()));
            el.appendChild(text);
            diskEle.appendChild(el);
        }
		
        if (disk.getAvailableMb() != null) {
            Element el = d_document.createElement("available_mb");
            Text text = d_document.createTextNode(Integer.toString(disk.getAvailableMb().intValue()));
            el.appendChild(text);
            diskEle.appendChild(el);
        }
		
        if (disk.getBytesStored() != null) {
            Element el = d_document.createElement("bytes_stored");
            // BigDecimal.toString may use exponent notation, such as "1E+3", which the BigDecimal
            // constructor in getNgasDisk accepts back with the same value.
            Text text = d_document.createTextNode(disk.getBytesStored().toString());
            el.appendChild(text);
            diskEle.appendChild(el);
        }
		
        if (disk.getCompleted() != null) {
            Element el = d_document.createElement("completed");
            Text text = d_document.createTextNode(Short.toString(disk.getCompleted()));
            el.appendChild(text);
            diskEle.appendChild(el);
        }
		
        if (disk.getCompletionDate() != null) {
            Element el = d_document.createElement("completion_date");
            Text text = d_document.createTextNode(disk.getCompletionDate().toString());
            el.appendChild(text);
            diskEle.appendChild(el);
        }
		
        if (disk.getChecksum() != null) {
            Element el = d_document.createElement("checksum");
            Text text = d_document.createTextNode(disk.getChecksum());
            el.appendChild(text);
            diskEle.appendChild(el);
        }
		
        if (disk.getTotalDiskWriteTime() != null) {
            Element el = d_document.createElement("total_disk_write_time");
            Text text = d_document.createTextNode(Float.toString(disk.getTotalDiskWriteTime()));
            el.appendChild(text);
            diskEle.appendChild(el);
        }
		
        if (disk.getLastCheck() != null) {
            Element el = d_document.createElement("last_check");
            Text text = d_document.createTextNode(disk.getLastCheck().toString());
            el.appendChild(text);
            diskEle.appendChild(el);
        }
		
        if (disk.getLastHostId() != null) {
            Element el = d_document.createElement("last_host_id");
            Text text = d_document.createTextNode(disk.getLastHostId());
            el.appendChild(text);
            diskEle.appendChild(el);
        }
        
        return diskEle;

	}
	
	/**
	 * Overwrites any existing file with an empty Disks root; parsing it yields an empty list, so
	 * the next save may add its one disk.
	 */
	public static void initFile(String filename) throws IOException {
		BufferedWriter out = new BufferedWriter(new FileWriter(filename));
		out.write("<?xml version=\"1.0\"?>\n" + "<Disks>\n" + "</Disks>");
		out.close();
	}

	/**
	 * Loads the file, prints each disk, sets its file count to 10 and updates it, so the file is
	 * rewritten once per disk. Errors for one disk are printed and the loop goes on.
	 */
	public static void main(String[] args) {
		
        BasicConfigurator.configure();
		
		try {
			
			NgasDiskDAO dao = new NgasDiskDAOXML("/disk.info");
			for (NgasDisk d : dao.findAll()) {
				try {
					NgasDisk.validate(d);
					System.out.println(d.toString());
					d.setNumberOfFiles(10);
					dao.update(d);
				} catch (DAOException e) {
					System.out.println(e.getMessage());
				}
			}
			// A record with only a disk_id: if that id is in the file, update replaces the stored
			// record and the rewrite keeps only disk_id; otherwise update throws and the outer
			// catch prints the message.
			NgasDisk d = new NgasDisk();
			d.setDiskId("2HA1WSKA");
			dao.update(d);
			
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		
	}
	
}
