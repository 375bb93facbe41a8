/*
 * Collects the results of verifying OBs and containers: info, warning and general error messages,
 * errors filed per OB id and per container id, and header and footer lines. Every added message
 * except headers and footers also goes into allMessages with a prefix for its kind, and toString
 * prints that log between the headers and footers. Ids registered through verifyingOb and
 * verifyingContainer feed the pass and fail counts, where any general error marks every checked
 * item as failed. Reports from separate runs are merged with appendReport.
 */
package org.renvivel.ohs.dal.phase2.verification;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class VerificationReport implements Serializable{

	private static final long serialVersionUID = 1L;

	private static Logger LOG = Logger.getLogger(VerificationReport.class);
	
	/**
	 * Insertion-ordered ids without duplicates, so registering the same OB twice counts it once.
	 */
	protected  Set<String> obsChecked = new LinkedHashSet<String>();
	/**
	 * Maps the OB id as a string to its error texts in the order they were added; a HashMap, so
	 * the output order across OBs does not follow insertion.
	 */
	protected  Map<String,List<String>> obErrors = new HashMap<String, List<String>>();

	protected  Set<Integer> containersChecked = new LinkedHashSet<Integer>();
	protected  Map<Integer,List<String>> containerErrors = new HashMap<Integer, List<String>>();

	/**
	 * Log of every added message; warnings, general errors, OB errors and container errors carry
	 * the prefixes "warning: ", "error: ", "error (OB): " and "error (container): ", while info
	 * messages have none.
	 */
	protected List<String> allMessages = new ArrayList<String>();
	
	protected List<String> infoMessages = new ArrayList<String>();
	protected List<String> warningMessages = new ArrayList<String>();
	protected List<String> errorMessages = new ArrayList<String>();
	
	protected List<String> headers = new ArrayList<String>();
	protected List<String> footers = new ArrayList<String>();


	/**
	 * Warnings and info messages do not affect the result; any general error, OB error or
	 * container error fails it.
	 */
	public boolean passedVerification(){
		
		if(this.errorMessages.isEmpty() && this.containerErrors.isEmpty() && this.obErrors.isEmpty()){
		return true;
		}
		else return false;
	}

	/**
	 * Appends the contents of another report to this one.
	 *
	 * @param report
	 */
	public void appendReport(VerificationReport report){
		
	    // Per-id error lists are concatenated, not replaced, so an id present in both reports
	    // keeps both sets of messages, duplicate texts included; checked ids merge as sets. The
	    // other report's elements are added to this report's own lists.
	    this.obsChecked.addAll(report.obsChecked);
	    Set<String> keySet = report.obErrors.keySet();
	    for(String key : keySet){
	    	List<String> existing = this.obErrors.get(key);
	    	if (existing == null){
	    		existing = new ArrayList<String>();
	    		this.obErrors.put(key, existing);
	    	}
	    	existing.addAll(report.obErrors.get(key));

	    }


	    this.containersChecked.addAll(report.containersChecked);
	    Set<Integer> keySetC = report.containerErrors.keySet();
	    for(Integer key : keySetC){
	    	List<String> existingC = this.containerErrors.get(key);
	    	if (existingC == null){
	    		existingC = new ArrayList<String>();
	    		this.containerErrors.put(key, existingC);
	    	}
	    	existingC.addAll(report.containerErrors.get(key));

	    }

	    this.allMessages.addAll(report.allMessages); 
	    this.infoMessages.addAll(report.infoMessages);
	    this.warningMessages.addAll(report.warningMessages);
	    this.errorMessages.addAll(report.errorMessages);
    
	    this.headers.addAll(report.headers);
	    this.footers.addAll(report.footers);
	}

	public void addInfoMessage(String message) {
		this.infoMessages.add(message);
		this.allMessages.add(message);
	}

	public void addWarningMessage(String message) {
		this.warningMessages.add(message);
		this.allMessages.add("warning: " + message);
	}

	public void addErrorMessage(String message) {
		this.errorMessages.add(message);
		this.allMessages.add("error: " + message);
	}

	public void addHeaderMessage(String infoMessage){
		this.headers.add(infoMessage);
	}
	
	public void addFooterMessage(String infoMessage){
		this.footers.add(infoMessage);
	}
	
	/**
	 * Only entries starting with "error: " leave allMessages, so "error (OB): " and "error
	 * (container): " entries stay, as do obErrors and containerErrors; passedVerification can
	 * still return false afterwards.
	 */
	public void clearErrors() {
		Iterator<String> iter = this.allMessages.iterator();
		while (iter.hasNext()) {
			String message = iter.next();
			if (message.startsWith("error: ")) {
				iter.remove();
			}
		}
		this.errorMessages.clear();
	}
	
	/**
	 * Removes warnings from both lists, using the same prefix rule as clearErrors.
	 */
	public void clearWarnings() {
		Iterator<String> iter = this.allMessages.iterator();
		while (iter.hasNext()) {
			String message = iter.next();
			if (message.startsWith("warning: ")) {
				iter.remove();
			}
		}
		this.warningMessages.clear();
	}

	/**
	 * Each message becomes one line ended by the platform line separator from %n; an empty list
	 * gives an empty string.
	 */
	private String getMessages(List<String> messages) {
		Formatter formatter = new Formatter(new StringBuilder(), Locale.UK);
		for (String nextMessage : messages) {
			formatter.format("%s%n",nextMessage.replace("%", "%%"));
		}
		return formatter.toString();
	}
	
	public String getHeader(){
	Formatter formatter = new Formatter(new StringBuilder(), Locale.UK);
		for (String nextMessage : this.headers) {
			formatter.format("%s%n",nextMessage.replace("%", "%%"));
		}
		return formatter.toString();
	}

	public String getFooters(){
		Formatter formatter = new Formatter(new StringBuilder(), Locale.UK);
			for (String nextMessage : this.footers) {
				formatter.format("%s%n",nextMessage.replace("%", "%%"));
			}
			return formatter.toString();
		}

	public String getAllMessages() {
			Formatter formatter = new Formatter(new StringBuilder(), Locale.UK);
			for (String nextMessage : this.allMessages) {
				formatter.format("%s%n",nextMessage.replace("%", "%%"));
			}
			return formatter.toString();
		}

	public String getInfoMessages() {
		return getMessages(this.infoMessages);
	}

	public String getWarningMessages() {
		return getMessages(this.warningMessages);
	}

	/**
	 * General errors come first, then OB errors as "OB id: text", then container errors as
	 * "Container id: text"; the list is newly built, so callers can change it.
	 */
	public List<String> getErrors() {
		List<String> allErrors = new ArrayList<String>(this.errorMessages);

		for (Map.Entry<String, List<String>> nextError : this.obErrors.entrySet()) {
			for (String nextMessage : nextError.getValue()) {
				allErrors.add("OB " + nextError.getKey() + ": " + nextMessage);
			}
		}
		for (Map.Entry<Integer, List<String>> nextError : this.containerErrors.entrySet()) {
			for (String nextMessage : nextError.getValue()) {
				allErrors.add("Container " + nextError.getKey() + ": " + nextMessage);
			}
		}
		return allErrors;
	}
	
	/**
	 * Same order and wording as getErrors, but as one string with a line separator after each
	 * entry.
	 */
	public String getErrorMessages() {
		Formatter formatter = new Formatter(new StringBuilder(), Locale.UK);
		for (String nextMessage : this.errorMessages) {
			formatter.format("%s%n",nextMessage);
		}

		for (Map.Entry<String, List<String>> nextError : this.obErrors.entrySet()) {
			for (String nextMessage : nextError.getValue()) {
				formatter.format("OB %s: %s%n",nextError.getKey(),nextMessage);
			}
		}

		for (Map.Entry<Integer, List<String>> nextError : this.containerErrors.entrySet()) {
			for (String nextMessage : nextError.getValue()) {
				formatter.format("Container %d: %s%n",nextError.getKey(),nextMessage);
			}
		}

		return formatter.toString();
	}

	
	@Override
	public String toString(){
		Formatter formatter = new Formatter(new StringBuilder(), Locale.UK);
		if (this.getHeader().length()>0){
			formatter.format("%n%s%n",this.getHeader());
		}
		if (this.getAllMessages().length()>0){
			formatter.format("%n%s%n",this.getAllMessages());
		}
		
		if (this.getFooters().length()>0){
			formatter.format("%n%s%n",this.getFooters());
		}
		return formatter.toString();
	}
	
	 /**
	  * True when this OB has errors of its own or when any general error exists, since a general
	  * error counts as a failure of every OB.
	  */
	 protected boolean obErrorsExist(String obId){
		 if (!this.obErrors.containsKey(obId) && this.errorMessages.isEmpty() ){
			 return false;
		 }
		 else{
			 return true;
		 }	 
	 }

	 protected boolean containerErrorsExist(Integer containerId){
		 if (!this.containerErrors.containsKey(containerId) && this.errorMessages.isEmpty()){
			 return false;
		 }
		 else{
			 return true;
		 }
	 }

	 public void verifyingOb(String obId){
		 this.obsChecked.add(obId);
	 }

	 public void verifyingContainer(Integer containerId){
		 this.containersChecked.add(containerId);
	 }

	 /**
	  * Example: 5 containers checked and 2 with errors give 3; a single general error raises the
	  * failed count to 5 and the result to 0.
	  */
	 public int getNumContainersVerified(){
		 return this.containersChecked.size()-this.getNumContainersWithErrors();
	 }

	 public int getNumContainersWithErrors(){
	     int numFailed = containerErrors.size();
	     if (this.errorMessages.size()>0){
	    	 numFailed = containersChecked.size();
	     }
		 return numFailed ;	 
	 }

	 public Object getNumObsBlocksVerified() {

		 return (this.obsChecked.size() - this.getNumObsBlocksWithErrors());
	 }

	 /**
	  * Counts the OBs that have at least one error, or every checked OB once a general error
	  * exists.
	  */
	 public Integer getNumObsBlocksWithErrors() {

		 int numFailed = obErrors.size();
		 if (this.errorMessages.size()>0){
			 numFailed = obsChecked.size();
		 }
	 return numFailed;
	 }

	 /**
	  * Errors for the same container collect in one list; the allMessages entry does not carry the
	  * container id.
	  */
	 public void addContainerError(Integer containerId, String message){

	 List<String> errorsForContainer = this.containerErrors.get(containerId);
		 if (errorsForContainer == null){
			 errorsForContainer = new ArrayList<String>();
			 this.containerErrors.put(containerId, errorsForContainer);
		 }
		 errorsForContainer.add(message);
		 this.allMessages.add("error (container): "+message);
	 }

	 
 	 /**
 	  * Takes an Integer but files the error under its string form, so lookups such as
 	  * obErrorsExist must use that form, e.g. 42 becomes "42"; each error is also logged at warn
 	  * level.
 	  */
 	 public void addObError(Integer obId, String errorMessage) {

		LOG.warn("Error in verification: OB " + obId + ". " + errorMessage);
 
 		List<String> errorsForObsBlock = this.obErrors.get(obId.toString());
		if(errorsForObsBlock == null){
			errorsForObsBlock = new ArrayList<String>();
			this.obErrors.put(obId.toString(), errorsForObsBlock);
		}
		
		errorsForObsBlock.add(errorMessage);
		this.allMessages.add("error (OB): "+errorMessage);
	}
	 
	
}
