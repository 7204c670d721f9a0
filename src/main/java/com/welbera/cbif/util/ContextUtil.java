/*
 * Static helpers over the Context tree and its keyed and indexed data collections. Most lookups
 * first resolve a scope: getContextByType walks from a context up through its parents to the one
 * whose type equals the scope name. The data getters, template expansion and parameter parsing
 * then read from that context's data collection. Validators throw TransactionFailException on
 * absent or empty values. Other helpers re-decode String values with another charset across nested
 * collections, in place, and convert between IndexedCollections and lists or arrays.
 */
package com.welbera.cbif.util;

import com.welbera.cbif.etp.base.Context;
import com.welbera.cbif.etp.base.DataElement;
import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.ETPObjectNotFoundException;
import com.welbera.cbif.etp.base.IndexedCollection;
import com.welbera.cbif.etp.base.KeyedCollection;
import com.welbera.cbif.etp.base.TransactionFailException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;

public class ContextUtil {

	/**
	 * Tests the starting context first, then the special name "root", then each ancestor in turn,
	 * and returns null once the parent chain ends without a match. A null context or empty type
	 * returns the context as given, so an empty scope means the starting context itself.
	 */
	public static Context getContextByType(Context context,String type){
		if(context==null || StringUtil.isNullorEmpty(type)){
			return context;
		}
		if(type.equals(context.getType())){
			return context;
		}
		if("root".equals(type)){
			return Context.getRoot();
		}
		Context tempCtx = context;
		do{
			if(tempCtx.getParent()==null){
				return null;
			}else{
				tempCtx = tempCtx.getParent();
			}
			if(type.equals(tempCtx.getType())){
				return tempCtx;
			}
		}while(true);
	}

	/**
	 * Searches upward first. Only when no ancestor matches and downSearch is true are the
	 * descendants of the starting context searched, so a matching ancestor always wins over a
	 * descendant.
	 */
	public static Context getContextByType(Context context,String type,boolean downSearch){
		Context ctx = getContextByType(context,type);
		if(ctx!=null){
			return ctx;
		}
		
		if(downSearch){
			return getContextByTypeFromSubContext(context,type);
		}

		return null;
	}
	/**
	 * 在子context中将递归搜索指定类型的context.
	 * @param context
	 * @param type
	 * @return
	 */
	private static Context getContextByTypeFromSubContext(Context context,String type){
		ArrayList subCtxs = context.getChildren();
		if(subCtxs.size()==0){
			return null;
		}
		Iterator iterator = subCtxs.iterator();
		// Depth-first in child order: each child is tested, then its whole subtree, before the
		// next sibling, and the first match in that order is returned.
		while(iterator.hasNext()){
			Context currCtx = (Context)iterator.next();
			if(type.equals(currCtx.getType())){
				return currCtx;
			}

			Context tmpCtx = getContextByTypeFromSubContext(currCtx, type);
			if(tmpCtx!=null){
				return tmpCtx;
			}
		}
		
		return null;
	}
	/**
	 * 从指定类型的Context中获取指定的数据.
	 * 注:此方法只可取出keyedCollection类型的数据,因为返回值只能为KeyedCollection
	 * @param context
	 * @param kCollName
	 * @param scope
	 * @return
	 */
	public static KeyedCollection getKCollByScope(Context context,String kCollName,String scope){
		// With an empty scope, ctx is the context itself and getElementAt on it is used; with a
		// scope, the lookup goes to the found context's data collection. A missing scope context,
		// a missing element or an element that is not a KeyedCollection all end in null.
		Context ctx = getContextByType(context,scope);
		DataElement dataElement = null;
		try{
			if(scope==null ||"".equals(scope)){
				dataElement = ctx.getElementAt(kCollName);
			}else{
				dataElement = ctx.getDataCollection().getElementAt(kCollName);
			}

			if(!KeyedCollection.class.isInstance(dataElement)){
				return null;
			}
			return (KeyedCollection)dataElement;
		}catch(Exception e){

			return null;
		}
	}

	/**
	 * 从Context中获取或新建指定的数据元素.
	 * 
	 * @param context
	 * @param dataName
	 * @param scope
	 * @return
	 */
	public static DataElement getOrAddDataByScope(Context context,String dataName,String scope){
		Context ctx = getContextByType(context,scope);
		if(ctx==null){
			return null;
		}
		DataElement dataElement = null;
		try{
			if(!StringUtil.isNullorEmpty(scope)){
				dataElement = ctx.getDataCollection().getElementAt(dataName);
			}else{
				dataElement = context.getElementAt(dataName);
			}
		}catch(ETPObjectNotFoundException e){
			// The absent element is created with a null value in the scope context's data
			// collection and read back; if adding fails, dataElement stays null and null is
			// returned.
			try {
				ctx.getDataCollection().addElement(dataName, null);
				dataElement = ctx.getDataCollection().getElementAt(dataName);
			} catch (ETPException e1) {

			}
		}
		return dataElement;
	}

	/**
	 * 从指定类型的Context中获取指定的数据.
	 * 
	 * @param context
	 * @param dataName
	 * @param scope
	 * @return
	 */
	public static DataElement getDataByScope(Context context,String dataName,String scope){
		Context ctx = getContextByType(context,scope);
		if(ctx==null){
			return null;
		}
		DataElement dataElement = null;
		try{
			// Here ctx equals context, since an empty scope makes getContextByType return its
			// argument.
			if(scope==null || "".equals(scope)){
				dataElement = context.getElementAt(dataName);
			}else{
				dataElement = ctx.getDataCollection().getElementAt(dataName);
			}
			return dataElement;
		}catch(ETPObjectNotFoundException e){
			return null;
		}
	}

	/**
	 * 从指定类型的Context中获取指定的数据的值.
	 * 
	 * @param context
	 * @param dataName
	 * @param scope
	 * @return
	 */
	public static Object getDataValueByScope(Context context,String dataName,String scope){
		// Returns null both when the element is missing and when its value is null, so callers
		// cannot tell the two apart.
		DataElement dataElement = getDataByScope(context,dataName,scope);
		if(dataElement!=null){
			return dataElement.getValue();
		}
		return null;
	}

	/**
	 * 必填域校验,在该方法中,要求对于未传入或传入为null的属性都认为未填写,抛出异常,不对传入的必填域进行宽容校验.
	 *
	 * @param paramName
	 * @param paramValue
	 */
	public static void mandatoryObjectValidate(String paramName,Object paramValue) throws TransactionFailException{
		// Only null and the empty string fail; a blank string such as " " or any other object
		// passes.
		if (paramValue == null || "".equals(paramValue)) {

			throw new TransactionFailException("the mandatory param is null",
					"ContextUtil.mandatorObjectyValidate(String, Object)",
					"the mandatory param["+paramName+"] is null, please define it!");
		}
	}


	/**
	 * 元素属性校验,在该方法中,要求对于未传入或传入为null的属性都认为未填写,抛出异常,
	 * 不对传入的必填域进行宽容校验.
	 *
	 * @param paramNames
	 * @param context
	 *
	 */
	public static void elementValidate(String[] paramNames,Context context)
	throws ETPException{
		for (int i = 0; i < paramNames.length; i++) {

			String paramName = paramNames[i];
			Object paramValue = null;

			// Any failure of the lookup, not only a missing element, is reported as the element
			// being null.
			try {
				paramValue = context.getValueAt(paramName);
			} catch (Exception e) {

				throw new TransactionFailException("the param is null",
				"ContextUtil.elementValidate()",
				"the element[" + paramName + "] is null, please define it!");
			}

			if ("".equals(paramValue) || paramValue == null) {

				throw new TransactionFailException("the mandatory param is null",
						"ContextUtil.elementValidate(String, Object)",
						"the mandatory param["+paramName+"] is null, please define it!");
			}
		}
	}

	/**
	 * iColl元素校验,要求每个参数都存在、类型为IndexedCollection且不为空,否则抛出异常.
	 *
	 * @param paramNames
	 * @param context
	 *
	 */
	public static void iCollValidate(String[] paramNames,Context context)
	throws ETPException{
		for (int i = 0; i < paramNames.length; i++) {

			String paramName = paramNames[i];
			Object ob = null;

			try {
				// A null element, or one that is not an IndexedCollection, fails the isInstance
				// test, so the later cast only runs on an IndexedCollection.
				ob = context.getElementAt(paramName);
				//判断当前参数对应的实例是否为IndexedCollection
				if (!IndexedCollection.class.isInstance(ob)){
					throw new TransactionFailException("参数"+paramName+"对应的数据类型不是iColl",
							"ContextUtil.iCollValidate()",
							"the element[" + paramName + "] is not a iColl data, please define it!");	
				}
				
			} catch (ETPObjectNotFoundException e) {
				throw new TransactionFailException("the param is null",
				"ContextUtil.iCollValidate()",
				"the element[" + paramName + "] is null, please define it!");
			}
			
			//检验对应的IndexedCollection是否为空
			if (((IndexedCollection)ob).size()<=0) {
				throw new TransactionFailException("the mandatory param is null",
						"ContextUtil.mandatorObjectyValidate(String, Object)",
						"the mandatory param["+paramName+"] is null, please define it!");
			}
			
			
		}
	}
	
	/**
	 * 编码转换,转换KeyedCollection中的,默认转换成String类型的数据,不检查其他类型的数据.
	 *
	 * @param kColl
	 * @param charsetName
	 * @return
	 * @throws ETPException
	 */
	public static KeyedCollection convertCoding(KeyedCollection kColl,String charsetName)
	throws ETPException{

		// A null old charset makes the bytes come from the platform default charset.
		return convertCoding(kColl,null,charsetName);
	}


	/**
	 * 编码转换,转换KeyedCollection中的,默认转换成String类型的数据,不检查其他类型的数据.
	 *
	 * @param kColl
	 * @param oldCharsetName
	 * @param newCharsetName
	 * @return
	 * @throws ETPException
	 */
	public static KeyedCollection convertCoding(KeyedCollection kColl,String oldCharsetName,
	String newCharsetName)
	throws ETPException{

		// Walks the collection in place and returns the same instance. Nested KeyedCollections
		// recurse, IndexedCollection entries are cast to KeyedCollection and recurse, and any
		// other element is re-decoded as a single field.
		if(kColl==null){
			return kColl;
		}

		DataElement dataElement = null;

		for(int i=0;i<kColl.size();i++){

			dataElement = kColl.getElementAt(i);

			if(KeyedCollection.class.isInstance(dataElement)){

				convertCoding((KeyedCollection)dataElement,oldCharsetName,newCharsetName);
			}else if(IndexedCollection.class.isInstance(dataElement)){

				IndexedCollection iColl = (IndexedCollection) dataElement;

				for(int j=0;j<iColl.size();j++){

					// Requires every entry of the indexed collection to be a KeyedCollection; any
					// other element type fails this cast.
					KeyedCollection tmpKColl = (KeyedCollection) iColl.getElementAt(j);

					convertCoding(tmpKColl,oldCharsetName,newCharsetName);
				}
			}else{

				convertCoding(dataElement,oldCharsetName,newCharsetName);
			}
		}

		return kColl;
	}

	/**
	 * 编码转换,只转换非空的String类型的数据,其他类型的数据直接返回.

	 * @param dataElement
	 * @param oldCharsetName
	 * @param newCharsetName
	 * @return
	 */
	public static DataElement convertCoding(DataElement dataElement,String oldCharsetName,
	String newCharsetName)
	throws ETPException{

		if(dataElement==null){
			return dataElement;
		}

		Object dataValue = dataElement.getValue();

		// Non-String and empty values are returned unchanged.
		if(!String.class.isInstance(dataValue) || "".equals(dataValue)){
			return dataElement;
		}

		byte[] tmp = null;

		try{
			// The string is encoded with the old charset (or the default) and the bytes are
			// decoded with the new one. With the same charset on both sides, characters that
			// charset can represent come back unchanged.
			if (StringUtil.isNullorEmpty(oldCharsetName)){
				tmp = ((String)dataValue).getBytes();
			}else{
				tmp = ((String)dataValue).getBytes(oldCharsetName);
			}
			dataValue = new String(tmp,newCharsetName);

		}catch(UnsupportedEncodingException e){

			// An unknown charset name surfaces as an ETPException naming the element, and the
			// element's value is left as it was.
			throw new  ETPException("convert the encode Exception",
					"ContextUtil.convertCoding(KeyedCollection ,String , String)",
					"Exception when convert the dataElement["+dataElement.getName()+"]'s encode,"
					+" the detail of Exception is:\n" + e.getMessage());
		}

		dataElement.setValue(dataValue);

		return dataElement;
	}

	/**
	 * 用指定类型Context中的数据替换模版中的参数
	 *
	 * @param context
	 * @param scope
	 * @param dataStr
	 * @return
	 */
	public static String instantParmas(Context context,String scope,
			String dataStr)throws TransactionFailException{

		return instantParmas(context,scope,dataStr,"[","]");
	}

	public static String instantParmas(Context context,String scope,
			String dataStr,String startTag,String endTag) throws TransactionFailException{

		// A null context, or a scope that resolves to no context, returns the template untouched,
		// with null turned into the empty string.
		if(context==null){
			return (dataStr==null?"":dataStr);
		}

		Context tmpContext = getContextByType(context,scope);

		if(tmpContext!=null){

			return instantParmas(tmpContext.getDataCollection(),dataStr,startTag,endTag);
		}else{

			return (dataStr==null?"":dataStr);
		}
	}

	/**
	 * kColl中转换模版,转换出来的数据全为String型的数据
	 *
	 * @param kColl
	 * @param dataStr
	 * @return
	 */
	public static String instantParmas(KeyedCollection kColl,String dataStr)
	throws TransactionFailException{

		return instantParmas(kColl,dataStr,"[","]");
	}

	/**
	 * kColl中转换模版,转换出来的数据全为String型的数据
	 *
	 * @param kColl
	 * @param dataStr
	 * @return
	 */
	public static String instantParmas(KeyedCollection kColl,String dataStr,
	String startTag,String endTag)throws TransactionFailException{

		if(kColl==null ||StringUtil.isNullorEmpty(dataStr)||
				StringUtil.isNullorEmpty(startTag) ||
				StringUtil.isNullorEmpty(endTag)){
			return (dataStr==null?"":dataStr);
		}

		StringBuffer tmpStr = new StringBuffer("");
		// Replaces each startTag…endTag span by the value named between the tags. For example,
		// "id=[custId];" with custId 42: beginIdx 3 appends "id=", endIdx 10 gives the name
		// "custId", "42" is appended, and the tag-free rest ";" is appended, giving "id=42;".
		int beginIdx = dataStr.indexOf(startTag);
		int endIdx = 0;
		String dataName = null;
		Object dataValue = null;

		while(beginIdx!=-1){
			tmpStr.append(dataStr.substring(0,beginIdx));

			// The end tag is searched only after the start tag, so a start tag without a closing
			// tag throws instead of being copied through.
			endIdx = dataStr.indexOf(endTag,beginIdx+startTag.length());

			if(endIdx==-1){
				throw new TransactionFailException("the tag \""+startTag+"\" is not match with \""+endTag+"\"",
						"ContextUtil.instantParmas(KeyedCollection, String, String, String)",
						"the tag \""+startTag+"\" is not match with \""+endTag+"\", please check it!");
			}

			dataName = dataStr.substring(beginIdx+startTag.length(),endIdx).trim();

			try{
				dataValue = kColl.getValueAt(dataName);
			}catch(ETPObjectNotFoundException e){
				throw new TransactionFailException("the Element \""+dataName+"\" is not found in kColl \""
						+kColl.getName()+"\"",
						"ContextUtil.instantParmas(KeyedCollection, String, String, String)",
						e.getErrorMsg());
			}

			// A null value is replaced by nothing; the tags and the name are still dropped from
			// the output.
			if(dataValue!=null){
				tmpStr.append(dataValue.toString());
			}

			// Scanning continues on the remainder after the end tag, so text produced from values
			// is never scanned again for tags.
			dataStr = dataStr.substring(endIdx+endTag.length());
			beginIdx = dataStr.indexOf(startTag);
		}

		tmpStr.append(dataStr);

		return tmpStr.toString();
	}

	/**
	 * 以context作为起点,向上依次查找scope的context上Data,实现method参数解析
	 *
	 * @param context
	 * @param srcStr
	 * @param scope
	 */
	public static String parseSingParamStr(Context context,String srcStr,String scope){

		return parseSingParamStr(context,srcStr,scope,"[","]");
	}


	/**
	 * 以context作为起点,向上依次查找scope的context上Data,实现method参数解析
	 *
	 * @param context
	 * @param srcStr
	 * @param scope
	 */
	public static String parseSingParamStr(Context context,String srcStr,String scope,
	String startTag,String endTag){

		// Resolves a value only when the whole trimmed string is one tagged name. For example, " [
		// amt ] " reads amt from the scope and returns its trimmed toString. Any other text is
		// returned trimmed but otherwise unchanged.
		if(context==null ||StringUtil.isNullorEmpty(srcStr)||
				StringUtil.isNullorEmpty(startTag) ||
				StringUtil.isNullorEmpty(endTag)){
			return (srcStr==null?"":srcStr);
		}

		srcStr = srcStr.trim();

		if(srcStr.startsWith(startTag) && srcStr.endsWith(endTag)){

			int beginIdx = startTag.length();
			int endIdx = srcStr.length() - endTag.length();

			// Catches "[]" (beginIdx 1 equals endIdx 1), and, when both tags are the same, a lone
			// tag such as "#" (beginIdx 1, endIdx 0); both return the empty string without a
			// lookup.
			if(beginIdx>=endIdx){
				return "";
			}

			String dataName = srcStr.substring(beginIdx,endIdx).trim();

			Object tmp = getDataValueByScope(context, dataName, scope);

			// A missing element and a null value both give the empty string.
			if(tmp==null){
				return "";
			}

			return tmp.toString().trim();
		}else{
			return (srcStr==null?"":srcStr);
		}
	}

	/**
	 * <pre>
	 * 将indexedCollection转成以一个属性为值的列表
	 * 注:
	 * 此方法只能连续下标取得的值,不能够使用key值
	 * </pre>
	 *
	 * @param iColl
	 * @param fieldName
	 * @return
	 */
	public static ArrayList<String> parseICollToList(IndexedCollection iColl, String fieldName)
													throws ETPException{
		// A null collection returns null rather than an empty list.
		if (iColl == null || !(iColl.size()>=0)){
			return null;
		}
		ArrayList<String> kCollFieldValues = new ArrayList<String>();
		for (int i = 0; i < iColl.size(); i++){
			// Reads the field of each entry by the path "index.fieldName", such as "0.name", then
			// "1.name". Null values are skipped, so the list can be shorter than the collection
			// and positions may not match indexes.
			if (iColl.getValueAt(i+"."+fieldName)!=null){
				kCollFieldValues.add(iColl.getValueAt(i+"."+fieldName).toString());
			}
		}		
		return kCollFieldValues;
	}
	
	/**
	 * 将数组转换成具有相同字段的ICOLL
	 * @param array       数组
	 * @param iColl        ICOLL
	 * @param key          指定的字段
	 * @throws ETPException
	 */
	public static void parseArrayToIColl(String[] array,IndexedCollection iColl ,String key)throws ETPException{
		// Each array entry becomes its own KeyedCollection holding the single field key, added at
		// the same index. For example, {"a","b"} with key "id" gives entry 0 holding id=a and
		// entry 1 holding id=b. A null or empty array throws.
		if(array!=null && array.length!=0){
			for(int i=0;i<array.length;i++){
				KeyedCollection kColl = new KeyedCollection();
				kColl.addElement(key,array[i]);
				iColl.addElement(i, kColl);
			}
		}else{
			throw new ETPException("传入的数组为空,不能转换成ICOLL");
		}
		
	}
	
}
