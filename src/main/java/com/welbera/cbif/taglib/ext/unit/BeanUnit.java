/*
 * Static string, date and escaping helpers for the tag library. The date helpers convert between
 * text and Date with a new SimpleDateFormat on every call. The getESC methods rewrite a value so
 * it can sit inside a single-quoted JavaScript string, and they are built on replaceStr. The date
 * parsers and escapers first check input with isNotEmpty, so null or empty input comes back
 * unchanged or as null rather than failing.
 */
package com.welbera.cbif.taglib.ext.unit;

import com.welbera.cbif.taglib.ext.base.ExtConstant;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.servlet.jsp.JspTagException;

public class BeanUnit {
	public BeanUnit() {
	}
/**
 * 获取当前时间, 格式为yyyy-MM-dd HH:mm:ss
 * @return
 */
   public static String getFormatDateTimeStr() {
       // A new formatter on each call means no SimpleDateFormat state is shared between threads;
       // the time is rendered in the JVM default time zone.
       java.sql.Date nd = new java.sql.Date(System.currentTimeMillis());
       SimpleDateFormat dformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
       String dtstr = dformat.format(nd);
       return dtstr;
   }
   /**
    * 格林尼治标准时间转换为yyyy-MM-dd HH:mm:ss
    * @param checkDate
    * @return
    */
      public static String getFormatDateTimeStr(String checkDate) throws JspTagException{
    	  String dtstr=null;
    	  // Null or empty input skips parsing and returns null.
    	  if(BeanUnit.isNotEmpty(checkDate))
 		 {
	    	   try{
	    		   // The pattern matches the text Date.toString() produces: English day and month
	    		   // names, time, zone and year. Locale.US is set so the names parse whatever the
	    		   // server locale is.
	    		   SimpleDateFormat dformat1 = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy",Locale.US); 
		           Date nd =dformat1.parse(checkDate);
		           SimpleDateFormat dformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		           dtstr = dformat.format(nd);
	    	   }
	    	   catch(Exception e){
	    		   e.printStackTrace();
				   // Any parse failure becomes a JspTagException carrying only the method name;
				   // the stack trace goes to standard error.
				   throw new JspTagException("getFormatDateTimeStr");
			   }
 		 }
    	  return dtstr;
      }
	   /**
	    * 字符串转化为yyyy-MM-dd HH:mm:ss格式时间
	    * @param time
	    * @return
	    * @throws Exception
	    */
	   public static Date getStringToDateTime(String time) throws Exception{
		  if(BeanUnit.isNotEmpty(time))
		  {
			   // Short forms are padded to the full pattern: a 10-character yyyy-MM-dd value gets
			   // midnight, and a 16-character yyyy-MM-dd HH:mm value gets zero seconds. Other
			   // lengths are parsed as given.
			   if(time.length()==10)time = time+" 00:00:00";
			   if(time.length()==16)time = time+":00";
			   SimpleDateFormat dformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			   try {
				return dformat.parse(time);
			} catch (ParseException e) {
				e.printStackTrace();
				// The ParseException is wrapped, so callers handle a plain Exception; null or
				// empty input returns null instead.
				throw new Exception(e);
			}
		  }
		 return null;
	   }
   /**
    * 替换静态链加载的字符串
    * @param code
    * @return
    */
	public static String getESCEdit(String code){
		   if(isNotEmpty(code)){
			   // Backslashes must be doubled before quotes are escaped. Otherwise the backslash
			   // added in front of each quote would be doubled too. < is escaped so that a
			   // "</script>" in the value cannot end the page's script block.
			   code = BeanUnit.replaceStr(code,"\\", "\\\\");
			   code = BeanUnit.replaceStr(code,"'", "\\'");
			   code = BeanUnit.replaceStr(code,"<", "\\u003C");
		   }
		   return code;
	   }
	
   /**
    * 替换文本域的字符串
    * @param code
    * @return
    */
	public static String getESCTextArea(String code){
		   // Same steps as getESCEdit, plus CR and LF become the two-character escapes \r and \n
		   // so multi-line text stays inside one JavaScript string literal; e.g. a'b followed by a
		   // newline becomes a\'b\n.
		   if(isNotEmpty(code)){
			   code = BeanUnit.replaceStr(code,"\\", "\\\\");
			   code = BeanUnit.replaceStr(code,"'", "\\'");
			   code = BeanUnit.replaceStr(code,"<", "\\u003C");
			   code = BeanUnit.replaceStr(code,"\n", "\\n");
			   code = BeanUnit.replaceStr(code,"\r", "\\r");
		   }
		   return code;
	   }
	
   /**
    * 替换
    * @param code
    * @return
    */
	public static String getESCHtmlEdit(String code){
		   // Performs exactly the same replacements as getESCTextArea.
		   if(isNotEmpty(code)){
			   code = BeanUnit.replaceStr(code,"\\", "\\\\");
			   code = BeanUnit.replaceStr(code,"'", "\\'");
			   code = BeanUnit.replaceStr(code,"<", "\\u003C");
			   code = BeanUnit.replaceStr(code,"\n", "\\n");
			   code = BeanUnit.replaceStr(code,"\r", "\\r");
		   }
		   return code;
	   }
	
   /**
    * 判断字符串是否为空
    * @param str
    * @param catchvalue
    * @return
    */
   public static String isNull(String str,String catchvalue)
      {
       String retstr = catchvalue;
       // The literal text "null" also counts as empty, so catchvalue is returned for it.
       if ((str==null)||(str.length()==0)||(str.equals("null"))){
       }else{
         retstr = str;
       }
       return retstr;
      }

   /**
    * 判断字符串是否为空
    * @param str
    * @return
    */
   public static boolean isEmpty(String str)
      {
       // The text "null" counts as empty here, matching isNull.
       if ((str==null)||(str.length()==0)||(str.equals("null")))
           return true;
       return false;
      }
   
   /**
    * 判断字符串是否为空 
    * @param str
    * @return
    */
   public static boolean isNotEmpty(String str)
      {
       // Unlike isEmpty, the text "null" counts as non-empty here.
       if ((str!=null)&&(str.length()>0))
           return true;
       return false;
      }
   
   /**
    * 判断对象是否为空
    * @param obj
    * @return
    */
   public static boolean isObjectNull(Object obj)
      {
	   boolean b = false;
	   if(obj==null){
		   b = true;
	   }
       return b;
      }
   
   /**
    * 判断对象非为空
    * @param obj
    * @return
    */
   public static boolean isObjectNotNull(Object obj)
      {
	   boolean b = false;
	   if(obj!=null){
		   b = true;
	   }
       return b;
      }
   
   /**
    * 加载资源
    */
	public static void load(){
		// Only sets the shared ExtConstant.Listener flag.
		ExtConstant.Listener=true;
	}
	
	   /**
	    * 替换字符串
	    * @param s
	    * @param orgStr
	    * @param newStr
	    * @return
	    */
	public static String replaceStr(String s, String orgStr, String newStr)
	{
		if(s == null)
			return null;
		// Finds the first match; with none, the original string object is returned as is.
		int i = s.indexOf(orgStr, 0);
		if(i >= 0)
		{
			char buf[] = s.toCharArray();
			char newbuf[] = newStr.toCharArray();
			int j = orgStr.length();
			StringBuffer buffer = new StringBuffer(buf.length);
			buffer.append(buf, 0, i).append(newbuf);
			int k;
			// Each search restarts after the previous match in the original s, so inserted text is
			// never rescanned and matches never overlap. Example: replacing ' with \' in a'b'c
			// finds a match at 1, which gives a\' with k = 2. The next match at 3 appends b\' with
			// k = 4. No further match exists, so the tail c is added, giving a\'b\'c.
			for(k = i + j; (i = s.indexOf(orgStr, k)) > 0; k = i + j)
				buffer.append(buf, k, i - k).append(newbuf);

			buffer.append(buf, k, buf.length - k);
			return buffer.toString();
		} else
		{
			return s;
		}
	}
}
