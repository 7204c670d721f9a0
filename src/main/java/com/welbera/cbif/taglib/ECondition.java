/*
 * Adds nothing to ETPBaseTag except its own serialVersionUID value.
 */
package com.welbera.cbif.taglib;

public class ECondition extends ETPBaseTag {
    private static final long serialVersionUID = -8007592728067474581L;
}
