/*
 * Two card kinds, each carrying a fixed int code.
 */
package org.renvivel.ohs.domain.phase1;

public enum CommentType {

	REPORT_CARD(0),
	COMMENT_CARD(1);
	
	private int type;
	CommentType(int type){
		this.type = type;
	}
	 
	public int toInt(){
		return this.type;
	}
	
	/**
	 * Only 0 maps to REPORT_CARD; every other int, such as 1, 7 or -1, yields COMMENT_CARD.
	 */
	public static CommentType valueOf(int type){		
		switch(type){
			case 0: return REPORT_CARD;
			default: return COMMENT_CARD;
		}			 
	}
	
}
