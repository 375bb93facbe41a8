/*
 * Applies calibration association results to a remote request over HTTP at requestUrl, and every
 * call sends the Basic credentials. The constructor reads the request's data entities once, so the
 * service must be reachable when the object is built. addAssociationFilesAndInfo uses that list to
 * merge only datasets still present. For each dataset it merges the covered datasets, updates the
 * types of delivered input files and sets the state. It then posts archive association files as
 * rank 1 and local info and night-log files as rank 2 in one body built by RhData. The remove
 * methods cancel by those same two ranks, per dataset or for the whole request.
 */
package org.renvivel.calselector.service;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

import org.apache.log4j.Logger;
import org.renvivel.calselector.domain.AssociationInformation;
import org.renvivel.util.dal.DAOException;
import org.renvivel.util.dal.NgasFile;
import org.renvivel.util.dal.NgasFileDAO;

public class RequestHandlerResourceServiceImpl implements RequestHandlerResourceService {

	static private Logger logger = Logger.getLogger(RequestHandlerResourceServiceImpl.class);

	private String credentials;
	private String requestUrl;
	private NgasFileDAO ngasFilesDAO;
	/**
	 * Dataset ids in the request with the SAF+ prefix removed; filled by the constructor and
	 * shrunk as datasets are merged away.
	 */
	private List<String> requestDatasets;


	/**
	 * Parallel lists in which index i of every list describes the same file, so each file must add
	 * exactly one value to each list.
	 */
	private class RhData{
		public List<String> fileids=new ArrayList<String>();
		public List<String> filenames=new ArrayList<String>();
		public List<String> fileuris=new ArrayList<String>();
		public List<String> filesizes=new ArrayList<String>();
		public List<String> namespaces=new ArrayList<String>();
		public List<String> ranks=new ArrayList<String>();
		public List<String> types=new ArrayList<String>();

		/**
		 * Appends another batch after this one; a null batch is ignored, so formatFile's null for
		 * a missing file adds nothing.
		 */
		public void add(RhData data){
			if(data == null){
				return;
			}
			fileids.addAll(data.fileids);
			filenames.addAll(data.filenames);
			filesizes.addAll(data.filesizes);
			fileuris.addAll(data.fileuris);
			namespaces.addAll(data.namespaces);
			ranks.addAll(data.ranks);
			types.addAll(data.types);
		}

		/**
		 * Builds the form body with one field per list and comma-joined values; two files give
		 * fileID=a,b&nameSpace=SAF,SAF and so on, and with no files every field is empty.
		 */
		public String toString(){
			String data = "fileID=";
			data+= listToString(fileids);
			data+= "&nameSpace=";
			data+= listToString(namespaces);
			data+= "&fileName=";
			data+= listToString(filenames);
			data+= "&fileURI=";
			data+= listToString(fileuris);
			data+= "&size=";
			data+= listToString(filesizes);
			data+= "&rank=";
			data+= listToString(ranks);
			data+= "&type=";
			data+= listToString(types);

			return data;
		}

		private String listToString(List<String> list){
			String formattedString = "";
			for (Iterator<String> it = list.iterator(); it.hasNext();) {
				String elem = it.next();
				formattedString += elem;
				if(it.hasNext()){
					formattedString += ",";
				}
			}

			return formattedString;
		}
	}

	public RequestHandlerResourceServiceImpl(String credentials, String requestUrl, NgasFileDAO ngasFileDAO) throws ServiceException{
		this.credentials = credentials;
		this.requestUrl = requestUrl;
		this.ngasFilesDAO = ngasFileDAO;
		// Fetches the dataset list at construction; if that call fails, construction fails with
		// ServiceException.
		this.requestDatasets = listOfDataEntities();
	}

	@Override
	public void addAssociationFilesAndInfo(Map<String, AssociationInformation> calFiles,
			Map<String, File> infoFiles, Map<String, File> nightLogs)
					throws ServiceException {

		for (String dpId : calFiles.keySet()) {

			//merge dataset of dp2beDeleted into dpId
			for (String dpId2BeDeleted : calFiles.get(dpId).getInputFiles().keySet()) {
				// Merges only the other input files that are still datasets in the request;
				// removing the id from the list stops a later group from merging it again.
				if(!dpId2BeDeleted.equals(dpId) && requestDatasets.contains(dpId2BeDeleted)){
					try {

						logger.info("Merging dataset " + dpId2BeDeleted + " with dataset" + dpId);
						
						sendDataToRequest("/dataEntities/SAF+" + dpId + "/merge", "dataEntityName=" + URLEncoder.encode("SAF+"+dpId2BeDeleted, "UTF-8"));
						requestDatasets.remove(dpId2BeDeleted);
					} catch (UnsupportedEncodingException e) {
						throw new ServiceException(e);
					}
				}

			}

			//change the type in request of the already delivered files
			for (Iterator<Map.Entry<String, String> > it = calFiles.get(dpId).getInputFiles().entrySet().iterator(); it.hasNext();) {
				Map.Entry<String, String> entry = it.next();

				logger.info("Updating type of file " + entry.getKey() + " in dataset " + dpId);

				// Sets each delivered input file's type to its category, for example
				// UNKNOWN_CATEGORY for a failed entry.
				sendDataToRequest("/dataEntities/SAF+" + dpId + "/files/" + entry.getKey(), "type=" + entry.getValue());

			}

			//set request state to completed/failed
			setDataEntityCompleted(dpId, calFiles.get(dpId).isComplete());

			RhData rhAssocData = new RhData();

			//add association files
			SortedMap<String, String> associationFiles = calFiles.get(dpId).getAllFiles();
			// Association files beyond the input files exist only when getAllFiles is larger;
			// input files are skipped because they are already in the dataset.
			if(associationFiles.size()!= calFiles.get(dpId).getInputFiles().size()){
				for (String assocDpId : associationFiles.keySet()) {
					if(calFiles.get(dpId).getInputFiles().containsKey(assocDpId)){
						continue;
					}else{
						rhAssocData.fileids.add(assocDpId);
					}

					try {
						// Looks up the latest archive copy of each extra file and uses the last
						// path segment of its name, so a name ending in /X.fits gives X.fits and
						// the URI /SAF/<id>/X.fits.
						NgasFile ngasFile = ngasFilesDAO.findMostRecentByFileId(assocDpId);

						String[] tokens = ngasFile.getFileName().split("/");
						String filename = tokens[tokens.length-1];

						rhAssocData.filenames.add(filename);
						rhAssocData.fileuris.add("/SAF/" + assocDpId + "/" + filename);
						rhAssocData.filesizes.add(ngasFile.getFileSize().toString());
						// Rank 1 marks archive association files; the remove methods cancel by
						// rank, so this value must match theirs.
						rhAssocData.ranks.add("1");
						rhAssocData.types.add(associationFiles.get(assocDpId));
					} catch (DAOException e) {
						throw new ServiceException(e);
					}
					rhAssocData.namespaces.add("SAF");
				}
			}


			// A missing info file or night log for this dataset, or a null night-log map, adds no
			// entry.
			rhAssocData.add(formatFile(infoFiles.get(dpId), "ASSOCIATION_TREE"));

			if(nightLogs != null){
				rhAssocData.add(formatFile(nightLogs.get(dpId), "NIGHTLOG_INFO"));
			}

			logger.info("Adding associations and auxiliary files to dataset " + dpId);

			// Sends all association and auxiliary files to the dataset in one call, after its
			// state has been set.
			sendDataToRequest("/dataEntities/SAF+" + dpId + "/files", rhAssocData.toString());
		}

	}

	@Override
	public List<String> listOfFiles() throws ServiceException {
		List<String> res = new ArrayList<String>();

		String data = getDataFromRequest("/files");


		// Keeps the first space-separated token of each comma-separated item; an empty body yields
		// a single empty string.
		for(String line : data.split(",")){
			String[] tokens = line.split(" ");
			res.add(tokens[0]);
		}

		return res;
	}

	/**
	 * Describes a local file for staging, using its name as id and file name, rank 2, and the URI
	 * /STAGING/<name>/<host>:<absolute path>. For example, /tmp/t.xml on host h gives
	 * /STAGING/t.xml/h:/tmp/t.xml. Returns null for a null file.
	 */
	private RhData formatFile(File file, String type) throws ServiceException{

		if(file==null){
			return null;
		}
		RhData data = new RhData();

		String fileName = file.getAbsolutePath();
		String fileID = file.getName(); 
		String hostName;

		try {
			InetAddress addr = InetAddress.getLocalHost();
			hostName=addr.getHostName();
		} catch (UnknownHostException e) {
			// The host name is part of the URI, so failing to resolve it ends the call with an
			// unchecked exception.
			throw new RuntimeException(e.getMessage());
		}

		String nameSpace = "STAGING";

		String fileURI = "/" + nameSpace + "/" + fileID + "/" + hostName + ":" + fileName;

		data.fileids.add(fileID);
		data.namespaces.add(nameSpace);
		data.filenames.add(fileID);
		data.fileuris.add(fileURI);
		// File.length() gives 0 for a file that does not exist.
		data.filesizes.add(String.valueOf(file.length()));
		data.types.add(type);
		data.ranks.add("2");

		return data;
	}

	@Override
	public void removeCalibrationAndAssociationFiles(Set<String> dpIds) throws ServiceException{
		String cancelRank1="cancel=true&rank=1";
		String cancelRank2="cancel=true&rank=2";

		// Makes two calls per dataset: one cancels the rank 1 archive files and the other cancels
		// the rank 2 staged files, matching the ranks set when they were added.
		for (String dpId : dpIds) {
			String url = "/dataEntities/SAF+" + dpId + "/files";

			logger.info("Deleting files of rank 1 from dataset " + dpId);

			sendDataToRequest(url, cancelRank1);

			logger.info("Deleting files of rank 2 from dataset " + dpId);

			sendDataToRequest(url, cancelRank2);

		}
	}

	/**
	 * Maps the completeness flag to state=SUCCESS or state=FAILED for the dataset.
	 */
	private void setDataEntityCompleted(String dpId, boolean completed)
			throws ServiceException {
		String data = "state=";
		if(completed){
			data += "SUCCESS";
		}
		else{
			data += "FAILED";
		}

		logger.info("Updating status of dataset " + dpId);

		sendDataToRequest("/dataEntities/SAF+" + dpId + "/state", data);

	}

	/**
	 * Writes the body on an output-enabled connection, which HttpURLConnection sends as POST, and
	 * logs the response at debug level. It accepts only 200, 201 or 202. Any other code, and any
	 * exception, including the IOException that getInputStream throws for error responses, becomes
	 * a ServiceException.
	 */
	private void sendDataToRequest(String relativeUrl, String data) throws ServiceException {
		try{

			//Create connection
			URL url = new URL(this.requestUrl+relativeUrl);
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			conn.setRequestProperty("Authorization", "Basic " + this.credentials);
			conn.setDoOutput(true);
			conn.setDoInput(true);


			// Send request
			OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
			wr.write(data);
			wr.flush();

			// Get Response	
			BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String line;
			while ((line = rd.readLine()) != null) {
				logger.debug(line);
			}
			wr.close();
			rd.close();

			int ret = conn.getResponseCode();

			conn.disconnect();

			if(ret != HttpURLConnection.HTTP_OK && ret != HttpURLConnection.HTTP_ACCEPTED && ret != HttpURLConnection.HTTP_CREATED){
				throw new Exception("NGRH returned code " + ret + " with message: '" + conn.getResponseMessage() + "'");
			}
		}catch (Exception e) {
			throw new ServiceException(e);
		}
	}

	/**
	 * Reads the whole text/plain response, joining lines with no separator, and accepts only 200;
	 * any failure becomes a ServiceException.
	 */
	private String getDataFromRequest(String relativeUrl) throws ServiceException {
		try{
			//Create connection
			URL url = new URL(this.requestUrl+relativeUrl);
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			conn.setRequestProperty("Authorization", "Basic " + this.credentials);
			conn.setRequestProperty("Accept", "text/plain");
			conn.setDoOutput(true);

			// Get Response	
			BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));

			String data = "";
			String line;
			while ((line = rd.readLine()) != null) {
				data += line;
			}

			rd.close();

			int ret = conn.getResponseCode();

			conn.disconnect();

			if(ret != HttpURLConnection.HTTP_OK){
				throw new Exception("NGRH returned code " + ret + " with message: '" + conn.getResponseMessage() + "'" );
			}

			return data;

		}catch (Exception e) {
			throw new ServiceException(e);
		}
	}

	private List<String> listOfDataEntities() throws ServiceException{
		List<String> res = new ArrayList<String>();

		String data = getDataFromRequest("");

		// Drops everything up to the first colon; with no colon indexOf returns -1, so the whole
		// body is kept. The first token of each comma item then loses its SAF+ prefix, so
		// list:SAF+a x,SAF+b y gives [a, b].
		data = data.substring(data.indexOf(":") + 1, data.length());

		for(String line : data.split(",")){
			String[] tokens = line.split(" ");
			res.add(tokens[0].replace("SAF+",""));
		}

		return res;
	}

	@Override
	public void removeAllCalibrationAndAssociationFiles() throws ServiceException {
		String cancelRank1="cancel=true&rank=1";
		String cancelRank2="cancel=true&rank=2";

		// Sends the same two cancellations as for single datasets, but to the collection URL, so
		// they cover every dataset of the request.
		String url = "/dataEntities";

		logger.info("Deleting files of rank 1 from request");

		sendDataToRequest(url, cancelRank1);

		logger.info("Deleting files of rank 2 from request");

		sendDataToRequest(url, cancelRank2);
	}

}
