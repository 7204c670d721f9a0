package com.welbera.cbif.cbi.xhtml;

import com.welbera.cbif.cbi.html.HtmlChannelRequestHandler;

/**
 * <p>Description:	XHTML nettype -> ETP Request Handler Abstract Class,
 						Extends from HtmlChannelRequestHandler Class.</p>
 *
 */
public class XhtmlChannelRequestHandler extends HtmlChannelRequestHandler
{


}
