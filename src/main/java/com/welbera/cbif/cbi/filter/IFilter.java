package com.welbera.cbif.cbi.filter;

/**
 * @title: IFilter.java
 * @description: filter的接口
 */
public interface IFilter {
        /**
         * filter方法
         * @param param 
         * @throws FilterException 
         */
        void doFilter(Object param) throws FilterException;
}
