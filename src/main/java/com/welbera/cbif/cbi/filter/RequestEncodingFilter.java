/*
 * Servlet filter that sets one configured character encoding on each request before passing it
 * down the chain. Any exception from the rest of the chain is reported to the monitor and
 * rethrown.
 */
package com.welbera.cbif.cbi.filter;

import com.welbera.cbif.etp.base.ETPConstance;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * @title: RequestEncodingFilter.java
 */

public class RequestEncodingFilter implements Filter {
    private String encoding = null;
    public void init(FilterConfig filterConfig) throws ServletException {
    	// GBK stays in effect unless the "encoding" init parameter is present and non-empty.
    	encoding = "GBK";//默认字符集
    	String et;
    	if((et= filterConfig.getInitParameter("encoding"))!=null && et.length()>0){
    		encoding = et;
    	} 
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException,
            ServletException {
    	// Any exception from the rest of the chain is reported to the monitor and then rethrown.
    	try{
    		// This must run before anything downstream reads parameters, because the servlet
    		// container ignores an encoding set after the body has been decoded.
    		request.setCharacterEncoding(encoding);
            chain.doFilter(request, response);
    	}catch(Exception e){
    		ETPConstance.sendMessageToMonitor("->HTML", e);
    		throw e;
    	}
    }

    public void destroy() {
    }

}
