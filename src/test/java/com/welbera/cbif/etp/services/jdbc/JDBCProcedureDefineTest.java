package com.welbera.cbif.etp.services.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welbera.cbif.etp.base.ETPConfigs;
import com.welbera.cbif.etp.base.ETPObjectFactory;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

/**
 * 存储过程定义：从services.xml读取demoProcedure，cursor映射为OracleTypes.CURSOR。
 */
public class JDBCProcedureDefineTest {

	@Test
	public void loadsDefinitionFromServicesFile() throws Exception {
		ETPConfigs.getETPConfigs().resetConfigs(new File("src/main/webapp/WEB-INF/etpConfigs/settings.xml").getAbsolutePath());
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
