-- 示例JDBC事务交易（demoJdbcCommitFlow、demoJdbcRollbackFlow）写入的表；由services.xml中DemoJDBCResource的INIT执行
CREATE TABLE IF NOT EXISTS demo_row (
	id VARCHAR2(32) PRIMARY KEY,
	note VARCHAR2(64)
);
