/*
 * Holds a package's info, file list, aux-file map and reports, and renders them as text in one of
 * four views. Each view starts with the same header and builds one line or block per file. Every
 * view except the file-ID view also adds the reports chosen by getActiveReports. The lines are
 * then sorted and appended in order. The info and files must be set before any view is rendered,
 * and the reports must be set for every view except the file-ID one. Each AUX file also needs a
 * list in the aux map keyed by its file ID.
 */
package org.renvivel.util.dal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/*
 * Abstraction of the content of a package
 * Provide some formatting features to print
 * the content of a package
 */
public class Package {
	
	public enum ViewMode {
		STANDARD,
		QC,
		FINAL,
		FILEIDS
	}
	
	private PackageInfo d_info = null;
	private List<PackageReport> d_reports = null;
	private List<PackageFile> d_files = null;
	private Map<String, List<String>> d_auxFiles = null;
	
	public PackageInfo getInfo() {
		return d_info;
	}
	
	public void setInfo(PackageInfo d_info) {
		this.d_info = d_info;
	}
	
	public List<PackageFile> getFiles() {
		return d_files;
	}
	
	public void setFiles(List<PackageFile> d_files) {
		this.d_files = d_files;
	}
	
	public Map<String, List<String>> getAuxFiles() {
		return d_auxFiles;
	}
	
	public void setAuxFiles(Map<String, List<String>> files) {
		d_auxFiles = files;
	}
	
	public List<PackageReport> getReports() {
		return d_reports;
	}
	
	public void setReports(List<PackageReport> d_reports) {
		this.d_reports = d_reports;
	}
	
	/**
	 * Picks the view that matches the mode; toString() with no argument uses the standard view.
	 */
	public String toString(ViewMode mode) {
		
		String res;
		if (mode == ViewMode.FILEIDS) {
			res = toFileIds();
		} else if (mode == ViewMode.FINAL) {
			res = toFinalNames();
		} else if (mode == ViewMode.QC) {
			res = toQCNames();
		} else if (mode == ViewMode.STANDARD) {
			res = toStandardView();
		} else {
			res = "Unrecognized mode " + mode.toString();
		}
		return res;
	}
	
	@Override
	public String toString() {
		return toStandardView();
	}
	
	public String toStandardView() {
		
		String res = header();
		
		List<String> lines = new ArrayList<String>();
		
		for (PackageFile file : d_files) {
			String tmp = "";
			// An AUX entry and its aux names go into one string, so sorting moves them as a single
			// block and the names stay beneath their parent line.
			if (file.getFileType() == PackageFile.Type.AUX) {
				tmp += file.getFilePath() + System.getProperty("file.separator") +
						file.getFileName() + " [" + file.getFileId() + "]" +
						"\n";
				for (String auxFile : d_auxFiles.get(file.getFileId())) {
					// replaceAll treats the dot as a regex that matches any character, so the path
					// becomes spaces of the same length and each aux name is indented under it.
					// For example, the path data/x gives six spaces, then -name.
					tmp += file.getFilePath().replaceAll(".", " ") + "-" +
							auxFile + "\n";
				}
			} else {
				tmp += file.getFilePath() + System.getProperty("file.separator") +
				file.getFileName() + " [" + file.getFileId() + "]" +
				"\n";
			}
			lines.add(tmp);
		}
		
		for (PackageReport rep : getActiveReports(true)) {
			lines.add(rep.getFileUrl() + "\n");
		}
		
		Collections.sort(lines);
		
		for (String line : lines) res += line;
         
		return res;
	}
	
	public String toQCNames() {
		
		String res = header();
		
		List<String> lines = new ArrayList<String>();
		
		for (PackageFile file : d_files) 
			lines.add(file.getFilePath() + System.getProperty("file.separator") +
			file.getFileName() + "\n");
		
		for (PackageReport rep : getActiveReports(true)) {
			lines.add(rep.getFileUrl() + "\n");
		}
		
		Collections.sort(lines);
		
		for (String line : lines) res += line;
		
		return res;
	}
	
	public String toFinalNames() {
	
		String res = header();
		
		List<String> lines = new ArrayList<String>();
		
		for (PackageFile file : d_files) {
			if (file.getFileType() == PackageFile.Type.AUX) {
				
				// Unlike the standard view, this view lists only the aux names, each under the AUX
				// file's path, and not the AUX file itself.
				for (String auxFile : d_auxFiles.get(file.getFileId())) {
					lines.add(file.getFilePath() + 
							System.getProperty("file.separator") + auxFile + "\n");
				}
			} else {
				lines.add(file.getFilePath() + System.getProperty("file.separator") +
						file.getFileName() + "\n");
			}
		}
		
		for (PackageReport rep : getActiveReports(true)) {
			lines.add(rep.getFileUrl() + "\n");
		}
		
		Collections.sort(lines);
		
		for (String line : lines) res += line;
		
		return res;
	}
	
	public String toFileIds() {
		
		String res = header();
		
		List<String> lines = new ArrayList<String>();
		
		for (PackageFile file : d_files) lines.add(file.getFileId() + "\n");
		
		Collections.sort(lines);
		
		for (String line : lines) res += line;
		
		return res;
	}
	
	/**
	 * All four views use this header, so d_info must be non-null.
	 */
	private String header() {
		String res = "\nPackage ID: " + d_info.getPackageId() + "\n";
		res += "Run ID: " + d_info.getRunId() + "\n";
		res += "Instrument: " + d_info.getInstrument() + "\n";
		res += "----------------------------------------------" + "\n";
		res += "Contents:" + "\n\n";
		return res;
	}
	
	/**
	 * Keeps a report when the directory part of its URL matches one of the files' paths. That part
	 * is the text before the last slash, or . when the URL has no slash. With the flag set, the .
	 * directory and any directory containing GEN_INFO also count. Example: a/b/r.txt gives a/b,
	 * while r.txt gives ., which passes only with the flag.
	 */
	public List<PackageReport> getActiveReports(boolean includePreservedDirectories) {
		List<PackageReport> res = new ArrayList<PackageReport>();
		
		Set<String> directories = new HashSet<String>();
		
		for (PackageFile file : d_files) directories.add(file.getFilePath());
		
		if (includePreservedDirectories) directories.add(".");
		
		for (PackageReport report : d_reports) {
			String url = report.getFileUrl();
			String baseDir = ".";
			int idx = url.lastIndexOf("/");
			if (idx != -1)
				baseDir = url.substring(0, url.lastIndexOf("/"));
			
			if (includePreservedDirectories) {
				if (directories.contains(baseDir) || baseDir.contains("GEN_INFO")) {
					res.add(report);
				}
			} else {
				if (directories.contains(baseDir)) res.add(report);
			}
		}
		
		return res;
	}

	public List<String> getFileIds() {
		
		List<String> res = new ArrayList<String>();
		
		for (PackageFile file : d_files) res.add(file.getFileId());
		
		return res;
	}

}
