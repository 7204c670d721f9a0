/*
 * Adds nothing to HtmlChannelRequestHandler, so WML requests are handled like HTML ones.
 */
package com.welbera.cbif.cbi.wml;

import com.welbera.cbif.cbi.html.HtmlChannelRequestHandler;

public class WmlChannelRequestHandler extends HtmlChannelRequestHandler{

}
