package com.welbera.cbif.etp.base;

import java.util.Date;

/**
 * <p>
 * Defines a entity object class for log.
 * </p>
 */

public class ETPLog {
	
	/**
	 * mType defines the type of log 
	 */
	private String mType;
	
	/**
	 * mDate defines date time
	 */
	private Date mDate = new Date();
	
	/**
	 * mTitle defines the title of log usually is the title of exception
	 */
	private String mTitle;
	
	/**
	 * mContent defines the msg of exception usually is the Message of exception
	 */
	private String mContent;
	
	/**
	 * construct method
	 */
	public ETPLog() {
		// mDate already holds the creation time from its initializer.
		super();
	}
	
	/**
	 * Use mContent construct 
	 * @param content
	 */
	public ETPLog(String content){
		// Each constructor chains to the shorter one, so every log gets the creation time unless
		// the four-argument form replaces it.
		this();
		this.mContent=content;
	}
	
	/**
	 * Use type,title,content construct 
	 * @param type
	 * @param title
	 * @param content
	 */
	public ETPLog(String type,String title,String content){
		this(content);
		this.mType=type;
		this.mTitle=title;
	}
	
	/**
	 * Use <b>type</b>,<b>title</b> <b>content</b> and <b>date</b> construct 
	 * @param type
	 * @param title
	 * @param content
	 * @param date
	 */
	public ETPLog(String type,String title,String content,Date date){
		this(type,title,content);
		// Overrides the creation time; null is stored as given.
		this.mDate=date;
	}
	
	/**
	 * Get the message attribute of exception usually
	 * @return
	 */
	public String getMContent() {
		return mContent;
	}
	
	/**
	 * Set the message attribute of exception usually
	 * @param content
	 */
	public void setMContent(String content) {
		this.mContent = content;
	}
	
	/**
	 * Get the date
	 */
	public Date getMDate() {
		// Returns the stored Date object itself, so changes made through it alter this log.
		return mDate;
	}
	
	/**
	 * Set the date 
	 * @param date
	 */
	public void setMDate(Date date) {
		this.mDate = date;
	}
	
	/**
	 * Get the title attribute of exception usually it is the toString of exception
	 * @return
	 */
	public String getMTitle() {
		return mTitle;
	}
	
	/**
	 * Set the title attribute of exception usually it is the toString of exception
	 * @param title
	 */
	public void setMTitle(String title) {
		this.mTitle = title;
	}
	
	/**
	 * Get the type of log;
	 * @return
	 */
	public String getMType() {
		return mType;
	}
	
	/**
	 * Set the type of log;
	 * @param type
	 */
	public void setMType(String type) {
		this.mType = type;
	}

}
