/*
 * Loads the shipped configuration and reads demoProcedure as a JDBCProcedureDefine. It checks the
 * call string, the input and output parameter lists, the error-code map, the error-message field
 * and the single result-set definition, including its toString form. It also checks that
 * convertSQLType maps "Cursor" to OracleTypes.CURSOR and "string" to VARCHAR.
 */
package com.welbera.cbif.etp.services.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welbera.cbif.etp.base.ETPObjectFactory;
import com.welbera.cbif.test.ShippedConfigTest;

import java.util.Arrays;

import org.junit.Test;

/**
 * 存储过程定义：从services.xml读取demoProcedure，cursor映射为OracleTypes.CURSOR。
 */
public class JDBCProcedureDefineTest {

	@Test
	public void loadsDefinitionFromServicesFile() throws Exception {
		// The class does not extend ShippedConfigTest, so it loads the configuration itself before
		// using the factory.
		ShippedConfigTest.loadShippedConfig();
		JDBCProcedureDefine def = (JDBCProcedureDefine) ETPObjectFactory.getETPObjectFactory().getService("demoProcedure");
		assertEquals("{call demo_query(?,?,?)}", def.getProCallStr());
		assertEquals(Arrays.asList("rowId"), def.getInputList());
		assertEquals(Arrays.asList("returnCode"), def.getOutputList());
		assertEquals("row not found", def.getErrorCodeMsgMap().get("E001"));
		assertEquals("errorMsg", def.getErrorMsgField());
		assertEquals(1, def.getResultSetList().size());
		assertTrue(def.toString(), def.toString().contains("<ResultSetDefine id=\"rows\" targetICollName=\"rowList\"/>"));
		assertEquals(oracle.jdbc.OracleTypes.CURSOR, def.convertSQLType("Cursor"));
		assertEquals(java.sql.Types.VARCHAR, def.convertSQLType("string"));
	}
}
