/*
 * Carries the outcome of a save-as dialog: a command result, the target file name and the format
 * extension. It also holds constants naming the two formats and their file-filter descriptions.
 */
package org.renvivel.ohs.core.dbb.perfint;

public class SaveOptions 
{

	/**
	 * These values equal JFileChooser's CANCEL_OPTION and APPROVE_OPTION, which are the values the
	 * Swing dialog stores as the command result.
	 */
	public static int CANCEL_CMD = 1;	
	public static int SAVE_CMD = 0;	
	String fileName = null;
	
	private int cmd;

	
	private String type ="";
	public static final String CSV_FORMAT = ".csv";
	public static final String CSV_FORMAT_DESC =  "CSV(comma delimited)(*.csv)";
	public static final String  EXCEL_FORMAT = ".txt";
	public static final String EXCEL_FORMAT_DESC =  "Text(Tab delimited)(*.txt)";

	
	public int getCmdResult(){
		return cmd;
	}
	
	public void setCmdResult(int cmd){
		this.cmd = cmd;
	}
	
	public String getFileName(){
		return  fileName;
	}
	
	
	public String getType(){
		return type;
	}
	
	public void setType(String typeFormat){
		this.type = typeFormat;
	}
	
	public void setFileName(String fileName){
		this.fileName = fileName;
	}
	
}
