/*
 * Formats an integer amount held in minor units as a grouped decimal string, and reverses that
 * formatting. instantiatedObject reads delimit, decimal, spacing and unDelim from the node's
 * parameters into fields. formatDataElement and CurrencyValueFormat both route through
 * formatCurrency, which places the decimal point and the group delimiters. unFormatDataElement
 * strips the point and delimiters only when unDelim is set, and getExtenedAttributeStr writes back
 * the settings that differ from their defaults.
 */
package com.welbera.cbif.etp.formats;

import com.welbera.cbif.etp.base.DataElement;
import com.welbera.cbif.etp.base.ETPConstance;
import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.ETPObject;
import com.welbera.cbif.util.GeneralUtil;
import com.welbera.cbif.util.StringUtil;
import com.welbera.cbif.util.convert.CurrencyConvertor;

import org.w3c.dom.Node;

/**
 * description: 用于处理货币类型。将金额格式化为金钱形式，以千分位隔开，例如 123456789 ===>
 * 1,234,567.89。
 */
public class CurrencyFormat extends FieldFormat
{

  private static final long serialVersionUID = 1L;

  private static final String tagNameSelf = "fmtCurrency";

  /**
   * description: 默认的东西
   */
  protected String delimit = ",";

  /**
   * Number of trailing digits that fall after the decimal point.
   */
  protected int decimal = 2;

  /**
   * Number of integer digits in each delimited group.
   */
  protected int spacing = 3;

  private boolean unDelim = false;

  public CurrencyFormat()
  {
    super();
    setTagName(tagNameSelf);
  }

  public CurrencyFormat(String name) throws ETPException
  {
    super(name);
    setTagName(tagNameSelf);
  }

  /**
   * description: 初始化FRD货币的基本数据
   */
  @Override
  public ETPObject instantiatedObject(Node node) throws ETPException
  {
    // params is read only after the superclass has processed the node, and each entry read here is
    // then removed from it.
    super.instantiatedObject(node);
    //初始化分割符
    String tmpDelimit = (String) params.get("delimit");
    if (!StringUtil.isNullorEmpty(tmpDelimit))
    {
      this.delimit = tmpDelimit;
    }
    params.remove("delimit");
    //初始化小数点位和小数分隔位置
    try
    {
      String tmpDecimal = (String) params.get("decimal");
      if (!StringUtil.isNullorEmpty(tmpDecimal))
      {
        this.decimal = Integer.parseInt(tmpDecimal);
      }
      params.remove("decimal");

      String tmpSpacing = (String) params.get("spacing");
      if (!StringUtil.isNullorEmpty(tmpSpacing))
      {
        this.spacing = Integer.parseInt(tmpSpacing);
      }
      params.remove("spacing");
    }
    catch (Exception e)
    {
      // A non-numeric decimal or spacing is wrapped in a FormatException; delimit cannot fail here
      // because it is used as plain text.
      throw new FormatException(this.getName() + ".instantiatedObject(Node) error",
          "CurrencyFormat.instantiatedObject(Node)", e.getMessage());
    }

    // Any value other than a case-insensitive true, including a missing one, turns unDelim off.
    setUnDelim("true".equalsIgnoreCase((String) params.get("unDelim")));
    params.remove("unDelim");

    return this;
  }

  public String formatDataElement(DataElement dataElement, StringBuffer content) throws ETPException
  {
    String dataValue = "";
    if (dataElement.getValue() != null)
    {
      dataValue = dataElement.getValue().toString().trim();
    }
    // A blank value appends nothing and yields an empty string.
    if (StringUtil.isNullorEmpty(dataValue))
    {
      return "";
    }

    String curData = formatCurrency(dataValue);

    content.append(curData);
    return curData;
  }

  protected String formatCurrency(String data) throws FormatException
  {
    Long dataL = null;
    boolean flag = false;
    try
    {
      // Input must be a whole number of minor units, so "12.5" or already grouped text fails here.
      dataL = Long.parseLong(data);
    }
    catch (NumberFormatException e)
    {
      throw new FormatException(this.getName() + ".formatDataElement(DataElement, StringBuffer) error"
          , "CurrencyFormat.formatDataElement(DataElement, StringBuffer)", e.getMessage());
    }
    // The sign is taken off, the digits are formatted, and '-' is put back at the end, so -12345
    // gives -123.45.
    if (dataL < 0)
    {
      dataL = -dataL;
      flag = true;
      data = String.valueOf(dataL);
    }

    int len = data.length();
    StringBuffer tmpStr = new StringBuffer();
    // Short values get leading zeros, so "5" with decimal 2 becomes 0.05.
    if (len <= this.decimal)
    {
      for (int j = 0; j < (this.decimal - len); j++)
      {
        tmpStr.append("0");
      }
      tmpStr.insert(0, "0.");
      tmpStr.append(data);
    }
    else
    {
      // imod is the count of full groups in the integer part and iyu is the count of leftover
      // digits ahead of them.
      int imod = (len - this.decimal) / this.spacing;
      int iyu = (len - this.decimal) % this.spacing;
      if (imod == 0)
      {
        tmpStr.append(data.substring(0, (len - this.decimal)));
        tmpStr.append(".");
        tmpStr.append(data.substring(len - this.decimal));
      }
      else
      {
        // Delimiters are inserted from the rightmost group leftwards so earlier insert positions
        // stay valid. For 123456789 with decimal 2 and spacing 3, the point at index 7 gives
        // 1234567.89, then delimiters at 4 and 1 give 1,234,567.89.
        tmpStr.append(data);
        tmpStr.insert(len - this.decimal, ".");

        switch (iyu)
        {
        // With no leftover digits the first group starts the string, so the loop stops before j=1
        // to avoid a leading delimiter: 12345678 gives 123,456.78.
        case 0:
          for (int j = imod; j > 1; j--)
          {
            tmpStr.insert(iyu + (j - 1) * this.spacing, this.delimit);
          }
          break;
        default:
          for (int j = imod; j > 0; j--) // imod > 0
          {
            tmpStr.insert(iyu + (j - 1) * this.spacing, this.delimit);
          }
          break;
        }
      }
    }
    if (flag)
    {
      tmpStr.insert(0, "-");
    }
    return tmpStr.toString();
  }

  /**
   * Any exception from the conversion is reported to the monitor and the input is returned
   * unchanged.
   */
  public String getChineseCurrencyString(String num)
  {
    try
    {
      return CurrencyConvertor.convertToChineseCurrency(num);
    }
    catch (Exception e)
    {
      ETPConstance.sendMessageToMonitor(e);
      return num;
    }
  }

  public DataElement unFormatDataElement(Object obj, DataElement dataElement)
      throws ETPException
  {
    String tmpValue = obj == null ? "" : obj.toString().trim();
    StringBuffer tmpStr = new StringBuffer("");

    // Without unDelim the trimmed text is stored as it is.
    if (this.isUnDelim() && !StringUtil.isNullorEmpty(tmpValue))
    {
      // Only the first '.' is removed, joining the integer and fraction digits, so "1,234,567.89"
      // becomes "1,234,56789" before the delimiters are stripped to give 123456789.
      int index = tmpValue.indexOf(".");
      if (index != -1)
      {
        tmpStr.append(tmpValue.substring(0, index));

        if (index + 1 < tmpValue.length())
        {
          tmpStr.append(tmpValue.substring(index + 1));
        }

        tmpValue = tmpStr.toString();

        // tmpStr is emptied so it can collect the delimiter-free pieces next.
        tmpStr.delete(0, tmpStr.length());
      }

      index = tmpValue.indexOf(this.delimit);

      while (index != -1)
      {
        tmpStr.append(tmpValue.substring(0, index));
        // A delimiter at the very end leaves nothing after it, so the loop stops with an empty
        // remainder.
        if (index + this.delimit.length() == tmpValue.length())
        {
          tmpValue = "";
          break;
        }

        tmpValue = tmpValue.substring(index + this.delimit.length());

        index = tmpValue.indexOf(this.delimit);
      }
    }

    tmpStr.append(tmpValue);
    dataElement.setValue(tmpStr.toString());

    return dataElement;
  }

  @Override
  public String getExtenedAttributeStr()
  {
    StringBuffer tmpStr = new StringBuffer("");

    tmpStr.append(super.getExtenedAttributeStr());

    // Only settings that differ from the defaults are written, while unDelim is always written.
    if (!",".equals(this.getDelimit()))
    {
      tmpStr.append(GeneralUtil.getAttrStr("delimit", this.getDelimit()));
    }

    if (this.getSpacing() != 3)
    {
      tmpStr.append(GeneralUtil.getAttrStr("spacing",
          Integer.valueOf(this.getSpacing())));
    }

    if (this.getDecimal() != 2)
    {
      tmpStr.append(GeneralUtil.getAttrStr("decimal",
          Integer.valueOf(this.getDecimal())));
    }

    tmpStr.append(GeneralUtil.getAttrStr("unDelim", Boolean.valueOf(this.isUnDelim())));

    return tmpStr.toString();
  }

  public boolean isUnDelim()
  {
    return this.unDelim;
  }

  public void setUnDelim(boolean unDelim)
  {
    this.unDelim = unDelim;
  }

  public String getDelimit()
  {
    return this.delimit;
  }

  public void setDelimit(String delimit)
  {
    this.delimit = delimit;
  }

  public int getDecimal()
  {
    return this.decimal;
  }

  public void setDecimal(int decimal)
  {
    this.decimal = decimal;
  }

  public int getSpacing()
  {
    return this.spacing;
  }

  public void setSpacing(int spacing)
  {
    this.spacing = spacing;
  }

}
