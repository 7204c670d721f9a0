/*
 * Encodes the fields of a context into a bitmap-prefixed 8583 byte message and decodes such a
 * message back into a context. formatContext merges and sorts the child formats, lets each
 * VISA8583Field that has a value write its bytes with the shared 24-byte working array, raises the
 * extension flags from field indexes, then puts 8, 16 or 24 bytes of that array in front of the
 * body. unformatContext reads the same high bits to size the bitmap and then passes a running
 * offset from child to child in sorted order. The flags and the bitmap field are instance state
 * that every format or unformat call resets and rewrites, so they hold only the last call's
 * result.
 */
package com.welbera.cbif.etp.formats.msg8583;

import com.welbera.cbif.etp.base.Context;
import com.welbera.cbif.etp.base.DataElement;
import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.FormatElement;
import com.welbera.cbif.etp.base.Trace;
import com.welbera.cbif.etp.base.TransactionFlow;
import com.welbera.cbif.etp.formats.RecordFormat;
import com.welbera.cbif.util.StringUtil;

import java.util.ArrayList;

/**
 * <tt>VISA8583Format</tt><br>
 * 获取Context时使用getElementAt(dataName)方法;<br>
 */

public class VISA8583Format extends RecordFormat{
	
	private static final long serialVersionUID = 1L;
	
	/* 域长度数组 */
	private int[] fieldLen = VISA8583Field.fieldLength;
	/* 域长度所占位数数组 */
	private int[] changeLen = VISA8583Field.fieldLenDigits;
	//是否使用第三位图的标志
	private boolean isThirdBitMap;

	/**
	 * 本类的构造函数，在程序中一般不直接使用
	 */
	public VISA8583Format(){ }

	/**
	 * 本类的构造函数，根据当前容器名称对本类进行实例化
	 * @param name String
	 * @throws ETPException
	 */
	public VISA8583Format(String name) throws ETPException{
		super(name);
	}

	/** {@inheritDoc} */
	public Object format(TransactionFlow transFlow)throws Msg8583FormatException, ETPException {
		// A missing flow or context yields null rather than an exception, whereas formatContext
		// throws on a null context.
		if (transFlow == null || transFlow.getContext() == null) {
			return null;
		}
		
		// The 24 bytes are room for three 8-byte bitmaps; formatContext replaces the array with a
		// fresh one, so its contents here do not matter.
		return formatContext(new byte[24], transFlow.getContext());
	}

	/** {@inheritDoc} */
	public Object format(Context context)throws Msg8583FormatException, ETPException {
		return formatContext(new byte[24], context);
	}
	
	@Override
	public byte[] formatContext(byte[] bitmap1, Context context)
			throws Msg8583FormatException, ETPException {
		if (context == null) {
			throw new ETPException("context is null", "VISA8583Format.formatContext()", "the context can't be null!");
		}
		
		// Children come from this format merged with the one named by refFormatName, and the body
		// bytes follow the order that sortList leaves.
		ArrayList<FormatElement> childrenList = getMergeChildren(this, refFormatName);
		sortList(childrenList);
		
		// Both flags are instance fields left over from the previous format or unformat call, so
		// they must be cleared before any field is seen.
		isSecBitMap = false;			//是否有二域图标志
		isThirdBitMap = false;			//是否有三域图标志
		//重新初始化bitmap
		bitmap1 = new byte[24];
		byte[] bodycontent = null ;
		int offset = 0;
		
		// Each field's bytes are collected first because the body length, and so the size of the
		// final array, is known only after every field is formatted.
		ArrayList<byte[]> vTmp = new ArrayList<byte[]>(childrenList.size());
		for (int i = 0; i < childrenList.size(); i++) {
			
			if (VISA8583Field.class.isInstance(childrenList.get(i))) {
				VISA8583Field fieldFmt = (VISA8583Field)childrenList.get(i);
				DataElement field = context.getElementAt(fieldFmt.getDataName());
				if(Trace.enableTraces){
					Trace.trace("主包提交数据 ："+fieldFmt.getDataName()+"  = "+field.getValue());
				}
				
				// A field with a null value is skipped unless it names a referenced composite
				// format; a skipped field adds no bytes and does not raise the extension flags.
				if(field.getValue() == null &&
						StringUtil.isNullorEmpty(fieldFmt.getRefCompFmtName()))
					// 当前域为compositeField并绑定了复合域时,对复合域的内容进行格式化
					continue;
				
				// The flags are raised from the field index alone, before the field itself is
				// formatted.
				setBitmapExtFlag(fieldFmt.getFieldIdx());

				byte[] fieldValueBytes = fieldFmt.format(field,bitmap1);
				vTmp.add(fieldValueBytes);
				offset += fieldValueBytes.length;
			}
		}		
		// 将VisaFormat中的ArrayList的多个内容整合到bodycontent中
		bodycontent = new byte[offset];
		int nOff = 0;
		for (int n = 0; n < vTmp.size(); n++) {
			byte[] bb = (byte[]) vTmp.get(n);
			System.arraycopy(bb, 0, bodycontent, nOff, bb.length);
			nOff += bb.length;
		}

		// Bitmap size follows the highest range used: fields up to 64 give 8 bytes, any field
		// 65-128 gives 16 with the top bit of byte 0 set, and any field above 128 gives 24 with
		// the top bits of bytes 0 and 8 set. Fields 2, 70 and 130 give 24 bytes, with bytes 0 and
		// 8 each OR-ed with 0x80.
		int bitmapLen = 8;
		
		//判断是否使用bitmap扩展域
		if(isThirdBitMap) {
			bitmapLen = 24;
			//第一位设置为1标识使用的扩展域
			bitmap1[0] |= 0x80;
			//第9位设置为1标识使用第3个bitmap
			bitmap1[8] |= 0x80;
		} else if (isSecBitMap) {
			bitmapLen = 16;
			//第一位设置为1标识使用的扩展域
			bitmap1[0] |= 0x80;
		}
		/***最终包头字节数组***/
		bitmap = new byte[bitmapLen];
		// The bitmap field keeps only the leading bitmapLen bytes; the message is then that bitmap
		// followed by the body.
		System.arraycopy(bitmap1, 0, bitmap, 0, bitmapLen);
		/***最终内容字节数组***/
		byte[] content = null ;
		content = new byte[bitmapLen + bodycontent.length];
		/***头域内容字节数组*****/
		System.arraycopy(bitmap, 0, content, 0, bitmapLen);
		/***主域内容字节数组*****/
		System.arraycopy(bodycontent, 0, content, bitmapLen, bodycontent.length);
		
		return content;
	}
	
	/**
	 * Raises flags and never clears them: an index above 128 sets only the third-bitmap flag,
	 * 65-128 the second, 64 or less nothing. For index 129 alone isSecBitMap stays false, yet
	 * formatContext still sets the top bit of byte 0 in its third-bitmap branch.
	 */
	public void setBitmapExtFlag(int idx) {
		if (idx > 128) {			//判断是否使用了第三个bitmap扩展域
			if(!isThirdBitMap)
				isThirdBitMap = true;
		}
		else if(idx > 64) {		//判断是否使用了bitmap扩展域
			if(!isSecBitMap)
				isSecBitMap = true;
		}
	}

	/** {@inheritDoc} */
	public DataElement unformat(Object dataSource, TransactionFlow transFlow)throws Msg8583FormatException, ETPException {
		if (transFlow == null || transFlow.getContext() == null) {
			return null;
		}
		
		return unformat(dataSource, transFlow.getContext());
	}
	
	/** {@inheritDoc} */
	public DataElement unformat(Object dataSource, Context context)
			throws Msg8583FormatException, ETPException {
		// Any source other than a byte array yields null without parsing.
		if (byte[].class.isInstance(dataSource))
			return unformatContext((byte[])dataSource, context);
		else
			return null;
	}
	
	/**
	 * The array is parsed from the given offset to its end. The return value is the full length.
	 */
	public int unformat(byte[] content, int offset, Context context) throws ETPException
	{
		// The tail is copied so that unformatContext finds its bitmap at index 0; the result is
		// always content.length. Parsing 120 bytes from offset 20 reads 100 bytes and returns 120.
		byte[] sub = new byte[content.length - offset];
		System.arraycopy(content, offset, sub, 0, sub.length);
		unformatContext(sub, context);
		return offset+sub.length;
	}
	
	public DataElement unformatContext(byte[] content, Context context) throws Msg8583FormatException, ETPException {
		if (context == null) {
			throw new ETPException("context is null", "VISA8583Format.unformatContext()", "the context can't be null!");
		}
		
		ArrayList<FormatElement> childrenList = getMergeChildren(this, refUnFormatName);
		sortList(childrenList);
		
		isSecBitMap = false;		//是否有二域图标志
		isThirdBitMap = false;		//是否有三域图标志
		
		// The top bit of byte 0 adds a second 8-byte bitmap, and only then does the top bit of
		// byte 8 add a third. With 0x80 in byte 0 and 0x00 in byte 8 the bitmap is 16 bytes and
		// fields start at 16. The content must be at least as long as the bitmap it announces.
		int offset = 8;
		//判断是否使用了bitmap扩展域
		if((content[0] & (byte)0x80) != 0) {
			offset += 8;
			isSecBitMap = true;
			if((content[8] & (byte)0x80) != 0) {
				offset += 8;
				isThirdBitMap = true;
			}
		}
		
		bitmap = new byte[offset];
		System.arraycopy(content, 0, bitmap, 0, offset);
		
		for (int i = 0; i < childrenList.size(); i++) {
			
			if (VISA8583Field.class.isInstance(childrenList.get(i))) {
				
				VISA8583Field fieldFmt = (VISA8583Field)childrenList.get(i);
				//解析内容 
				try {
					// Each field parses from the running offset and returns where the next one
					// starts, so the sorted child order must match the byte order of the message.
					offset = fieldFmt.unformat(content,context,offset);
				} catch (ETPException e) {
					throw new ETPException("Exception when "+fieldFmt.getName()+".unformat(content, context, offset)", "VISA8583Format.unformatContext(content, context)", e.getMessage());
				}
			}
			// 非VISA8583Field的格式元素，以剩余内容解析
			else{
				FormatElement format = childrenList.get(i);
				try {
					// The rest of the content from the current offset is turned into a String with
					// the platform charset; offset is not advanced afterwards.
					DataElement data = context.getElementAt(format.getDataName());
					//当前该代码片断仅支持定长处理
					format.unformat(new String(content, offset, content.length - offset), data);
				} catch (Exception e) {
					throw new ETPException("Exception when "+format.getName()+".unformat(new String(content, offset, content.length\t- offset), data)", "VISA8583Format.unformatContext(content, context)", e.getMessage());
				}
			}
		}
		
		// Parsed values land in the context; the return value is always null.
		return null;
	}
	
	/**
	 * Concatenates the toString of the direct children only, without the merged referenced
	 * formats.
	 */
	public String getChildElementStr() {
		StringBuffer tmpStr = new StringBuffer("");
		for(int i = 0; i < children.size(); i++) 
			tmpStr.append(((FormatElement)children.get(i)).toString());
		
		return tmpStr.toString();
	}

	/**
	 * Defaults to the static VISA8583Field.fieldLenDigits array, held by reference, so changes
	 * made through it reach every instance still using the default.
	 */
	public int[] getChangeLen() {
		return changeLen;
	}

	public void setChangeLen(int[] changeLen) {
		this.changeLen = changeLen;
	}

	/**
	 * Defaults to the static VISA8583Field.fieldLength array, held by reference in the same way.
	 */
	public int[] getFieldLen() {
		return fieldLen;
	}

	public void setFieldLen(int[] fieldLen) {
		this.fieldLen = fieldLen;
	}

	public int[] getInd() {
		return ind;
	}

	public void setInd(int[] ind) {
		this.ind = ind;
	}

}
