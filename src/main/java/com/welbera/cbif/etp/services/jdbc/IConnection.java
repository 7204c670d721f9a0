package com.welbera.cbif.etp.services.jdbc;

import com.welbera.cbif.etp.base.ETPException;

import java.sql.Connection;

/**
 * A connection comes either from the default pool or from a pool chosen by name.
 */
public interface IConnection {
    /**
     * 得到默认的数据库连接池中的数据库连接
     * @return Connection
     */
    public Connection getConnection() throws ETPException ;
    /**
     * 得到特定数据库连接池中的数据库连接
     * @param poolName 连接池名
     * @return Connection
     */
    public Connection getConnection(String poolName) throws ETPException ;
}
