/*
 * Sorts 8583 field formats in ascending order of field index. The type of the first element
 * decides how both are read. If the first element is of neither type, both values stay 0 and the
 * elements compare as equal.
 */
package com.welbera.cbif.etp.formats.msg8583;

import com.welbera.cbif.etp.base.FormatElement;

import java.util.Comparator;

public class ArrayListComparator implements Comparator<FormatElement> {

	public int compare(FormatElement fmtElement1, FormatElement fmtElement2) {
		int value1=0;
		int value2=0;
		if(ISO8583Field.class.isInstance(fmtElement1)){
		    value1=((ISO8583Field)fmtElement1).getFieldIdx();
			value2=((ISO8583Field)fmtElement2).getFieldIdx();
		}else if(VISA8583Field.class.isInstance(fmtElement1)){
		    value1=((VISA8583Field)fmtElement1).getFieldIdx();
			value2=((VISA8583Field)fmtElement2).getFieldIdx();
		}
		if(value1>value2) return 1;
		if(value1<value2) return -1;
		return 0;
	}

}
