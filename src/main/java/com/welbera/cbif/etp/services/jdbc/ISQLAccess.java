/*
 * Declares overloads that run SQL for a context object: with no statement given, with one SQL
 * string, an array of strings, a string plus a names string, one statement object or a list of
 * them. None returns a value; failures are reported as JDBCResourceNotFoundException or
 * JDBCException.
 */
package com.welbera.cbif.etp.services.jdbc;

import com.welbera.cbif.etp.base.ETPObject;
import com.welbera.cbif.util.DBConnPool.JDBCException;
import com.welbera.cbif.util.DBConnPool.JDBCResourceNotFoundException;

import java.util.ArrayList;

public interface ISQLAccess {
    public void executeSQLStatement(ETPObject anctx) throws JDBCResourceNotFoundException, JDBCException ;

    public void executeSQLStatement(ETPObject anctx , String sqlstr) throws JDBCResourceNotFoundException, JDBCException ;

    public void executeSQLStatement(ETPObject anctx ,  String[] sqlstr) throws JDBCResourceNotFoundException, JDBCException ;

    public void executeSQLStatement(ETPObject anctx , String sqlstr , String names) throws JDBCResourceNotFoundException, JDBCException ;

    public void executeSQLStatement(ETPObject anctx , JDBCSQLStatement astm) throws JDBCResourceNotFoundException, JDBCException ;

    public void executeSQLStatement(ETPObject anctx , ArrayList<JDBCSQLStatement> asqlStmts) throws JDBCResourceNotFoundException, JDBCException ;
}
