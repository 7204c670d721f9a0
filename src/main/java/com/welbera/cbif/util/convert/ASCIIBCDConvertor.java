/*
 * Converts between bytes and uppercase hex text. Two pairs of identical methods turn a byte, or
 * each byte of an array, into two hex characters. ASCII2BCD reverses this by packing two hex
 * digits into each byte.
 */
package com.welbera.cbif.util.convert;

/**字符串转换工具类
 *
 */
public class ASCIIBCDConvertor {
	
	/**字节转换成16进制字符串
	 * @param b byte 要转换的字节
	 * @return String hex字符串
	 */
	public static String bcdToAscii(byte b)
	{
       //把前4bit内容转化为16进制
       int h=(b & 0xf0)>>4;
       //把后4bit内容转化为16进制
       int l=(b & 0x0f);
       byte bRet[]=new byte[2];
       // 48 is '0' and 55 is 'A' minus 10, so nibbles 0-9 become digits and 10-15 become 'A'-'F';
       // byte 0x3C gives "3C".
       bRet[0]=(byte)(h+(h>9?55:48));
       bRet[1]=(byte)(l+(l>9?55:48));
       return new String(bRet);
	}
	
	/**字节数组转换成16进制字符串
	 * @param bs byte[] 要转换的字节数组
	 * @return String hex字符串
	 */
    public static String bcdToAscii(byte[] bs)
    {
        String sRet="";
        // Appends two characters per byte, high nibble first; an empty array gives "".
        for(int n=0;n<bs.length;n++)
        {
            sRet+=bcdToAscii(bs[n]);
        }
        return sRet;
    }
	
	/**字节转换成16进制字符串
	 * @param b byte 要转换的字节
	 * @return String hex字符串
	 */
    //将字节变成字符串
	public static String bStringToAscii(byte b)
	{
       //把前4bit内容转化为16进制
       int h=(b & 0xf0)>>4;
       //把后4bit内容转化为16进制
       int l=(b & 0x0f);
       byte bRet[]=new byte[2];
       // Same arithmetic as bcdToAscii(byte); byte -1 (0xFF) has h = l = 15 and gives "FF".
       bRet[0]=(byte)(h+(h>9?55:48));
       bRet[1]=(byte)(l+(l>9?55:48));
       return new String(bRet);
	}
	
	/**字节数组转换成16进制字符串
	 * @param bs byte[] 要转换的字节数组
	 * @return String hex字符串
	 */
    public static String bStringToAscii(byte[] bs)
    {
        String sRet="";
        for(int n=0;n<bs.length;n++)
        {
            sRet+=bStringToAscii(bs[n]);
        }
        return sRet;
    }
	public static byte[] ASCII2BCD(String sValue)
	{
	    // Null or empty input returns null, not an empty array.
	    if ((sValue==null) || (sValue.length()<1))
	    {
	        return null;
	    }
	    String sClone=sValue;
	    // Odd-length input gets a leading '0', so the first byte holds only the first digit: "ABC"
	    // becomes "0ABC" and yields {0x0A, 0xBC}.
	    if (sClone.length()%2!=0)
	    {
	        sClone="0"+sClone;
	    }
	    byte bRet[]=new byte[sClone.length()/2];
	    byte by1;
	    byte by2;
	    for (int n=0;n<sClone.length();n+=2)
	    {
	        by1=0;
	        by2=0;
	        // A character outside 0-9, a-f and A-F leaves its nibble at 0 instead of raising an
	        // error.
	        if ((sClone.charAt(n)>='0')&&(sClone.charAt(n)<='9'))
	        {
	            by1=(byte)((sClone.charAt(n)-'0')*16);
	        }
	        else if ((sClone.charAt(n)>='a')&&(sClone.charAt(n)<='f'))
	        {
	            by1=(byte)((sClone.charAt(n)-'a'+10)*16);
	        }
	        else if ((sClone.charAt(n)>='A')&&(sClone.charAt(n)<='F'))
	        {
	            by1=(byte)((sClone.charAt(n)-'A'+10)*16);
	        }
	        if ((sClone.charAt(n+1)>='0')&&(sClone.charAt(n+1)<='9'))
	        {
	            by2=(byte)(sClone.charAt(n+1)-'0');
	        }
	        else if ((sClone.charAt(n+1)>='a')&&(sClone.charAt(n+1)<='f'))
	        {
	            by2=(byte)(sClone.charAt(n+1)-'a'+10);
	        }
	        else if ((sClone.charAt(n+1)>='A')&&(sClone.charAt(n+1)<='F'))
	        {
	            by2=(byte)(sClone.charAt(n+1)-'A'+10);
	        }
	        // by1 may already be negative after its byte cast ('F' gives 240, stored as -16), but
	        // adding the low nibble and casting again keeps the right bit pattern: "F5" gives -16
	        // + 5 = -11, which is 0xF5.
	        bRet[n/2]=(byte)(by1+by2);
	    }
	    return bRet;
	}
}
