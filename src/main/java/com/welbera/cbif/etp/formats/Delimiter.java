/*
 * Marks the end of a field with a delimiter string (default "|", or the node's delimit attribute)
 * and finds and strips it when reading. addDecoration appends it, preUndecoration finds the
 * position just past the next delimiter, and undecoration extracts the field between an offset and
 * that position. Offsets passed between the string methods are byte positions in the default
 * charset, while the searches run on characters.
 */
package com.welbera.cbif.etp.formats;

import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.ETPObject;
import com.welbera.cbif.util.GeneralUtil;
import com.welbera.cbif.util.StringUtil;

import java.util.Arrays;

import org.w3c.dom.Node;

/**
 * description: 分隔符类
 */
public class Delimiter extends FormatDecorator
{

  private static final long serialVersionUID = 1L;

  private static final String tagNameSelf = "delim";

  private String delimChar = "|";

  public Delimiter()
  {
    super();
    setTagName(tagNameSelf);
  }

  public Delimiter(String name) throws ETPException
  {
    super(name);
    setTagName(tagNameSelf);
  }

  public String addDecoration(String data)
  {
    return data + delimChar;
  }

  public void setDelimChar(String apdChar)
  {
    // The value is run through StringUtil.escapeChars, and getDelimChar and the attribute string
    // return the processed form.
    this.delimChar = StringUtil.escapeChars(apdChar);
  }

  public ETPObject instantiatedObject(Node node) throws ETPException
  {
    // Only the delimit attribute is read; an empty or missing one keeps the current delimiter.
    String tmpDelim = this.getNodeAttributeValue(node, "delimit");
    if (!StringUtil.isNullorEmpty(tmpDelim))
    {
      setDelimChar(tmpDelim);
    }
    return this;
  }

  public void addElement(ETPObject iETPObj) throws ETPException
  {
  }

  /**
   * description: 返回分隔符之后的位置，找不到时返回contentOff
   */
  public int preUndecoration(byte[] data, int offset, int contentOff)
      throws ETPException
  {
    byte[] delimCharBytes = delimChar.getBytes();

    // Searches for the delimiter's first byte, then checks the remaining bytes, and on a partial
    // match resumes one byte later; "ab||cd" with "||" from 0 matches at 2 and returns 4.
    while (offset < contentOff)
    {
      offset = indexOf(data, delimCharBytes[0], offset);
      if (offset == -1)
        break;

      if (delimCharBytes.length > 1)
      {
        int i = 1;
        for (; i < delimCharBytes.length && i + offset < data.length; i++)
        {
          if (data[offset + i] != delimCharBytes[i])
            break;
        }
        if (delimCharBytes.length == i)
          return offset + delimCharBytes.length;
        offset++;
      }
      else if (offset < contentOff)
        return offset + 1;

    }
    return contentOff;
  }

  public int preUndecoration(String data, final int offset, final int contentOff)
      throws ETPException
  {
    if (StringUtil.isNullorEmpty(data)) return -1;
    // offset and the result are byte positions in the default charset, like the collection
    // formats' offsets; the search itself runs on characters.
    byte[] dataBytes = data.getBytes();
    if (offset >= dataBytes.length) return -1;
    // The byte offset becomes a char index by decoding that many leading bytes, and the hit is
    // turned back into bytes, so "a|b" from 0 returns 2.
    int tmpOffset = data.indexOf(delimChar, new String(dataBytes, 0, offset).length());
    if (-1 == tmpOffset)
      tmpOffset = dataBytes.length;
    else
      tmpOffset = data.substring(0, tmpOffset).getBytes().length + delimChar.getBytes().length;

    return tmpOffset;
  }

  public byte[] undecoration(byte[] data, int offset, int contentOff)
      throws ETPException
  {
    if (data == null || data.length == 0) return data;

    // Out-of-range bounds are clamped to the array before copying.
    if (offset < 0) offset = 0;
    if (contentOff > data.length) contentOff = data.length;

    // The delimiter is cut only when the field ends with it; an unterminated last field is kept whole.
    byte[] delimBytes = delimChar.getBytes();
    boolean ended = contentOff - offset >= delimBytes.length
        && Arrays.equals(Arrays.copyOfRange(data, contentOff - delimBytes.length, contentOff), delimBytes);
    // For "ab|" from 0 to 3 the delimiter ends the range, so the copy is "ab".
    byte[] tmpcpy = new byte[contentOff - offset - (ended ? delimBytes.length : 0)];
    System.arraycopy(data, offset, tmpcpy, 0, tmpcpy.length);

    return tmpcpy;
  }

  public String undecoration(String data, int offset, int contentOff) throws ETPException
  {
    if (StringUtil.isNullorEmpty(data)) return data;

    if (offset < 0) offset = 0;
    // offset is a byte position, as preUndecoration returns it
    offset = new String(data.getBytes(), 0, offset).length();

    // Returns the text up to the next delimiter, or to the end when none follows.
    int index = data.indexOf(delimChar, offset);
    if (index == -1)
      return data.substring(offset);
    else
      return data.substring(offset, index);
  }

  public static int indexOf(byte[] array, byte objectToFind)
  {
    return indexOf(array, objectToFind, 0);
  }

  /**
   * Linear scan from index: a null array gives -1 and a negative index starts the scan at 0.
   */
  public static int indexOf(byte[] array, byte objectToFind, int index)
  {
    if (array == null)
    {
      return -1;
    }

    if (index < 0)
    {
      index = 0;
    }

    for (int i = index; i < array.length; i++)
    {
      if (objectToFind == array[i])
      {
        return i;
      }
    }

    return -1;
  }

  /**
   * The delimiter is always written, even when it is the default.
   */
  public String getExtenedAttributeStr()
  {
    return GeneralUtil.getAttrStr("delimit", delimChar);
  }

  public String getDelimChar()
  {
    return delimChar;
  }

}
