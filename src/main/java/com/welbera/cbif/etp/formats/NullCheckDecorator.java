/*
 * Acts as a marker: when KeyedCollectionFormat.addElement receives one, it switches on null
 * checking for the preceding child instead of storing a decorator. Its own decoration methods
 * return null or 0, and it ignores added elements and node content.
 */
package com.welbera.cbif.etp.formats;

import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.ETPObject;

import org.w3c.dom.Node;

public class NullCheckDecorator extends FormatDecorator{
	private static final long serialVersionUID = 1L;
	private static final String tagNameSelf = "nullCheck";
	/**
	 * constructor
	 */
	public NullCheckDecorator(){
		setTagName(tagNameSelf);
	}
	public NullCheckDecorator(String name) throws ETPException{
		super(name);
		setTagName(tagNameSelf);
	}
	public ETPObject instantiatedObject(Node node)
			throws ETPException {
		return this;
	}
	@Override
	public String addDecoration(String data) {
		return null;
	}
	@Override
	public void addElement(ETPObject element) throws ETPException {
	}
	@Override
	public String getExtenedAttributeStr() {
		return null;
	}
	@Override
	public int preUndecoration(String data, int startindex, int endindex) throws ETPException {
		return 0;
	}
	@Override
	public int preUndecoration(byte[] data, int startindex, int endindex) throws ETPException {
		return 0;
	}
	@Override
	public String undecoration(String data, int startindex, int endindex) throws ETPException {
		return null;
	}
	@Override
	public byte[] undecoration(byte[] data, int startindex, int endindex) throws ETPException {
		return null;
	}
}
