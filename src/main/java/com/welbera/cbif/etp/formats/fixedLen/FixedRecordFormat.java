/*
 * Converts a keyed collection to and from a fixed-length record by walking this format's children
 * in order. Formatting dispatches each child by type and joins the text each child returns.
 * Unformatting first strips any record decoration, then feeds the remaining content to the
 * children one after another, advancing a shared byte index. Each child starts where the previous
 * one stopped, so the order of the children must match the record layout.
 */
package com.welbera.cbif.etp.formats.fixedLen;

import com.welbera.cbif.etp.base.DataElement;
import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.FormatElement;
import com.welbera.cbif.etp.base.IndexedCollection;
import com.welbera.cbif.etp.base.KeyedCollection;
import com.welbera.cbif.etp.formats.IndexedCollectionFormat;
import com.welbera.cbif.etp.formats.KeyedCollectionFormat;

public class FixedRecordFormat extends KeyedCollectionFormat {
	private static final long serialVersionUID = -8071429425434700789L;
	private final static String tagNameSelf = "fixedRecordFormat";

	public FixedRecordFormat() {
		super();
		setTagName(tagNameSelf);
	}
	
	public FixedRecordFormat(String name) throws ETPException {
	    super(name);
	    setTagName(tagNameSelf);

	}
	
    /**
     * Only a keyed collection is accepted; any other element ends in an exception rather than a
     * partial record.
     */
    public String format(DataElement dataElement,StringBuffer content) throws ETPException {
		if( KeyedCollection.class.isInstance(dataElement)){
            return format((KeyedCollection)dataElement,content);
        }
		throw new ETPException("The parameter dataElement must be [KeyCollection].",
				"FixedRecordFormat.format(DataElement,StringBuffer)","");
	}
	
	
	/**
	 * Children are formatted in declaration order, each into a fresh buffer, and the results are
	 * appended to the caller's buffer. The returned string is the whole buffer, so text already in
	 * it comes first.
	 */
	private String format(KeyedCollection kColl,StringBuffer content) throws ETPException{
		if(content==null) content=new StringBuffer();
		for(int i=0;i<getChildren().size();i++){
			FormatElement childFormat=(FormatElement)getChildren().get(i);
			DataElement childElement=childFormat.getDataElement(kColl,false);
			if(FixedLenFormat.class.isInstance(childFormat)){	//FixedLenFormat
				FixedLenFormat fixedLenFormat=(FixedLenFormat)childFormat;
				content.append(fixedLenFormat.format(childElement,new StringBuffer("")));
			}else if(FixedICollFormat.class.isInstance(childFormat)){	//FixedICollFormat
				FixedICollFormat fixedICollFormat=(FixedICollFormat)childFormat;
				IndexedCollection iColl=(IndexedCollection)childElement;
				content.append(fixedICollFormat.format(iColl,new StringBuffer("")));
			}else if(FixedRecordFormat.class.isInstance(childFormat)){	//FixedRecordFormat
				FixedRecordFormat fixedRecordFormat=(FixedRecordFormat)childFormat;
				KeyedCollection subKColl=(KeyedCollection)childElement;
				content.append(fixedRecordFormat.format(subKColl,new StringBuffer("")));
			}else{
				// The message names the parent's definition, so this needs a parent set even while
				// it reports the bad child type.
				throw new ETPException("FixedRecordFormat's child element must be [FixedLenFormat/FixedICollFormat/FixedRecordFormat].",
						"FixedRecordFormat.format(KeyedCollection)",
						"FixedRecordFormat's child element must be [FixedLenFormat/FixedICollFormat/FixedRecordFormat],please check the formatDef ["+getParent().getName()+"]");
			}
		}
		return content.toString();
	}
	
	public int unformat(String content,int offset,DataElement dataElement) throws ETPException {
	    if(KeyedCollection.class.isInstance(dataElement)){
            return unformat(content,offset,(KeyedCollection)dataElement);
        }
		throw new ETPException("The parameter dataElement must be [KeyCollection].",
				"FixedRecordFormat.unformat(String, int, DataElement)", "");

	}

	/**
	 * The return value is where the next element should start reading in the outer content.
	 */
	public int unformat(String content,int offset,KeyedCollection kColl) throws ETPException{
		String fmtContent=null;
		int fmtIndex=0;
		String subContent=null;
		int subContentOff=0;
		int fmtContentOff=0;
        // A result of -1 means no decoration end was found, and the record is taken to run from
        // offset to the end of content.
        fmtContentOff = preUndecoration(content,offset,content.getBytes().length);
        if(fmtContentOff==-1){
            byte[] tmpByte = content.getBytes();
            fmtContent = new String(tmpByte,offset,tmpByte.length - offset );
        }else{
            fmtContent = undecoration(content,offset,fmtContentOff);
        }

        for(int i=0;i<children.size();i++){
				FormatElement childFmt=(FormatElement)children.get(i);
				DataElement childElement=childFmt.getDataElement(kColl, true);
				// Nested collection formats read from fmtContent themselves and return the next
				// index.
				if(KeyedCollectionFormat.class.isInstance(childFmt)|| IndexedCollectionFormat.class.isInstance(childFmt)){
				    if(FixedICollFormat.class.isInstance(childFmt)){	
				        FixedICollFormat coll=(FixedICollFormat)childFmt;
				        // The repeat count of an indexed collection is reset from kColl before
				        // reading, so it can come from fields unformatted earlier in this record.
				        coll.resetTimes(kColl);
					}
					fmtIndex=childFmt.unformat(fmtContent,fmtIndex,childElement);
				}else{
		            // A leaf child either has a decoration end, which becomes the new index, or
		            // takes all remaining bytes, so no later child gets content.
		            subContentOff = childFmt.preUndecoration(fmtContent,fmtIndex,fmtContent.getBytes().length);
			        if(subContentOff==-1){
			            byte[] tmpByte = fmtContent.getBytes();
			            subContent = new String(tmpByte,fmtIndex,tmpByte.length - fmtIndex);
			            childFmt.unformat(subContent,childElement);
			            fmtIndex+=subContent.getBytes().length;
			        }else{
			            subContent = childFmt.undecoration(fmtContent,fmtIndex,subContentOff);
			            childFmt.unformat(subContent,childElement);
			            fmtIndex=subContentOff;
			        }
				}
			}
		// With decoration the result is the end found by preUndecoration. Otherwise it is offset plus
		// the bytes the children consumed: offset 10 with children of 5 and 8 bytes returns 23.
		if(fmtContentOff==-1) fmtContentOff=offset+fmtIndex;
		return fmtContentOff;
	}

}
