/*
 * Servlet context listener that calls BeanUnit.load once when the web application starts; shutting
 * the application down does nothing.
 */
package com.welbera.cbif.taglib.ext;

import com.welbera.cbif.taglib.ext.unit.BeanUnit;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class ExtListener implements ServletContextListener {
    @Override
    public void contextInitialized(ServletContextEvent servletContextEvent) {
        BeanUnit.load();//加载，关联
    }

    @Override
    public void contextDestroyed(ServletContextEvent servletContextEvent) {

    }
}
