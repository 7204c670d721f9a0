/*
 * Reads one configuration node into an object that holds a single mandatory refId, taken from the
 * node's "refId" attribute, and uses the node's name as the tag name.
 */
package com.welbera.cbif.etp.services.transaction;

import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.ETPObject;
import com.welbera.cbif.util.StringUtil;

import org.w3c.dom.Node;

public class RefDataSource extends ETPObject {
	private static final long serialVersionUID = -4837718256209273491L;
	private String refId;

	@Override
	public void addElement(ETPObject element) throws ETPException {

	}

	@Override
	public ETPObject instantiatedObject(Node node) throws ETPException {
		setTagName(node.getNodeName());
		refId = getNodeAttributeValue(node, "refId");
		// A missing or empty refId stops parsing with an ETPException, so instantiatedObject never
		// returns with an empty refId.
		if (StringUtil.isNullorEmpty(refId)) {
			throw new ETPException("the mandatory param is null", "RefDataSource.instantiatedObject(Node)",
					"the param[refId] is mandatory, please define it!");
		}

		return this;
	}

	public String getRefId() {
		return refId;
	}

	public void setRefId(String refId) {
		this.refId = refId;
	}
}
