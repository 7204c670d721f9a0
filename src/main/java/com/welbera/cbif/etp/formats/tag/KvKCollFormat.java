/*
 * Reads a keyed collection from tagged text in which each child format's prefix marks where its
 * value starts, in any order. The first prefix of each child after offset places that child, and
 * the earliest second occurrence of any child's prefix ends the record, so repeated records can be
 * read one after another. Each child then gets the text from its prefix up to the next found
 * prefix or the record end.
 */
package com.welbera.cbif.etp.formats.tag;

import com.welbera.cbif.etp.base.Context;
import com.welbera.cbif.etp.base.DataElement;
import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.FormatElement;
import com.welbera.cbif.etp.base.KeyedCollection;
import com.welbera.cbif.etp.formats.FormatException;
import com.welbera.cbif.etp.formats.KeyedCollectionFormat;
import com.welbera.cbif.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KvKCollFormat extends KeyedCollectionFormat{
	
	private static final long serialVersionUID = 1L;
	
	private static final String tagNameSelf = "kvKCollFmt";
	
	public KvKCollFormat(){
		this.setTagName(tagNameSelf);
	}
	
	public KvKCollFormat(String name) throws ETPException{
		super(name);
		this.setTagName(tagNameSelf);
	}
	
	/**{@inheritDoc}
	 */
	public int unformat(String content, int offset, Context context)throws ETPException {
		// A context is read into its data collection.
		return this.unformat(content, offset, context.getDataCollection());
	}
	
	/**{@inheritDoc}
	 */
	public int unformat(String content, int offset, DataElement element) throws ETPException{
			
		if (!KeyedCollection.class.isInstance(element) && !Context.class.isInstance(element)) {
			throw new FormatException("DataElement must be [KeyedCollection/Context]",
			"KvKeyedCollectionFormat.unformatETPObject(String, int, DataElement)",
			"DataElement must be [KeyedCollection/Context], please check it!");
		}
		
		// Empty content returns 0, not offset.
		if (StringUtil.isNullorEmpty(content))
			return 0;
			
		if (offset < 0 || offset >= content.length())
			return content.length();
		
		List<Integer> keyIndexList = new ArrayList<Integer>();
		Map<Integer, FormatElement> fmtMap = new HashMap<Integer, FormatElement>();
		
		List<FormatElement> formats = getChildren();
		// This record ends where a child's prefix appears for the second time.
		int end = content.length();
		for (FormatElement fmt : formats) {
			int index = fmt.preUndecoration(content, offset, content.length());
			if (index == -1)
				continue;
			// Searching from index + 1 skips the occurrence just found: a prefix at 0 and again at
			// 30 ends this record at 30.
			int next = fmt.preUndecoration(content, index + 1, content.length());
			if (next != -1 && next < end)
				end = next;
			
			keyIndexList.add(index);
			fmtMap.put(index, fmt);
		}
		
		// Sorting puts the positions in text order, whatever the order of the child formats.
		Collections.sort(keyIndexList);
		
		// Because positions are sorted, stopping at the first one at or past end drops every child
		// that belongs to the next record.
		for (int i = 0; i < keyIndexList.size() && keyIndexList.get(i) < end; i ++) {
			int beginIndex = keyIndexList.get(i);
			// A child's text runs up to the next prefix that was found, or to the record's end.
			// Prefixes at 0 and 10 in 25 characters give [0,10) and [10,25).
			int endIndex = (i == keyIndexList.size() - 1)
			? end : Math.min(end, keyIndexList.get(i + 1));
			
			String childContent = content.substring(beginIndex, endIndex);
			FormatElement fmt = fmtMap.get(beginIndex);
			
			DataElement childElement = fmt.getDataElement(element, true);
			// Composite children parse their slice from 0 with the prefix still in it; other
			// children get the value from undecoration, which removes the prefix, and store it
			// into the data element.
			if (isCompositeFmt(fmt)) {
				fmt.unformat(childContent, 0, childElement);
			} else {
				String value = fmt.undecoration(content, beginIndex, endIndex);
				fmt.unformat(value, childElement);
			}
		}
		
		// end is an absolute position in content: where the next record's first prefix starts, or
		// the content length.
		return end;

	}
	
}
