/*
 * Exception that carries an error code, error location, log message, stack text and locale info,
 * plus a user-facing display message that is resolved once, in the constructor. The constructor
 * stores the fields and then looks up the display text for the error code. The lookup tries the
 * ETP resource bundle first and then falls back to a lazily created, shared "appErrorMessage"
 * resource. getMessage and toString render every field as one labelled, multi-line block.
 */
package com.welbera.cbif.cbi.base;

import com.welbera.cbif.etp.base.ETPConstance;
import com.welbera.cbif.etp.base.international.MessageResources;
import com.welbera.cbif.etp.base.international.MessageResourcesFactory;

public class TranFailException extends Exception {

private String errorCode = "0";

private String errorLocation;

private String dispMsg = null;

// dispMsg 显示给用户看的

private String errorMsg = null;

// errorMsg 日志看到的

private String errorStackMsg = null;

// errorStackMsg 日志看到的

private String internationInfo = null;

/**
 * Created on first use by getResourceErrorMsg and then shared by every instance of the class.
 */
private static MessageResources resourceErrorMsg = null;

// 国际化定制项，采用默认定制

public TranFailException(String errorCode, String errorLocation,
		String errorMsg, String errorStackMsg) {
	// Uses an empty internationInfo, which is the locale info passed to every resource lookup.
	this(errorCode, errorLocation, errorMsg, errorStackMsg, "");
}

public TranFailException(String errorCode, String errorLocation,
		String errorMsg, String errorStackMsg, String internationInfo) {
	super(errorMsg);
	this.setErrorCode(errorCode);
	// A null code is stored as "" so that getErrorCode and getMessage never show null.
	if (this.getErrorCode() == null) {
		this.setErrorCode("");
	}
	this.setErrorLocation(errorLocation);
	this.setErrorMsg(errorMsg);
	this.setErrorStackMsg(errorStackMsg);
	// Must run before the next line, because getDisplayMessage reads this.internationInfo to
	// choose the locale.
	this.setInternationInfo(internationInfo);
	this.setDispMsg(this.getDisplayMessage(errorCode));
}

public String getDisplayMessage() {
	return getDispMsg();
}

public void setErrorLocation(String errorLocation) {
	this.errorLocation = errorLocation;
}

public String getErrorLocation() {
	return errorLocation;
}

public void setInternationInfo(String internationInfo) {
	this.internationInfo = internationInfo;
}

public String getInternationInfo() {
	return internationInfo;
}

public void setErrorStackMsg(String errorStackMsg) {
	this.errorStackMsg = errorStackMsg;
}

public String getErrorStackMsg() {
	return errorStackMsg;
}

public void setErrorMsg(String errorMsg) {
	this.errorMsg = errorMsg;
}

public String getErrorMsg() {
	return errorMsg;
}

public void setErrorCode(String errorCode) {
	this.errorCode = errorCode;
}

public String getErrorCode() {
	return errorCode;
}


/*
 * 
 * 取得指定信息代码对应的显示给用户看的信息，这里先要从ETP缺省的资源中去找 如果找不到再到appErrorMessage资源中去找
 * 
 * 
 */

public void setDispMsg(String dispMsg) {
	this.dispMsg = dispMsg;
}

public String getDispMsg() {
	return dispMsg;
}

/**
 * A null or blank key yields the "ERRORCODE" text, then the key, then a comma, then the
 * "ERRORDESC" text. Any other key is looked up in the ETP bundle, and the app resource is tried if
 * that gives null or blank. Null becomes "", so the result is never null.
 */
public String getDisplayMessage(String displayMessageKey) {
	String displayMessage = null;
	if (displayMessageKey == null
			|| displayMessageKey.trim().length() == 0) {
		displayMessage = ETPConstance.getResourceBoundForETP().getMessage(
				ETPConstance.getDefaultLocale(this.internationInfo),
				"ERRORCODE")
				+ displayMessageKey
				+ ","
				+ ETPConstance.getResourceBoundForETP().getMessage(
						ETPConstance.getDefaultLocale(this.internationInfo),
						"ERRORDESC");
	} else {
		displayMessage = ETPConstance.getResourceBoundForETP().getMessage(
				ETPConstance.getDefaultLocale(this.internationInfo),
				displayMessageKey);
		if (displayMessage == null || displayMessage.trim().length() == 0) {
			displayMessage = this.getResourceErrorMsg().getMessage(
					ETPConstance.getDefaultLocale(this.internationInfo),
					displayMessageKey);
		}
	}
	if (displayMessage == null)
		displayMessage = "";
	return displayMessage;
}

public MessageResources getResourceErrorMsg() {
	if (resourceErrorMsg == null)
		resourceErrorMsg = MessageResourcesFactory.createFactory()
				.createResources("appErrorMessage");
	return resourceErrorMsg;
}

/**
 * Overrides Throwable's message, so callers see this labelled dump of all fields rather than the
 * errorMsg passed to super.
 */
public String getMessage() {
	StringBuffer message = new StringBuffer();
	message.append("\n" + "ErrorCode" + ":" + this.getErrorCode() + "\n\t");
	message.append("\n" + "Error Location" + ":" + this.getErrorLocation()
			+ "\n\t");
	message.append("\n" + "Locale" + ":" + this.getInternationInfo() + "\n\t");
	message.append("\n" + "Error Message" + ":" + this.getErrorMsg() + "\n\t");
	message.append("\n" + "Error Message Desc" + ":" + this.getDispMsg()
			+ "\n\t");
	message.append("\n" + "Error Message Stack" + ":"
			+ this.getErrorStackMsg() + "\n\t");
	return message.toString();

}

public String toString() {
	return this.getMessage();
}

}
