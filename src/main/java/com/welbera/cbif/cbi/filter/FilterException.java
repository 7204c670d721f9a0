/*
 * Checked exception for filter failures; each constructor passes its message arguments unchanged
 * to ETPException.
 */
package com.welbera.cbif.cbi.filter;

import com.welbera.cbif.etp.base.ETPException;

/**
 * @title: FilterException.java
 * @description: 作为FilterException 的标准返回类型
 */
public class FilterException extends ETPException {

    private static final long serialVersionUID = -5432380077327181042L;

    /**
     * filter 异常；
     */
    public FilterException() {
    }
    /**
     * filter 异常；
     */
    public FilterException(String msg) {
        super(msg);
    }
    /**
     * filter 异常；
     */
    public FilterException(String sErrorMessege, String sSystemMessege, String sLocation) {
        // Arguments keep the superclass order: error message, system message, then location.
        super(sErrorMessege,sSystemMessege,sLocation);
    }
}
