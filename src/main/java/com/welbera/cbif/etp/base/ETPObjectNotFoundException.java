/*
 * Exception for lookups that find nothing. IndexedCompoundElement throws it for bad indexes,
 * malformed paths and names that do not match.
 */
package com.welbera.cbif.etp.base;

/**
 * ETP对象未找到异常
 */
public class ETPObjectNotFoundException extends ETPException {
	
	
    private static final long serialVersionUID = 7979209033543958040L;

    public ETPObjectNotFoundException() {
        super();
    }

    public ETPObjectNotFoundException(String errMsg) {
        super(errMsg);
    }

    public ETPObjectNotFoundException(String title,String errLocal,String errMsg) {
        super(title, errLocal, errMsg);
    }
}
