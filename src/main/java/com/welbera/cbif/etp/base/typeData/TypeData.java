package com.welbera.cbif.etp.base.typeData;

/**
 * This defines the representation for the data elements. This interface as the
 * base interface for all of the data classes. The System provides implementions
 * which can be used such as KeyedCollection and IndexedCollection.
 * 
 * 
 * @see com.welbera.cbif.etp.base.typeData.TypeDataDefinition
 * @see com.welbera.cbif.etp.base.KeyedCollection
 * @see com.welbera.cbif.etp.base.IndexedCollection
 * @see com.welbera.cbif.etp.base.DataElement
 * 
 */
public interface TypeData {

	public TypeDataDefinition getTypeDataDefinition();

	public String getName();

	/**
	 * createTypeData sets this before calling initializeTypeData, so the definition is already
	 * present during that call.
	 */
	public void setTypeDataDefinition(TypeDataDefinition typeDataDefinition);

	public void setName(String name);

}
