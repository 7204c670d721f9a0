package com.welbera.cbif.etp.base;

import com.welbera.cbif.etp.base.typeData.ETPTypeDataException;

import java.util.HashMap;

public class SecureField extends DataField
{
	private static final long serialVersionUID = 6636171658012443704L;

	public SecureField()
	{
		super();
		setTagName("secureField");
	}

	public SecureField(String name) throws ETPException
	{
		super(name);
		setTagName("secureField");
	}
	
	
	/**
	 * Set the value of secure field.
	 * @param secureValue
	 * <br>
	 *              The value of secure field.
	 * @throws ETPTypeDataException
	 */
	public void setSecureField(Object secureValue) throws ETPTypeDataException{
	  super.setValue(secureValue);
	}
	/**
	 * Ignored for a secure field; use setSecureField instead.
	 * 
	 * @param vlaue
	 *            ignored.
	 * @throws ETPTypeDataException
	 */
	public void setValue(Object vlaue) throws ETPTypeDataException
	{
	}
	
	public SecureField clone(){
		 SecureField cloneObject = new SecureField();
		 cloneObject.setName(getName());
		 cloneObject.setTagName(getTagName());
		 cloneObject.setOrigName(getOrigName());
		 cloneObject.setDescription(getDescription());
		 HashMap params = getParams();
		 if (params != null)
		 {
			 // HashMap.clone is shallow, so both fields share the parameter values.
			 cloneObject.setParams((HashMap)params.clone());
		 }
		 Object value = getValue();
		 if(value != null){
		   try 
     {
       // setSecureField has to be used because setValue would drop the value. A failure leaves the
       // clone without a value.
       cloneObject.setSecureField(value);
     }
     catch (ETPTypeDataException e) {}
		 }
		 return cloneObject;
	}
}
