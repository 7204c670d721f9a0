/*
 * Contract for borrowing a CICSConnection by resource ID, returning it under the same ID, and
 * reading the resource map.
 */
package com.welbera.cbif.etp.services.cics;

import com.welbera.cbif.etp.base.ETPException;

import java.util.HashMap;

public interface CICSConnectionPool {

	public abstract CICSConnection getCICSConnection(String CICSResourceID)
			throws ETPException;

	public abstract void releaseCICSConnection(String CICSResourceID,
			CICSConnection conn);

	/**
	 * @return the CICSResources
	 */
	public HashMap<String, CICSResource> getCICSResources();

}
