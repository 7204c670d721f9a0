/*
 * Registers the indexed-collection XML format under the tag name "nestedXmlIColl". Both
 * constructors call the parent first and then overwrite the tag name, so all parsing comes from
 * XMLICollFormat.
 */
package com.welbera.cbif.etp.formats.NestedXml;

import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.formats.xml.XMLICollFormat;

/**
 * @desc 		<p>该类在Java代码中用于解析关联的XML格式</p>
 * @file		NestedXmlICollFormat.java
 */
public  class NestedXmlICollFormat extends XMLICollFormat {


	private static final long serialVersionUID = 6239949940556696928L;

	private static final String tagNameSelf = "nestedXmlIColl";

  	
  	public NestedXmlICollFormat(){
  		super();
  		setTagName(tagNameSelf);
  	}
    
  	public NestedXmlICollFormat(String name) throws ETPException{
    	super(name);
    	setTagName(tagNameSelf);
    }
}
