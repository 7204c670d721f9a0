-- 持久化会话（CBISessPersisMgrImpl）的表与序列，H2（MODE=Oracle）；由services.xml中SystemJDBCResource的INIT执行
CREATE SEQUENCE IF NOT EXISTS SESSIONSEQUENCES;
CREATE SEQUENCE IF NOT EXISTS CONTEXTSEQUENCES;
CREATE TABLE IF NOT EXISTS cbi_session (
	SDATAID NUMBER(19) PRIMARY KEY,
	sessionid VARCHAR2(128),
	sessiontype VARCHAR2(32),
	sessiontid VARCHAR2(128),
	startmilltime VARCHAR2(20),
	sessionfmtname VARCHAR2(64)
);
CREATE TABLE IF NOT EXISTS cbi_sessioncontext (
	CDATAID NUMBER(19) PRIMARY KEY,
	sessionid VARCHAR2(128),
	sessioncontext BLOB
);
-- H2没有Oracle的to_Number，delSessionTimeOut用它比较startmilltime
CREATE ALIAS IF NOT EXISTS TO_NUMBER FOR 'java.lang.Long.parseLong(java.lang.String)';
