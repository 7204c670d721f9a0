/*
 * Base for records driven by a bitmap. Loading keeps the parsed attributes but drops the children
 * the superclass merged in. Subclasses implement formatContext to turn a context into bytes under
 * a bitmap, and sortList gives them an ordering by field number.
 */
package com.welbera.cbif.etp.formats;

import com.welbera.cbif.etp.base.Context;
import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.ETPObject;
import com.welbera.cbif.etp.base.FormatElement;
import com.welbera.cbif.etp.formats.msg8583.ArrayListComparator;
import com.welbera.cbif.util.GeneralUtil;

import java.util.ArrayList;
import java.util.Collections;

import org.w3c.dom.Node;

/**
 * <h1>RecordFormat</h1>
 *
 * 位图报文（如8583）的基类：子格式按域号排序，格式化时由位图标识出现的域。
 * refFormat引用格式化用的域，refUnFormat引用解析用的域，均在每次格式化/解析时合并。
 */
public abstract class RecordFormat extends KeyedCollectionFormat {

	private static final long serialVersionUID = 1L;

	/** 位图 */
	protected byte[] bitmap;

	/** 是否有二级位图 */
	protected boolean isSecBitMap = false;

	/** 位图中每个字节内各位的掩码 */
	protected int[] ind = { 0x80, 0x40, 0x20, 0x10, 0x08, 0x04, 0x02, 0x01 };

	/** 解析时引用的格式名 */
	protected String refUnFormatName;

	public RecordFormat() {
	}

	public RecordFormat(String name) throws ETPException {
		super(name);
	}

	/**
	 * 引用的格式在每次格式化/解析时才合并，所以这里不保留加载时合并进来的子格式
	 */
	public ETPObject instantiatedObject(Node node) throws ETPException {
		super.instantiatedObject(node);
		children = new ArrayList<FormatElement>();
		// Removing refUnFormat from params keeps it out of the generic attributes;
		// getExtenedAttributeStr adds it back explicitly.
		refUnFormatName = (String) params.remove("refUnFormat");
		return this;
	}

	/**
	 * 按域号升序排列
	 */
	protected void sortList(ArrayList<FormatElement> list) {
		// Sorts the given list in place.
		Collections.sort(list, new ArrayListComparator());
	}

	/**
	 * 将context按位图格式化为报文
	 */
	public abstract byte[] formatContext(byte[] bitmap, Context context) throws ETPException;

	public String getExtenedAttributeStr() {
		return super.getExtenedAttributeStr() + GeneralUtil.getAttrStr("refUnFormat", refUnFormatName);
	}
}
