/*
 * Reads the mandatory fieldIdx attribute on load and writes it back in the attribute string;
 * subclasses use it as the field's position in the bitmap.
 */
package com.welbera.cbif.etp.formats.msg8583;

import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.ETPObject;
import com.welbera.cbif.util.GeneralUtil;

import org.w3c.dom.Node;

/**
 * ISO8583报文域的基类：在AbstractField上加域号fieldIdx（位图中的位置，从1开始）
 */
public abstract class ISO8583Field extends AbstractField {

	private static final long serialVersionUID = 1L;

	/** 域号 */
	protected int fieldIdx = 0;

	public ETPObject instantiatedObject(Node node) throws ETPException {
		super.instantiatedObject(node);
		String tmpIdx = (String) params.remove("fieldIdx");
		// A missing attribute gives null, which parseInt rejects like any non-number, so both
		// cases surface as an ETPException that names the field.
		try {
			fieldIdx = Integer.parseInt(tmpIdx);
		} catch (Exception e) {
			throw new ETPException("convert error", "ISO8583Field.instantiatedObject(Node)",
					"fieldIdx[" + tmpIdx + "] of field[" + getDataName() + "] is not a number");
		}
		return this;
	}

	public String getExtenedAttributeStr() {
		return super.getExtenedAttributeStr() + GeneralUtil.getAttrStr("fieldIdx", Integer.valueOf(fieldIdx));
	}

	public int getFieldIdx() {
		return fieldIdx;
	}
}
