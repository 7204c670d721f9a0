/*
 * A tag that takes all its behaviour from ETPBaseTag unchanged.
 */
package com.welbera.cbif.taglib;

public class EConditioins extends ETPBaseTag {
    private static final long serialVersionUID = -8205737205018044027L;
}
