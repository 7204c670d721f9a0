/*
 * Signals a type data failure and can carry the data element it concerns. getErrorCode derives a
 * code from the "TD_" prefix and that element. When the element reports no type, it uses the type
 * descriptor name set through setTypeDescriptorName instead.
 */
package com.welbera.cbif.etp.base.typeData;

import com.welbera.cbif.etp.base.DataElement;
import com.welbera.cbif.etp.base.ETPException;

public class ETPTypeDataException extends ETPException {
	public static final String PreErrorCode = "TD_";
	private String typeDescriptorName = null;
	private DataElement dataElement;

	private static final long serialVersionUID = 4285608855670469225L;

	public ETPTypeDataException() {
		super();

	}

	public ETPTypeDataException(String message) {
		super(message);

	}

	public ETPTypeDataException(String errorCode, String errorMsg, String errorDesc) {
		super(errorCode, errorMsg, errorDesc);
	}

	public ETPTypeDataException(DataElement dataElement, String message) {
		super(message);
		this.dataElement = dataElement;
	}

	public DataElement getDataElement() {
		return dataElement;
	}

	public void setDataElement(DataElement dataElement) {
		this.dataElement = dataElement;
	}

	/**
	 * Builds the error code from the prefix, the element name and the element
	 * type, or the type descriptor name when the element has no type.
	 */
	public String getErrorCode() {
		if (dataElement != null) {
			if (dataElement.getType() != null) {
				// An element named amount with type decimal gives "TD_amount_decimal". In the else
				// branch, an unset descriptor name makes the suffix the text "null".
				return PreErrorCode + dataElement.getName() + "_" + dataElement.getType();
			} else {
				return PreErrorCode + dataElement.getName() + "_" + getTypeDescriptorName();
			}
		} else {
			// The code is always derived here and is not read from the errorCode given to the
			// three-argument constructor.
			return PreErrorCode + "null";
		}

	}

	public void setTypeDescriptorName(String typeDes) {
		this.typeDescriptorName = typeDes;
	}

	public String getTypeDescriptorName() {
		return typeDescriptorName;
	}
}
