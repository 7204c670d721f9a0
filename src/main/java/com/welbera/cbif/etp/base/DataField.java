package com.welbera.cbif.etp.base;

/**
 * <p>
 * Description:A DataElement used as a plain named field.
 * </p>
 */

public class DataField extends DataElement{
    /**
     * Defaut Serial version UID
	 */
	private static final long serialVersionUID = 1138675045685238854L;
	/**
     * default constructor
     */
    public DataField() {
    }
    /**
     * construct with the name designate 
     * @param name name of field
     */
    public DataField(String name) throws ETPException{
    	super(name);
    }
    /**
     * construct with the name designate and set the value
     * @param name name of field
     * @param value value of field
     */
    public DataField(String name,Object value) throws ETPException{
    	// The value is assigned directly, without setValue, so it is not validated against any
    	// type definition.
    	super(name,value);
    }
}
