/*
 * Turns an amount, given as a count of the smallest unit, into uppercase Chinese currency text.
 * The last two characters become the fraction, which yields 角 and 分 or a closing 整. Integer digits
 * are read from the lowest upward, and each character is prepended to the result. Digits are
 * grouped by four with the units 圆, 万, 亿, 万, and positions inside a group take 拾, 佰, 仟. For
 * example, "10005" becomes "壹佰圆零伍分".
 */
package com.welbera.cbif.util.convert;

/**货币转换工具类
 *
 */
public class CurrencyConvertor {
	
    
    //将字符型的货币转为大写中文的表示
    /**将字符型的货币转为大写中文的表示
     * @param num String 要转换的货币
     * @throws Exception 转换异常的错误
     * @return String 转换后人民币
     */
    public static String convertToChineseCurrency(String num)
		throws Exception {

        try {
			// The parsed value is discarded; this call only checks that the text reads as a
			// number.
			Double.valueOf(num);

        }
        catch (NumberFormatException e) {
			throw new Exception("输入的参数不能转换为数字，请检查输入参数："+num+", the detail of Exception is:\n"+e.getMessage());
        }

        try {
			String result = "";
			String order = "整";
			String value = null;
			// The decimal point is inserted before the last two characters: "7" becomes "0.07",
			// "12" becomes "0.12", and "12345" becomes "123.45".
			if(num.length()==1)
			{
				value="0.0"+num;
			}
			else if(num.length()==2)
			{
				value="0."+num;
			}
			else{
				value = num.substring(0, num.length() - 2) + "." +
					num.substring(num.length() - 2);
			}
			boolean haspoint = false;

			int p = value.indexOf(".");
			if (p == -1) {
				p = value.length();
				
			}
            else {
				haspoint = true;
            }
			String s1 = value.substring(0, p).trim();
			String s2 = value.substring(p);
			int len = 0;

			len = s1.length();

			char[] unit = new char[] {'圆', '万', '亿', '万'};
			char[] subunit = new char[] {'拾', '佰', '仟'};
			int i = 0;
			int j = 0;
			int k = 0;
			
			char oldC = '3';
			char zero = '零';
			char cc = '0';
			result=unit[0]+result;
			boolean oldHasN=false;
			boolean hasN=false;
			//为了决定是否出现输出零元两个字
			boolean allZero=true;
			for (i = 0; i < len; i++) {
				// At each group boundary (i = 4, 8, 12) k already names the new group. If the
				// finished group had no nonzero digit and k is even, its unit is dropped, so a
				// zero 万 group leaves no 万, while 圆 and 亿 stay. For example, 100000000 builds
				// "万圆", then "圆", then "亿圆", and finally "壹亿圆".
				if ( (j == 0) && (i != 0)) { //每4个数字换一次单位
					if (hasN == false) { //如果前面4位全是零,就把单位去掉
						if (k % 2 == 0) {
							result = result.substring(1); //去掉单位
						}
					}
					else {
						// A group whose top digit is zero needs 零 before the higher group's text;
						// 10001 becomes "壹万零壹圆".
						if (oldC == '0') { //如果前面的4位最后一个数字为零
							result=zero+result;
    				    }
					}
					result = unit[k] + result; //添上单位
					oldHasN = hasN; //记录前4位是否全为零
					hasN = false;
				}
                
				cc = s1.charAt(len - i - 1); //从低位起取当前数字
				// Moving upward from a zero to a nonzero digit inside a group that already has a
				// digit inserts one 零, so 1001 gives "壹仟零壹圆" and runs of zeros give only one 零.
				if ( (oldC == '0') && (cc != oldC) && (hasN == true)) {
					result = zero + result; //加零
				}
				if (cc != '0') { //当前数字不为零
					if (j != 0) {
						result = subunit[j - 1] + result;
					}
					char dig = 0;
					switch (cc) {
						case '1':
							dig = '壹';
							break;
						case '2':
							dig = '贰';
							break;
						case '3':
							dig = '叁';
							break;
						case '4':
							dig = '肆';
							break;
						case '5':
							dig = '伍';
							break;
						case '6':
							dig = '陆';
							break;
						case '7':
							dig = '柒';
							break;
						case '8':
                            dig = '捌';
                            break;
                        case '9':
                            dig = '玖';
                            break;
					}
					// dig stays 0 only for a character that is not a digit, such as a minus sign.
					// That case returns a message instead of throwing.
					if (dig == 0) {
						return "你输入的数值有误！";
					}
					hasN = true; //当前4位有数值
					allZero=false;
					result = dig + result;
				}
				oldC = cc;
				j++;

				if (j == 4) {
				    // k counts completed groups. More than 16 integer digits push k to 4, past the
				    // four-entry unit array, and the resulting exception is rethrown at the end.
				    k++;
				    j = 0;
				}
			}
			// An integer part of all zeros becomes "零元". The fraction code below either appends 整
			// to it or clears it, so "0" gives "零元整" while "5" gives just "伍分".
			if(allZero==true)
			{
			    result="零元";
			}
			else
			{
			    int bb=0;
			    //最高的4位（及其下4位）全为零时，去掉多余的单位
			    if(hasN==false){
			        bb++;
				    if(oldHasN==false)
			            bb++;
				}   
			    if(bb!=0)
			        result=result.substring(bb);	    	
				//如果去了单位后，把最高位的“零”去掉
			    if(result.charAt(0)==zero)
					result=result.substring(1);
			}
            
			//若没有小数点，在结果后面加上一个'整'
			if (haspoint == false) {
				result += order;
				return result;
			}
			//如果小数点后面两个数都为零就在后面加上一个整
			s2 = s2.substring(1).trim(); //去掉小数点
			len = s2.length();

			char[] corn = new char[2];
			char[] cornunit = new char[] {'角', '分'};
			char dig = '0';
			corn[0] = s2.charAt(0);
			if (len > 1) {
				corn[1] = s2.charAt(1);
		    }
			else {
				corn[1] = '0';
		    }
			
			// When both fraction digits are 0, 整 is appended and 角 and 分 are skipped.
			if((corn[0] == '0') && (corn[1] == '0')) {
				//第一位和第二位都为零时,加上一个“整”
				result = result + "整";
				return result;
		    }
			else {
				//如果全部都是零，如零元“整”，则“零”不能再加上
				if(allZero == true)
					result="";
		    }
			
			// A zero 角 writes 零 with no unit, but only after a nonzero integer part, so "10005"
			// ends in "零伍分". A zero 分 stops the loop.
			for (i = 0; i < 2; i++) {
			    char curchar=corn[i];
				if (i == 1 && curchar == '0') break; //分为零时不写“零分”
				switch (corn[i]) {
					case '0':
						dig = zero;
						break;
					case '1':
						dig = '壹';
						break;
					case '2':
						dig = '贰';
						break;
					case '3':
						dig = '叁';
						break;
					case '4':
						dig = '肆';
						break;
					case '5':
						dig = '伍';
						break;
					case '6':
						dig = '陆';
						break;
					case '7':
						dig = '柒';
						break;
					case '8':
						dig = '捌';
						break;
					case '9':
						dig = '玖';
						break;
				}
				// dig starts as '0' and changes only on a matched case, so a first fraction
				// character that is not a digit returns this error text.
				if (dig == '0') {
					return "输出错误！";
                }
				result = result + dig;
				if (i == 0) {
					if (curchar!='0') {//第一个数不为零时
						result = result + cornunit[0]; //加上角
				   	}
					else if(allZero==true)
						result="";

			    }
				if (i == 1) {
					result = result + cornunit[1]; //加上分
				}
			}
			return result;

        }

		catch (Exception e) {
			// Every failure inside the conversion, including an index past the unit array, is
			// rethrown with the input value in the message.
			throw new Exception("输入的数据有误,如最长不超过18位数字，请检查输入参数："+num+", the detail of Exception is:\n"+e.getMessage());
        }
    }
	
}
