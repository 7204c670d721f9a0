/*
 * Declares a single check of a signature over a text for a given signature type, giving an int
 * result.
 */
package com.welbera.cbif.etp.base.pki;

public interface ETPPKIProcessor {

	public int verifySignData(String text, String signature, String signType);

}
