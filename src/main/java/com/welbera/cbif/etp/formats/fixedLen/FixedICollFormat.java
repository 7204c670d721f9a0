/*
 * Describes a repeating fixed-length collection whose repeat count can come from another data
 * value. instantiatedObject stores the configured timesDataName. resetTimes reads that value from
 * a keyed collection and sets times from it. resetTimes therefore has to run against the current
 * data before the count is used.
 */
package com.welbera.cbif.etp.formats.fixedLen;

import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.ETPObject;
import com.welbera.cbif.etp.base.ETPObjectNotFoundException;
import com.welbera.cbif.etp.base.KeyedCollection;
import com.welbera.cbif.etp.formats.IndexedCollectionFormat;
import com.welbera.cbif.util.StringUtil;

import org.w3c.dom.Node;

/**
 * @desc 		定长格式的循环集合，循环次数可由timesDataName指定的数据取得
 * @file		FixedICollFormat.java
 */
public  class FixedICollFormat extends IndexedCollectionFormat {
	
	private static final long serialVersionUID = 4777573917082670771L;
	private static final String tagNameSelf = "fixedICollFormat";
	private String timesDataName;
	/**
	 * 空缺省构造函数
	 */
	public FixedICollFormat(){
	   	super();
	   	setTagName(tagNameSelf);
	}
	/**
	 * @param eleName 格式元素的名字
	 * @throws ETPException
	 */
	public FixedICollFormat(String eleName) throws ETPException{
		super(eleName);
		setTagName(tagNameSelf);
	}
	
	public ETPObject instantiatedObject(Node node) throws ETPException{
		super.instantiatedObject(node);
		setTimesDataName((String)params.get("timesDataName"));
		
		return this;
	}

	/**
	 * Leaves times as configured when timesDataName is null or empty. Otherwise the named value
	 * becomes times through toString, so 3 becomes "3". A missing, null or empty value sets "*".
	 */
	public void resetTimes(KeyedCollection kColl){
		if (!StringUtil.isNullorEmpty(getTimesDataName())){
			Object timesValue = null;
			try {
				// Not-found is swallowed so that a missing value falls through to "*".
				timesValue = kColl.getValueAt(getTimesDataName());
			}catch (ETPObjectNotFoundException e){
				
			}
			if (timesValue!=null && !"".equals(timesValue)){
				setTimes(timesValue.toString());
			}else{
				setTimes("*");
			}
		}
	}
	/**
	 * @return the timesDataName
	 */
	public String getTimesDataName() {
		return timesDataName;
	}

	/**
	 * @param timesDataName the timesDataName to set
	 */
	public void setTimesDataName(String timesDataName) {
		this.timesDataName = timesDataName;
	}
	
	
}
