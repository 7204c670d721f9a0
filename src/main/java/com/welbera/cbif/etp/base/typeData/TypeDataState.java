package com.welbera.cbif.etp.base.typeData;

import com.welbera.cbif.etp.base.ETPException;

/**
 * This interface provides the methods needed by all classes to provide and set
 * the states for themselves.
 * 
 */
public interface TypeDataState {
	/**
	 * Interface fields are implicitly public static final, so these strings are compile-time
	 * constants copied into the classes that use them. Changing a value means recompiling every
	 * caller. Each one matches one of the five flags that also have their own is and set methods.
	 */
	String STATE_ISDISABLED = "isDisabled";
	String STATE_ISMANDATORY = "isMandatory";
	String STATE_ISHIDDEN = "isHidden";
	String STATE_ISOMITTED = "isOmitted";
	String STATE_ISREADONLY = "isReadOnly";

	/**
	 * Make a copy of the state and return the new object.
	 * 
	 * @return a copy of the object.
	 */
	public Object clone();

	/**
	 * Check the current state value of a designated state.
	 * 
	 * @param stateName
	 *            The name of the state to look up.
	 * @return The value of the specified state.
	 * @exception ETPException
	 *                if the state name is invalid, or cannot be found.
	 */
	public boolean getStateValue(String stateName) throws ETPException;

	/**
	 * Is this state and State DISABLED.
	 * 
	 * @return boolean True if it is, false otherwise.
	 */
	public boolean isDisabled();

	/**
	 * Is this state and State HIDDEN.
	 * 
	 * @return boolean True if it is, false otherwise.
	 */
	public boolean isHidden();

	/**
	 * Is this state and State OMITTED.
	 * 
	 * @return boolean True if it is, false otherwise.
	 */
	public boolean isOmitted();

	/**
	 * Is this state and State MANDATORY.
	 * 
	 * @return boolean True if it is, false otherwise.
	 */
	public boolean isMandatory();

	/**
	 * Is this data read only.
	 * 
	 * @return boolean True if it is, false otherwise.
	 */
	public boolean isReadOnly();

	/**
	 * Set an arbitrary state.
	 * 
	 * @param stateName
	 *            A String containing the name of the state.
	 * @param value
	 *            If the state flag is true or not.
	 */
	public void setStateValue(String stateName, boolean value) throws ETPTypeDataException;

	/**
	 * Set this state to DISABLED
	 * 
	 * @param disabled
	 *            boolean True if is should be set, false otherwise
	 */
	public void setDisabled(boolean disabled);

	/**
	 * Set this state to HIDDEN.
	 * 
	 * @param hidden
	 *            boolean True if is should be set, false otherwise
	 */
	public void setHidden(boolean hidden);

	/**
	 * Set this state to OMITTED.
	 * 
	 * @param omitted
	 *            boolean True if is should be set, false otherwise
	 */
	public void setOmitted(boolean omitted);

	/**
	 * Set this state to MANDATORY.
	 * 
	 * @param mandatory
	 *            boolean True if is should be set, false otherwise
	 */
	public void setMandatory(boolean mandatory);

	/**
	 * Set this state as read only.
	 * 
	 * @param readOnly
	 *            boolean True if is should be read only, false otherwise
	 */
	public void setReadOnly(boolean readOnly);
}
