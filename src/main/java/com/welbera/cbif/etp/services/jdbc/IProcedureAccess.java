/*
 * Declares three ways to run a named stored procedure: from parallel arrays of parameter names,
 * types and values, from a context object, or from a procedure definition. Each returns an int and
 * reports failures as JDBC exceptions.
 */
package com.welbera.cbif.etp.services.jdbc;

import com.welbera.cbif.etp.base.ETPObject;
import com.welbera.cbif.util.DBConnPool.JDBCException;
import com.welbera.cbif.util.DBConnPool.JDBCResourceNotFoundException;

public interface IProcedureAccess {
    int executeProcedure(String[] names, String[] types, String[] values, String procName) throws JDBCResourceNotFoundException, JDBCException ;

    int executeProcedure(ETPObject ctx, String procName) throws JDBCResourceNotFoundException, JDBCException ;

    int executeProcedure(ETPObject ctx, JDBCProcedureDefine procDefine) throws JDBCResourceNotFoundException, JDBCException ;
}
