/*
 * Static helpers that convert between hex text, unsigned integers and big-endian byte arrays of 1,
 * 2, 4 or 8 bytes. bytesCopy copies a slice of one array into another and pads any part that runs
 * past the source end. The methods do not call each other. Their only shared state is the
 * FILL_ZERO flag, which only bytesCopy reads and which nothing here changes.
 */
package com.welbera.cbif.util.convert;

import java.util.Date;

/**数字字节数组转换工具类
 *
 */
public class NumberByteConvertor {

  /**超过数组最大索引的数据是否补零
   *  0-超出last的数据以字符'0'代替
   *  1-超出last的数据以0x00代替
   */
  private static int FILL_ZERO = 0;
	
  /**将字符串转换为字节数组（1个字节用两个十六进制数字表示）
   * @param str String 要转换的字符串
   * @return byte[] 转换后的字节数组
   */
  //  给定十六进制字符串format：F163EBA，得到二进制of的一个字节数组
  public static byte[] hexString2Byte(String str) {
    // Letters A-F and a-f map to 10-15, and every other character is offset from '0'. The output
    // has length/2 bytes, so the last digit of an odd-length string is ignored: "F16" gives
    // {0xF1}.
    byte[] t = new byte[str.length()];
    byte[] of = new byte[str.length() / 2];

    //  把A-F之间的字符转换为10-15
    for (int i = 0; i < str.length(); i++) {
      if (str.charAt(i) >= 'A' && str.charAt(i) <= 'F'){
        t[i] = (byte)(str.charAt(i) - 'A' + 10);}
      else if (str.charAt(i) >= 'a' && str.charAt(i) <= 'f'){
        t[i] = (byte)(str.charAt(i) - 'a' + 10);}
      else{
        t[i] = (byte)(str.charAt(i) - '0');}
    }

    // 每两个十六进制数字合成一个字节
    for (int i = 0; i < of.length; i++) {
      // The high nibble is shifted left four bits and XORed with the low nibble. Their bits do not
      // overlap, so this acts as OR: 'F' and '1' give 0xF0 ^ 0x01 = 0xF1.
      of[i] = (byte)(t[2 * i] << 4 ^ t[2 * i + 1]); //每2bytes作为一组 to one byte
    }

    return of;
  }
    
  /**将字节转换无符号形的（扩展为int）
   * @param abt byte 要转换的字节
   * @return int 转换后的无符号形
   */
  public static int byte2Int(byte abt)
  {
    // Masking removes sign extension, so byte -1 returns 255.
    return (int) (abt & 0xff);
  }
	
  /**将两字节转换无符号形int
   * @param abt byte[] 要转换的字节数组
   * @return int 转换后的无符号形
   */
    
  public static int bytes2Int(byte[] abt) {
 
    int ret = 0;
	// Reads the first two bytes as a big-endian unsigned value: {0x01, 0xFF} gives 511. The array
	// needs at least two bytes.
	ret=(0xff&abt[0])<<8|0xff&abt[1];
    return ret;
  }

  public static int bytes4ToInt(byte[] bytes)
  {
	// The result is a signed int, so a first byte of 0x80 or more gives a negative value: {0xFF,
	// 0, 0, 0} gives -16777216.
	int result=((0xff&bytes[0])<<24)|((0xff&bytes[1])<<16)|((0xff&bytes[2])<<8)|(0xff&bytes[3]);
	return result;
  }
  public static long bytes4ToLong(byte[] bytes)
  {
  	// The 0xffL mask makes the first shift happen in long, so {0xFF, 0, 0, 0} gives 4278190080
  	// instead of a negative number.
  	long result=((0xffL&bytes[0])<<24)|((0xff&bytes[1])<<16)|((0xff&bytes[2])<<8)|(0xff&bytes[3]);
	return result;
  }
  public static long bytes8ToLong(byte[] bytes)
  {
    // Every byte is masked as a long before shifting, so all eight land big-endian without sign
    // extension. The array needs at least eight bytes.
    long result=((0xffl&bytes[0])<<56)|
    	        ((0xffl&bytes[1])<<48)|
	    	    ((0xffl&bytes[2])<<40)|
	    	    ((0xffl&bytes[3])<<32)|
    			((0xffl&bytes[4])<<24)|
				((0xffl&bytes[5])<<16)|
				((0xffl&bytes[6])<<8)|
				(0xffl&bytes[7]);
	return result;
  }
  
  /**将int转换为字节
   * @param i int 要转换的数
   * @return byte 转换后的字节（高位丢失，低位转换为字节）
   */
  public static byte int2Byte(int i)
  {
  	// Keeps only the low 8 bits: 300 (0x12C) becomes 0x2C, which is 44.
  	byte by;
  	by=(byte)(i);
  	return by;
  }
  /**将int转换为字节数组
   * @param i int 要转换的数
   * @return byte[] 转换后的字节数组（高位优先）
   */
  public static byte[] int2Bytes(int i) {
  	byte[] bs = new byte[2];

  	// Keeps only the low 16 bits, high byte first: 0x1234 gives {0x12, 0x34}, and 65536 gives {0,
  	// 0}.
  	bs[0] =(byte)((i&0xff00)>>8);
  	bs[1] =(byte)(i&0xff);
  	

  	return bs;
  }
  
  //将整数转换成单字节
  public static byte[] intToByte1(int x) {
	  
	  byte[] targets = new byte[1];

	  // Keeps the low 8 bits in a one-element array.
	  targets[0] = (byte) (x);
	
	  return targets;
  }
  
  /**将int转换为字节数组(长度为4)
   * @param i int 要转换的数
   * @return byte[] 转换后的字节数组（高位优先）
   */
  public static byte[] int2Bytes4(int i) {
  	byte[] bs = new byte[4];

  	bs[3] =(byte)(i&0xff);
  	bs[2] =(byte)((i&0xff00)>>8);
  	bs[1] =(byte)((i&0xff0000)>>16);
  	// The 0xff000000 mask is a negative int and >> sign-extends, but the byte cast keeps only the
  	// low 8 bits, so 0x81020304 still gives {0x81, 2, 3, 4}.
  	bs[0] =(byte)((i&0xff000000)>>24);

  	return bs;
  }

  public static byte[] long2Bytes8(long i) {
    byte[] bs = new byte[8];

    bs[7] =(byte)(i&0xffl);
	bs[6] =(byte)((i&0xff00l)>>8);
	bs[5] =(byte)((i&0xff0000l)>>16);
	bs[4] =(byte)((i&0xff000000l)>>24);

	// The upper 32 bits go into an int and are split the same way as the lower half, so the 8
	// bytes come out big-endian.
	int j=(int) (i>>32);
    bs[3] =(byte)(j&0xff);
    bs[2] =(byte)((j&0xff00)>>8);
    bs[1] =(byte)((j&0xff0000)>>16);
    bs[0] =(byte)((j&0xff000000)>>24);

	return bs;
  }

  public static byte[] long2Bytes4(long i) {
  	byte[] bs = new byte[4];

  	// Only the low 32 bits are kept: 0x100000001L gives {0, 0, 0, 1}.
  	bs[3] =(byte)(i&0xffl);
  	bs[2] =(byte)((i&0xff00l)>>8);
  	bs[1] =(byte)((i&0xff0000l)>>16);
  	bs[0] =(byte)((i&0xff000000l)>>24);

  	return bs;
  }


  public static void bytesCopy(byte[] s,byte[] d,int s_begin,int length,int d_begin) {
    // c counts how many of the requested bytes lie past the end of s. d must have room for d_begin
    // + length bytes.
    int c = (s_begin + length) - s.length;
    if (c < 0) {
      c = 0;
    }
    // In this mode the first c destination bytes become the character '0' (0x30), and the source
    // bytes follow them. With s of length 4, s_begin 2 and length 4, c is 2 and d gets '0', '0',
    // s[2], s[3].
    if (FILL_ZERO ==0) {
      for (int i = 0; i < c; i++) {
          d[d_begin + i] = '0';
        }
        for (int i = c, j = s_begin; i < length; i++, j++) {
          d[d_begin + i] = s[j];
        }
    }
    else {
    	 // In this mode the available source bytes are copied first and the last c bytes become
    	 // 0x00, so the same example gives s[2], s[3], 0, 0.
    	 for (int i = 0, j = s_begin; i < length - c; i++, j++) {
           d[d_begin + i] = s[j];
         }
         for (int i = length - c; i < length; i++) {
             d[d_begin + i] = 0x00;
           }
    }
     
  }
  
  //返回17字节的空数组
  public static byte[] date2GSM33Format(Date date)
  {
  	byte[] bsNull=new byte[17];
  	return bsNull;
  }

  //返回17字节的空数组
  public static byte[] date2GSM33Format(Date date,int nHours) {
  	byte[] bsNull=new byte[17];
	  return bsNull;
  }
}
