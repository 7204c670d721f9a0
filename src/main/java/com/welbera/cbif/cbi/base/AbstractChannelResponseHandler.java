/*
 * Response handler whose normal and error callbacks both do nothing, so subclasses override only
 * what they need.
 */
package com.welbera.cbif.cbi.base;

import com.welbera.cbif.etp.base.ETPException;

public class AbstractChannelResponseHandler implements IChannelResponseHandler {
	public AbstractChannelResponseHandler () {
	}

	public void handleChannelResponse(CBIEntity entity) throws ETPException {
	}

	public void handleResponseException(CBIEntity entity, Exception e) {
	}

}
