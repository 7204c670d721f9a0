package com.welbera.cbif.etp.services.jdbc;

import com.welbera.cbif.etp.base.ETPObject;
import com.welbera.cbif.util.DBConnPool.JDBCException;
import com.welbera.cbif.util.DBConnPool.JDBCResourceNotFoundException;

/**
 * Statement names refer to entries in the SQL Mapping file. pagingQuery is the exception, since
 * its SQL is passed in directly. insert takes no statement name and delete takes no context,
 * unlike query and update. query and pagingQuery return nothing, while insert, update and delete
 * return a row count. All of them report lookup failures and database errors as separate exception
 * types.
 */
public interface ISQLMappingAccess {
    /**
     * 基于SQL Mapping文件配置的查询处理方法
     * @param actx 当前的上下文
     * @param statementName SQL Mapping文件中定义的statement名称
     * @throws JDBCResourceNotFoundException JDBC资源未找到异常
     * @throws JDBCException JDBC数据库访问异常
     */
    public void query(ETPObject actx, String statementName) throws JDBCResourceNotFoundException, JDBCException;
    /**
     * 分页查询（对分页查询的sql在服务中构造而不能从SQL Mapping文件中读取）
     * @param pageInfo com.welbera.cbif.etp.services.jdbc.PageQueryInfo
     * @param actx com.welbera.cbif.etp.base.ETPObject
     * @param sql 分页查询使用的sql语句
     * @throws JDBCResourceNotFoundException com.welbera.cbif.util.DBConnPool.JDBCResourceNotFoundException
     * @throws JDBCException com.welbera.cbif.util.DBConnPool.JDBCException
     */
    public void pagingQuery(PageQueryInfo pageInfo, ETPObject actx, String sql)throws JDBCResourceNotFoundException, JDBCException;
    /**
     * 基于SQL Mapping文件配置的insert方法，
     * @param actx com.welbera.cbif.etp.base.ETPObject代表上下文的ETP对象
     * @return int代表插入的多少行
     * @throws JDBCResourceNotFoundException com.welbera.cbif.util.DBConnPool.JDBCResourceNotFoundException
     * @throws JDBCException com.welbera.cbif.util.DBConnPool.JDBCException
     */
    public int insert(ETPObject actx) throws JDBCResourceNotFoundException, JDBCException;
    /**
     * 基于SQL Mapping文件配置的update方法，
     * @param actx com.welbera.cbif.etp.base.ETPObject代表上下文的ETP对象
     * @param statementName String代表sqlmap中定义的statement的id值
     * @return int代表更新的多少行
     * @throws JDBCResourceNotFoundException com.welbera.cbif.util.DBConnPool.JDBCResourceNotFoundException
     * @throws JDBCException com.welbera.cbif.util.DBConnPool.JDBCException
     */
    public int update(ETPObject actx, String statementName) throws JDBCResourceNotFoundException, JDBCException;
    /**
     * 基于SQL Mapping文件配置的delete方法，
     * @param statementName String代表sqlmap中定义的statement的id值
     * @return int代表删除的多少行
     * @throws JDBCResourceNotFoundException com.welbera.cbif.util.DBConnPool.JDBCResourceNotFoundException
     * @throws JDBCException com.welbera.cbif.util.DBConnPool.JDBCException
     */
    public int delete(String statementName) throws JDBCResourceNotFoundException, JDBCException;
}
