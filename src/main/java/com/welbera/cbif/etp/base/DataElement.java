package com.welbera.cbif.etp.base;

import com.welbera.cbif.etp.base.typeData.ETPTypeDataException;
import com.welbera.cbif.etp.base.typeData.TypeData;
import com.welbera.cbif.etp.base.typeData.TypeDataDefinition;
import com.welbera.cbif.etp.base.typeData.TypeDataState;
import com.welbera.cbif.etp.base.typeData.TypeDescriptor;
import com.welbera.cbif.util.GeneralUtil;
import com.welbera.cbif.util.StringUtil;

import java.io.Serializable;
import java.util.HashMap;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * <p>
 * Description:DataElement From a dataElement with type refers in </br> the
 * types.xml file. </p>
 */

public class DataElement extends ETPObject implements Serializable,TypeData {
    /**
     * The types of element refers
     */
    protected String type;

    /**
     * Restoration of the parameters refer to typeDefinition
     */
    protected HashMap<String, String> params = new HashMap<String, String>();

    /**
     * Value or last refer to empty string
     */
    protected Object value;
    
    /**
     * defines the name or the name of the label in the tag  
     */
    protected String tagName ="field";
    
    /**
     * serial version id
     */
    private static final long serialVersionUID = 6689962633058546645L;
	/**
	 * if exist retrive this properties
	 */
    private TypeDataDefinition typeDataDescription;
	private TypeDataState typeDataState;
	private String description;
    public DataElement() {
    }

    /**
     * 
     * Construct a DataElement with the name assign
     * @param name the name indicate a object
     * @throws ETPException 
     */
    public DataElement(String name) throws ETPException{
    	super(name);
        
    }

    /**
     * 
     * Construct a DataElement with the name and value assign
     * @param name the name indicate a object
     * @param value the initial value
     * @throws ETPException 
     */
    public DataElement(String name,Object value) throws ETPException{
    	super(name);
        this.value=value;
    }
    /**
     * add a DataObejct that this data object has no child element ,no need to implements
     * @param obj ETPObject
     * @throws ETPObjectExistException
     * @throws ETPInvalidParamException
     */
	@Override
	public void addElement(ETPObject obj) throws ETPObjectExistException,
			ETPInvalidParamException {     
	}

	/**
     * Get DataElement value
     * @return DataFiled's value
     */
    public Object getValue(){
        return value;
    }

    /**
     * Set DataElement value. If the dataelement has a typeDefinition, the value is
     * validated by it with the "default" scope and the validated result is stored.
     * @param value object value to set
     * @throws ETPTypeDataException the value invalid for the typeDefinition ref with it.
     * 
     */
    public void setValue(Object value) throws ETPTypeDataException{
    	// A null value is stored directly and never reaches the type definition's validate.
    	if(value==null){
    		this.value=null;
    		return ;
    	}
    	if(this.getTypeDataDefinition()==null){
    		this.value = value;
    	}else{
	    	try {
				// The validated result is stored, not the object passed in, so getValue may return
				// a converted value.
				this.value = this.getTypeDataDefinition().validate(value, "default", true,this.getParams());
			} catch (ETPTypeDataException e) {
				// The failing element is attached to the exception before it is rethrown, so
				// callers can tell which field was rejected.
				e.setDataElement(this);
				throw e;
			}
    	}
    }

	/**
	 * Instantiated itselt to return
	 * @param dataNode the dom xml node to Instantiated the object
	 * @return ETPObject return a instantiated object
	 * @throws ETPException
	 */
    public ETPObject instantiatedObject(Node dataNode) throws ETPException {
    	// Attributes are handled in NamedNodeMap order. A "value" read before "type" is stored raw
    	// and checked later in setTypeDesAndTypeDefiniation; a "value" read after "type" is
    	// checked at once.
    	NamedNodeMap attrMap = dataNode.getAttributes();
		if (attrMap == null){
			return this;
		}
		HashMap<String,String>  hParams = new HashMap<String,String>();
		for (int i = 0; i < attrMap.getLength(); i++) {
			Node attrNode = attrMap.item(i);
			String attrName = attrNode.getNodeName();
			String attrValue = attrNode.getNodeValue();
			if (attrName != null && "id".equals(attrName)) {
				setName(attrValue);
			}else if (attrName != null && "value".equals(attrName)) {
				setValue(attrValue);
			} else if (attrName != null && "type".equals(attrName)) {
				setType(attrValue);
				handleTypeData();
			}else if (attrName != null) {
				// Any attribute other than id, value and type becomes a param, including "des",
				// which getDescription reads.
				hParams.put(attrName, attrValue);
			}
		}
		//add all other naming properties to  params
		if(!hParams.isEmpty()){
			// Replaces the params map only when there are extra attributes; otherwise the existing
			// map is kept.
			setParams(hParams);
		}
		return this;
	}
    private void handleTypeData()throws ETPTypeDataException {
    	// Splits at the first dot. "amount.money" gives descriptor "amount" and definition
    	// "money", "a.b.c" gives "a" and "b.c", and a bare "amount" uses the descriptor's default
    	// definition.
    	int index = getType().indexOf(".");
		if (index == -1) {
			setTypeDesAndTypeDefiniation(getType(),null);
		} else {
			String typeDes=getType().substring(0, index);
			String typeDefinition = getType().substring(index + 1);
			setTypeDesAndTypeDefiniation(typeDes,typeDefinition);
		}		
	}
	private void setTypeDesAndTypeDefiniation(String typeDes,String typeDefinition)throws ETPTypeDataException{		
		TypeDescriptor typeDescriptor = ETPObjectFactory.getETPObjectFactory().getTypeDescriptor(typeDes);
		if (typeDescriptor != null) {			
			if(typeDefinition==null){
				setTypeDataDefinition(typeDescriptor.getDefaultTypeDataDefinition());
			}else{
				setTypeDataDefinition(typeDescriptor.getTypeDataDefinition(typeDefinition));
			}
			// A missing descriptor or definition is only reported to the monitor and throws
			// nothing. The element is left with no definition, so its value stays unchecked.
			if (getTypeDataDefinition() == null) {
				String temp =typeDefinition==null?"typeDefault":typeDefinition;
				ETPConstance.sendMessageToMonitor("The dataElement of ["+this.getName()+" with the type ["+typeDes+"] can not find the typeDefinition ["+temp+"] in the file of types.xml.");
			}else{
				// Re-checks any value set before the type was known. The validated result replaces
				// it.
				setValue(getValue());
			}
		} else {
			ETPConstance.sendMessageToMonitor("The dataElement of ["+this.getName()+" with the type ["+typeDes+"] can not be found in the file of types.xml.");
		}
	}
	
	public void setParams(HashMap<String, String> params) {
        // Keeps the given map itself; later changes by the caller show through.
        this.params = params;
    }

    public HashMap<String, String> getParams() {
        return params;
    }
    
    public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	/**
     * Get the XML String about itself
     * @return xml string
     */
    public String toString(){
    	return toString(0);
    }
    /**
     * tab is the number of leading tab characters. value, type and des are left out when absent.
     * Any exception yields the text "null".
     */
    protected String toString(int tab){
    	try{
	    	StringBuffer sb =new StringBuffer("");
	    	for (int i=0;i<tab;i++){
	    		sb.append("\t");
	    	}
	    	sb.append("<");
	    	sb.append(getTagName());
	    	sb.append(" id=\"");
	    	sb.append(getName());
	    	sb.append("\"");
	    	sb.append(GeneralUtil.getAttrStr("value", getValue()));
	    	if (getType()!=null){
	    		sb.append(" type=\"");
	    		sb.append(getType());
	    		sb.append("\"");
	    	}
	    	if(!StringUtil.isNullorEmpty(getDescription())){
	    		sb.append(GeneralUtil.getAttrStr("des", getDescription()));
	    	}
	    	sb.append("/>\n");    	
	    	return sb.toString();
    	}catch(Exception e){
    		return "null";
    	}
    }
	/**
	 * Clone a DataElement with <value> refers in types.xml
	 * 
	 * @return A clone object
	 */
	@SuppressWarnings("unchecked")
	public DataElement clone() {
		// Returns null on any failure, after reporting it to the monitor.
		DataElement clone = new DataElement();
		try {
			clone.setName(getName());
			clone.setType(getType());
			// HashMap.clone is shallow, but the keys and values are Strings.
			clone.setParams((HashMap<String, String>)getParams().clone());
			// setValue runs here before the clone has a definition, so the copied value is stored
			// as given and is not validated again.
			if(getValue()!=null && getTypeDataDefinition()!=null){
				clone.setValue(getTypeDataDefinition().clone(getValue()));
			}else{
				clone.setValue(ETPConstance.cloneObject(getValue()));
			}
			// The definition object is shared with the clone. The state is cloned.
			clone.setTypeDataDefinition(this.getTypeDataDefinition());
			if(this.getTypeDataState()!=null){
				clone.setTypeDataState((TypeDataState)this.getTypeDataState().clone());
			}
			return clone;
		} catch (Exception e) {
			ETPConstance.sendMessageToMonitor(new ETPException(
					"DataElement Exception", "DataElement:clone()",
					"in data " + this.getName()
							+ ", clone Dataelement failure,exception:"
							+ e.getMessage()));
			return null;
		}
	}
	public TypeDataDefinition getTypeDataDefinition() {
		return typeDataDescription;
	}
	public void setTypeDataDefinition(
			TypeDataDefinition typeDataDefinition) {
		this.typeDataDescription = typeDataDefinition;
	}
	/**
	 * @return the typeDataState
	 */
	public TypeDataState getTypeDataState() {
		return typeDataState;
	}
	/**
	 * @param typeDataState the typeDataState to set
	 */
	public void setTypeDataState(TypeDataState typeDataState) {
		this.typeDataState = typeDataState;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getDescription() {
		// Reads "des" from params and caches it once found. If it is absent, the lookup repeats on
		// every call.
		if(description==null){
			description=getParams().get("des");
		}
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}

	
}
