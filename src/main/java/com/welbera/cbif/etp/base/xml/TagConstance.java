/*
 * Defines the XML element and attribute names that configuration code reads, as public static
 * final String constants only, with no methods, no instances and no mutable state, so no call
 * order applies. The names are grouped by the section they serve: general attributes, resource and
 * service definitions (JDBC, TCP/IP, SQL access, stored procedures, sockets, image, FTP, mail,
 * CICS, MQ, HTTP, flow engine), tag lists, file and path entries, transaction flows and steps,
 * state machines, and format and type definitions. Many values repeat across groups:
 * "maxConnections", "connectionTimeOut", "port", "charSet", "data", "length", "type" and
 * "transactions" each back several constants. A switch or map keyed by these strings therefore
 * cannot tell the groups apart, and only the constant name records which section is meant. Each
 * constant is a compile-time constant, so its text is copied into every class that reads it. A
 * changed value only reaches those classes after they are recompiled.
 */
package com.welbera.cbif.etp.base.xml;

/**
 * TAG常量类
 */
public class TagConstance
{
	// 通用属性
	/** 名称属性 */
	public static final String	TAG_ID									= "id";

	/** 值属性 */
	public static final String	TAG_VALUE								= "value";

	/** 类名属性 */
	public static final String	TAG_CLASSTYPE							= "class";

	/** 类型属性 */
	public static final String	TAG_TYPE								= "type";
	/** 键集合(Key Collection)属性 */
	public static final String	TAG_KCOLL								= "kColl";
	/** 项集合(Item Collection)属性 */
	public static final String	TAG_ICOLL								= "iColl";
	/** 域属性 */
	public static final String	TAG_FIELD								= "field";
	/** 上下文属性 */
	public static final String	TAG_CONTEXT								= "context";
	/** 安全域属性 */
	public static final String	TAG_SECUREFIELD							= "secureField";
	/** 引用属性 */
	public static final String	TAG_REFDATA								= "refData";
	/** 引用格式属性 */
	public static final String	TAG_REFFORMAT							= "refFormat";
	/** 引用格式属性 */
	public static final String	TAG_REFFMT								= "refFmt";
	/** 引用ID属性 */
	public static final String	TAG_REFID								= "refId";
	/** 引用KColl属性 */
	public static final String	TAG_REFKCOLL							= "refKColl";
	/** 引用服务属性 */
	public static final String	TAG_REFSERVICE							= "refService";
	/** 事务流定义属性 */
	public static final String	TAG_TRANSFLOWDEF						= "transFlowDef";
	/** 状态机定义属性 */
	public static final String	TAG_STATEMACHINEDEF						= "stateMachineDef";
	/** 自定义事务流属性 */
	public static final String	TAG_SelfDefTRANSFLOW					= "SelfDefTransFlow";
	/** 分隔符属性 */
	public static final String	TAG_SEPERATE							= "-";
	/** 别名属性 */
	public static final String	TAG_ALIAS								= "alias";
	/** 父属性 */
	public static final String	TAG_PARENT								= "parent";
	/** 描述属性 */
	public static final String	TAG_DESCRIPTION							= "des";
	/**格式定义属性*/
	public static final String	TAG_FMTDEF								= "fmtDef";
	
	// Service定义中用到的XML TAG(属性)
	/** 单例属性 */
	public static final String	TAG_SERVICE_SINGLETON					= "singleton";
	/** 自动启动属性 */
	public static final String	TAG_SERVICE_ISAUTOSTART					= "isAutoStart";
	/** 驱动名属性 */
	public static final String	TAG_SERVICE_DBRESOUCE_DriverName		= "driverName";
	/** DB url属性 */
	public static final String	TAG_SERVICE_DBRESOUCE_DbURL				= "dbURL";
	/** DB用户名属性 */
	public static final String	TAG_SERVICE_DBRESOUCE_DbUserName		= "dbUserName";
	/** DB密码属性 */
	public static final String	TAG_SERVICE_DBRESOUCE_DbPassword		= "dbPassword";
	/** 链接超时属性 */
	public static final String	TAG_SERVICE_DBRESOUCE_ConnectionTimeOut	= "connectionTimeOut";
	/** 查询超时属性 */
	public static final String	TAG_SERVICE_DBRESOUCE_QueryTimeOut		= "queryTimeOut";
	/** 空闲超时属性 */
	public static final String	TAG_SERVICE_DBRESOUCE_IdleTimeOut		= "idleTimeOut";
	/** 最大连接数属性 */
	public static final String	TAG_SERVICE_DBRESOUCE_MaxConnections	= "maxConnections";
	/** 最小连接数属性 */
	public static final String	TAG_SERVICE_DBRESOUCE_MinConnections	= "minConnections";
	/** 校验SQL属性 */
	public static final String	TAG_SERVICE_DBRESOUCE_ValidationSQL		= "validationSQL";
	/** 校验超时属性 */
	public static final String	TAG_SERVICE_DBRESOUCE_ValidationTimeout	= "validationTimeOut";
	/** 重连超时属性 */
	public static final String	TAG_SERVICE_DBRESOUCE_ReconnectTimeOut	= "reconnectTimeOut";
	/** 释放多余连接的时间间隔属性 */
	public static final String	TAG_SERVICE_DBRESOUCE_ReleaseSurplusConnInterval	= "releaseSurplusConnInterval";
	/** 数据源名称属性 */
	public static final String	TAG_SERVICE_DBRESOUCE_DataSourceName	= "dataSourceName";
	/** providerURL属性 */
	public static final String	TAG_SERVICE_DBRESOUCE_ProviderURL		= "providerURL";
	/** initCtxFactory属性 */
	public static final String	TAG_SERVICE_DBRESOUCE_InitCtxFactory	= "initCtxFactory";
	/** secAuth属性 */
	public static final String	TAG_SERVICE_DBRESOUCE_SecAuthentication	= "secAuthentication";
	/** secCreds属性 */
	public static final String	TAG_SERVICE_DBRESOUCE_SecCredentials	= "secCredentials";
	/** secPri属性 */
	public static final String	TAG_SERVICE_DBRESOUCE_SecPrincipal		= "secPrincipal";
	/** secProtocol属性 */
	public static final String	TAG_SERVICE_DBRESOUCE_SecProtocol		= "secProtocol";
	/**
	 * 密码加密标志 0：不加密 1：加密
	 */
	public static final String	TAG_SERVICE_DBRESOUCE_CryptogramFlag	= "cryptogramFlag";
	/** 资源名称属性 */
	public static final String	TAG_SERVICE_TCPIPSOURCE_ResourceId		= "resourceId";
	/** 最小连接数属性 */
	public static final String	TAG_SERVICE_TCPIPRESOURCE_MinConnections	= "minConnections";
	/** 最大连接数属性 */
	public static final String	TAG_SERVICE_TCPIPRESOURCE_MaxConnections	= "maxConnections";
	/** 主机名属性 */
	public static final String	TAG_SERVICE_TCPIPSOURCE_HostAddress		= "host";
	/** 端口名属性 */
	public static final String	TAG_SERVICE_TCPIPRESOURCE_Port			= "port";
	/** 连接超时属性 */
	public static final String	TAG_SERVICE_TCPIPRESOURCE_ConnectionTimeOut	= "connectionTimeOut";
	/** 连接池中Socket保持的最大时长属性 */
	public static final String	TAG_SERVICE_TCPIPRESOURCE_KeepAliveTime	= "keepAliveTime";
	/** 收缩连接池中新连接个数属性 */
	public static final String	TAG_SERVICE_TCPIPRESOURCE_ShrinkRefshTime	= "shrinkRefshTime";
	/** 连接池中连接是否可以收缩属性 */
	public static final String	TAG_SERVICE_TCPIPRESOURCE_AllowShrink	= "allowShrink";
	/** 连接池中连接可递增个数属性 */
	public static final String	TAG_SERVICE_TCPIPRESOURCE_IncreNum		= "increNum";
	/** 输入处理器属性 */
	public static final String	TAG_SERVICE_TCPIPRESOURCE_InputProcessorImpl	= "inputProcessor";
	/** 响应处理器属性 */
	public static final String	TAG_SERVICE_TCPIPRESOURCE_ResponseHandler	= "responseHandler";
	/** 数据长度属性 */
	public static final String	TAG_SERVICE_TCPIPRESOURCE_ContentLength	= "contentLength";
	/** 数据头位数类型属性(刻度类型) */
	public static final String	TAG_SERVICE_TCPIPRESOURCE_Graduation	= "graduation";
	/** 是否需要编码字符集转化属性 */
	public static final String	TAG_SERVICE_TCPIPRESOURCE_IsNeedEncodingConvert	= "isNeedEncodingConvert";
	/** 编码字符集 */
	public static final String	TAG_SERVICE_TCPIPRESOURCE_Encoding	= "encoding";
	/** 资源名称属性 */
	public static final String	TAG_SERVICE_TCPIPCHECKERSOURCE_ResourceId		= "resourceId";
	/** 主机名属性 */
	public static final String	TAG_SERVICE_TCPIPCHECKERSOURCE_HostAddress		= "host";
	/** 端口名属性 */
	public static final String	TAG_SERVICE_TCPIPCHECKERRESOURCE_Port			= "port";
	/** 检查间隔属性 */
	public static final String	TAG_SERVICE_TCPIPRECHECKERSOURCE_CHECKINTERVAL			= "checkinterval";
	
	/** 数据库类型属性 */
	public static final String	TAG_SERVICE_SQLAccess_DriverType		= "DriverType";
	/** 数据库源属性 */
	public static final String	TAG_SERVICE_SQLAccess_DbResource		= "dbResource";
	/** 源项集合名属性 */
	public static final String	TAG_SERVICE_SQLAccess_SourceICollName		= "sourceICollName";
	/** 目标项集合名属性 */
	public static final String	TAG_SERVICE_SQLAccess_TargetICollName		= "targetICollName";
	/** 目标键集合名属性 */
	public static final String	TAG_SERVICE_SQLAccess_TargetKCollName		= "targetKCollName";
	/** 数据源ID属性 */
	public static final String	TAG_SERVICE_SQLAccess_DataSourceId		= "dataSourceId";
	/** 连接超时属性 */
	public static final String	TAG_SERVICE_SQLAccess_ConnectionTimeOut	= "connectionTimeOut";
	/** 插入数据规则属性 */
	public static final String	TAG_SERVICE_SQLAccess_IsAppend	= "isAppend";
	/** Append语句属性 */
	public static final String	TAG_SERVICE_SQLAccess_Append	= "append";
	/** 错误代码前缀属性 */
	public static final String	TAG_SERVICE_SQLAccess_ErrCodePrefix	= "errCodePrefix";
	/** SQL类型属性 */
	public static final String	TAG_SERVICE_SQLAccess_SqlType			= "sqlType";
	/** 表达式属性 */
	public static final String	TAG_SERVICE_SQLAccess_Exp			= "exp";
	/** 成功条件属性 */
	public static final String	TAG_SERVICE_SQLAccess_SuccCond			= "succCond";
	/** 全局事务标志属性 */
	public static final String	TAG_SERVICE_SQLAccess_GlobalTransaFlag	= "globalTransaFlag";
	/** 类型列表属性 */
	public static final String	TAG_SERVICE_SQLAccess_ColTypes		= "colTypes";
	/** 参数名列表属性 */
	public static final String	TAG_SERVICE_SQLAccess_ExtDataNames		= "extDataNames";
	
	/** 连接超时属性 */
	public static final String	TAG_SERVICE_Procedure_ConnectionTimeOut	= "connectionTimeOut";
	/** 存储过程名属性 */
	public static final String	TAG_SERVICE_Procedure_ProcedureName	= "procedureName";
	/** 存储过程输入数据元节点 */
	public static final String	TAG_SERVICE_Procedure_Input	= "input";
	/** 存储过程输出数据元节点 */
	public static final String	TAG_SERVICE_Procedure_Output	= "output";
	/** 存储过程输入输出数据元节点 */
	public static final String	TAG_SERVICE_Procedure_InOutput	= "inoutput";
	/** 错误信息表名称 */
	public static final String	TAG_SERVICE_Procedure_ErrorMsgTable	= "errorMsgTable";
	/** 是否支持批量操作 */
	public static final String	TAG_SERVICE_Procedure_IsBatch	= "isBatch";
	/** 批量操作时保管进度表中对应数据元 */
	public static final String	TAG_SERVICE_Procedure_ErrorMsgField = "errorMsgField";
	/** 返回数据是否采用游标方式 */
	public static final String	TAG_SERVICE_Procedure_ReturnType = "returnType";
	
	
	/**
	 * Names the "columnName" attribute among the SQL-related keys, as the first of six constants
	 * without Javadoc. Its value appears nowhere else in this class, so code matching this text
	 * always lands on this one constant. Renaming the string changes what lookups done with the
	 * constant search for, so any configuration that still spells "columnName" would no longer be
	 * found through it.
	 */
	public static final String TAG_SERVICE_SQL_ColumnName = "columnName";
	/**
	 * Names the "columnType" attribute, paired with the column-name key above. Its value differs
	 * from TAG_SERVICE_SQLAccess_ColTypes ("colTypes"), so the two keys are separate entries and
	 * must not be used in place of each other. No other constant here holds "columnType".
	 */
	public static final String TAG_SERVICE_SQL_ColumnType = "columnType";
	/**
	 * Names the "dataName" attribute for the SQL keys. TAG_FORMAT_DataName holds the same text
	 * "dataName", so a String.equals test against either constant matches the same attribute. The
	 * two stay interchangeable only while their values are kept equal; changing one value alone
	 * makes them diverge.
	 */
	public static final String TAG_SERVICE_SQL_DataName = "dataName";
	/**
	 * Names the "tableName" attribute. The value is unique in this class, so this is the only
	 * constant that matches that text. Because the constant is inlined at compile time, a change
	 * to it must be followed by recompiling every class that references it.
	 */
	public static final String TAG_SERVICE_SQL_TableName = "tableName";
	/**
	 * Names the "schema" attribute in the SQL key group. No other constant in this class has this
	 * value, so a lookup with it cannot collide with keys from the service, format or type
	 * sections.
	 */
	public static final String TAG_SERVICE_SQL_Schema = "schema";
	/**
	 * Names the "batchAmount" attribute, the last of the six SQL keys. It is a distinct string
	 * from TAG_SERVICE_Procedure_IsBatch ("isBatch") and from the other keys here, so both
	 * attributes can appear side by side without one shadowing the other in a name-keyed lookup.
	 */
	public static final String TAG_SERVICE_SQL_BatchAmount = "batchAmount";
	
	/** Socket连接池服务属性 */
	public static final String	TAG_SERVICE_SOCKETPOOLSERVICE	= "SocketPoolService";
	/** Socket连接池资源属性 */
	public static final String	TAG_SERVICE_SOCKETRESOURCE	= "SocketResource";
	/** 资源名称属性 */
	public static final String	TAG_SERVICE_SOCKETRESOURCE_ResourceId		= "resourceId";
	/** 最大连接数属性 */
	public static final String	TAG_SERVICE_SOCKETRESOURCE_MaxConnections	= "maxConnections";
	/** 主机名属性 */
	public static final String	TAG_SERVICE_SOCKETRESOURCE_HostAddress		= "host";
	/** 端口名属性 */
	public static final String	TAG_SERVICE_SOCKETRESOURCE_Port			= "port";
	/** 影像图片类型属性 */
	public static final String	TAG_SERVICE_ImageService_ImageType			= "imageType";
	/** 项集合名属性 */
	public static final String	TAG_SERVICE_ImageService_ICollName			= "iCollName";
	/** 影像图片标题属性 */
	public static final String	TAG_SERVICE_ImageService_ImageTitle			= "imageTitle";
	/** 影像图片域属性 */
	public static final String	TAG_SERVICE_ImageService_ImageDomain			= "imageDomain";
	/** 影像范围属性 */
	public static final String	TAG_SERVICE_ImageService_ImageRage			= "imageRange";
	/** FTP服务属性 */
	public static final String	TAG_SERVICE_FTP_FtpServer						= "ftpServer";
	/** 登陆名属性 */
	public static final String	TAG_SERVICE_FTP_UserName						= "userName";
	/** 密码属性 */
	public static final String	TAG_SERVICE_FTP_Password						= "password";
	/** 邮件服务器属性 */
	public static final String	TAG_SERVICE_MAIL_MailServer						= "ETPMailServer";
	/** 邮件服务器IP属性 */
	public static final String	TAG_SERVICE_MAIL_Smtp						= "smtp";
	/** 登陆名属性 */
	public static final String	TAG_SERVICE_MAIL_UserName						= "userName";
	/** 密码属性 */
	public static final String	TAG_SERVICE_MAIL_Password						= "password";
	/** 邮件发件人属性 */
	public static final String	TAG_SERVICE_MAIL_From						= "from";
	/** 邮件编码属性 */
	public static final String	TAG_SERVICE_MAIL_Encode						= "encode";
	/** CS网络类型属性 */
	public static final String	TAG_SERVICE_CS_NetType						= "netType";
	
	/** WebService链接名 */
	public static final String TAG_SERVICE_WebServ_URL = "webServiceUrl";
	
	/** CICS资源最大连接数 */
	public static final String	TAG_SERVICE_CICSRESOURCE_MaxConnections = "maxConnections";
	/** CICS资源连接超时 */
	public static final String	TAG_SERVICE_CICSRESOURCE_ConnTimeOut = "connTimeOut";
	/** CICS资源清理时间 */
	public static final String	TAG_SERVICE_CICSRESOURCE_CleanupTime = "cleanupTime";
	
	/**
	 * Names the "size" attribute in the CICS resource group, between the cleanup-time and spare
	 * keys and without Javadoc. No other constant in this class holds "size", and "maxMsgSize"
	 * differs from it, so a full-string match on this value never picks up a format key by
	 * mistake. It is also a separate key from TAG_SERVICE_CICSRESOURCE_MaxConnections in the same
	 * group.
	 */
	public static final String TAG_SERVICE_CICSRESOURCE_Size = "size";
	
	/** CICS资源连接池剩余可用连接数 */
	public static final String	TAG_SERVICE_CICSRESOURCE_Spare = "spare";
	/** 网关名属性 */
	public static final String	TAG_SERVICE_CICSRESOURCE_GatewayName			= "gatewayName";
	/** 网关端口 */
	public static final String	TAG_SERVICE_CICSRESOURCE_GatewayPort			= "gatewayPort";
	/** 服务器名 */
	public static final String	TAG_SERVICE_CICSRESOURCE_ServerName				= "serverName";
	/** 服务器登陆用户名 */
	public static final String	TAG_SERVICE_CICSRESOURCE_UserId						= "userId";
	/** 服务器登陆用户名密码 */
	public static final String	TAG_SERVICE_CICSRESOURCE_Password						= "password";
	/** 程序名属性 */
	public static final String	TAG_SERVICE_CICSRESOURCE_ProgramName							= "programName";
	/** CICS同步方式属性 */
	public static final String	TAG_SERVICE_CICSRESOURCE_SynchronousMode				= "synchronousMode";
	/** 自动建立链接属性 */
	public static final String	TAG_SERVICE_CICSRESOURCE_AutoConnEstablishment			= "autoConnEstablishment";
	/** 通讯区长度属性 */
	public static final String	TAG_SERVICE_CICSRESOURCE_CommAreaLength				= "commAreaLength";
	/** 事务ID属性 */
	public static final String	TAG_SERVICE_CICSRESOURCE_TransactionId				= "transactionId";
	/** 字符集属性 */
	public static final String	TAG_SERVICE_CICSRESOURCE_CharSet						= "charSet";
	/** 建立Session超时属性 */
	public static final String	TAG_SERVICE_CICSRESOURCE_EstablishSessionTimeOut		= "establishSessionTimeOut";
	
	
	/** MQ名字 */
	public static final String	TAG_SERVICE_MQRESOURCE_QMgrName		= "QMgrName";
	/** 发送队列名属性 */
	public static final String	TAG_SERVICE_MQRESOURCE_SendQueueName				= "sendQueueName";
	/** 接收队列名属性 */
	public static final String	TAG_SERVICE_MQRESOURCE_ReceiveQueueName						= "receiveQueueName";
	/** MQ同步方式属性 */
	public static final String	TAG_SERVICE_MQRESOURCE_SynchronousMode		= "synchronousMode";
	/** 客户端方式属性 */
	public static final String	TAG_SERVICE_MQRESOURCE_ClientWay 			= "clientWay";
	/** PutMessage 选项 */
	public static final String	TAG_SERVICE_MQRESOURCE_PutMessageOptions	= "putMessageOptions";
	/** GetMessage 选项 */
	public static final String	TAG_SERVICE_MQRESOURCE_GetMessageOptions	= "getMessageOptions";
	/** SendQOpen 选项 */
	public static final String	TAG_SERVICE_MQRESOURCE_SendQOpenOptions		= "sendQOpenOptions";
	/** ReceiveQOpen 选项 */
	public static final String	TAG_SERVICE_MQRESOURCE_ReceiveQOpenOptions	= "receiveQOpenOptions";
	/** MQ超时属性 */
	public static final String	TAG_SERVICE_MQRESOURCE_TimeOut				= "timeOut";
	
	
	/** Channel名字 */
	public static final String	TAG_SERVICE_MQManager_ChannelName		= "channelName";
	/** 主机名属性 */
	public static final String	TAG_SERVICE_MQManager_HostName				= "hostName";
	/** 端口属性 */
	public static final String	TAG_SERVICE_MQManager_Port				= "port";
	/** (客户端方式时)字符集属性 */
	public static final String	TAG_SERVICE_MQManager_CharSet 			= "charSet";
	/** 最小连接数属性 */
	public static final String	TAG_SERVICE_MQManager_MinConnections	= "minConnections";
	/** 最大连接数属性 */
	public static final String	TAG_SERVICE_MQManager_MaxConnections				= "maxConnections";
	
	/** HTTP请求方式属性 */
	public static final String	TAG_SERVICE_HTTP_ReqMethod		= "reqMethod";	
	/** 请求代理IP属性 */
	public static final String	TAG_SERVICE_HTTP_ReqProxyIP		= "reqProxyIP";	
	/** 请求代理端口属性 */
	public static final String	TAG_SERVICE_HTTP_ReqProxyPort		= "reqProxyPort";
	/** 使用代理服务器权限认证 */
	public static final String	TAG_SERVICE_HTTP_UseProxyAuthor		= "useProxyAuthor";
	/** 代理服务用户名 */
	public static final String	TAG_SERVICE_HTTP_ProxyUserName		= "proxyUserName";	
	/** 代理服务用户密码 */
	public static final String	TAG_SERVICE_HTTP_ProxyUserPass		= "proxyUserPass";		
	/** 连接超时时间 */
	public static final String	TAG_SERVICE_HTTP_ConnTimeOut		= "connTimeOut";		
	/** 读取数据超时时间 */
	public static final String	TAG_SERVICE_HTTP_ReadTimeOut		= "readTimeOut";	
	/** Socket超时时间 */
	public static final String	TAG_SERVICE_HTTP_SockTimeOut		= "sockTimeOut";	
	/** noDelay */
	public static final String	TAG_SERVICE_HTTP_SockNoDelay		= "sockNoDelay";		
	/** 最大socket连接数 */
	public static final String	TAG_SERVICE_HTTP_MaxConnections		= "maxConnections";	
	/** 负载均衡 */
	public static final String	TAG_SERVICE_HTTP_Balance			= "balance";
	/** 长连接最大心跳间隔 */
	public static final String	TAG_SERVICE_HTTP_HeartInteval		= "heartInteval";		
	/** 重定向URL列表 */
	public static final String	TAG_SERVICE_HTTP_HttpURLMsg			= "httpURLMsg";		
	/** 请求URL URI */
	public static final String	TAG_SERVICE_HTTP_HttpURI			= "httpURI";			
	/** 请求URL */
	public static final String	TAG_SERVICE_HTTP_HttpURL			= "httpURL";			
	
	/** Flow Engine */
	public static final String	TAG_SERVICE_FLOW_EngineHostName	= "engineHostName";
	/** Flow Engine Port*/
	public static final String	TAG_SERVICE_FLOW_EngineHostPort	= "engineHostPort";
	
	/** ETP Key */
	public static final String	TAG_ETPKey	= "ETPKey";		
	
	/** traces */
	public static final String	TAG_TRACES	= "traces";
	
	/** ETPInitServices */
	public static final String	TAG_ETPInitSerivces	= "ETPInitServices";
	
	
	/** JDBCResourceService */
	public static final String	TAG_ETPInitSerivces_JDBCResourceService	 = "JDBCDBResourceService";
	/** TCPIPResourceService */
	public static final String	TAG_ETPInitSerivces_TCPIPResourceService	 = "TCPIPResourceService";	
	/** TCPIPCheckService */
	public static final String	TAG_ETPInitSerivces_TCPIPCheckService	 = "TCPIPCheckService";
	/** MQConnectionPoolService */
	public static final String	TAG_ETPInitSerivces_MQConnectionPoolService	 = "MQConnectionPoolService";
	
	///////////////////////////////////////////////////////////////////////
	// TAG 常量定义
	///////////////////////////////////////////////////////////////////////
	/** 标签列表 */
	public static final String	TAG_Tag										= "tags";
	
	/** 上下文标签列表 */
	public static final String	TAG_Tag_Context								= "contexts";
	
	/** 服务标签列表 */
	public static final String	TAG_Tag_Service								= "services";
	
	/** 事务标签列表 */
	public static final String	TAG_Tag_Transaction							= "transactions";
	
	/** 事务步骤标签列表 */
	public static final String	TAG_Tag_TransSteps							= "transSteps";
	
	/** 格式标签列表 */
	public static final String	TAG_Tag_Format								= "formats";
	
	/** 数据标签列表 */
	public static final String	TAG_Tag_Data								= "datas";
	
	/** 类型标签列表 */
	public static final String	TAG_Tag_Types								= "types";
	
	/** 扩展标签列表 */
	public static final String	TAG_Tag_Extends								= "extends";
	
	/** 状态机标签列表 */
	public static final String	TAG_Tag_StateMachines						= "stateMachines";
	
	/** Files */
	public static final String	TAG_Files									= "files";
	
	/** Context文件名标签 */
	public static final String	TAG_Files_Context							= "context";
	
	/** Service文件名标签 */
	public static final String	TAG_Files_Service							= "service";
	
	/** 数据文件名标签 */
	public static final String	TAG_Files_Data								= "data";
	
	/** 格式文件名标签 */
	public static final String	TAG_Files_Format							= "format";
	
	/** 事务文件名标签 */
	public static final String	TAG_Files_Transaction						= "transaction";
	
	/** 事务流文件名标签 */
	public static final String	TAG_Files_Transactions						= "transactions";
	
	/** 事务流模版文件名标签 */
	public static final String	TAG_Files_TransFlowTemplates				= "transTemplates";
	
	/** 类型文件名标签 */
	public static final String	TAG_Files_Type								= "type";
	
	/** 状态机文件名标签 */
	public static final String	TAG_Files_StateMachine						= "stateMachine";
	
	/** 状态机文件名标签 */
	public static final String	TAG_Files_StateMachines						= "stateMachines";
	
	/** 路径定义标签 */
	public static final String	TAG_Path									= "paths";
	
	/** 实体路径定义标签 */
	public static final String	TAG_Path_Entities							= "entities";

	/** 事务流路径定义标签  */
	public static final String	TAG_Path_TransFlowFiles						= "transactions";

	/** 事务流模板路径定义标签  */
	public static final String	TAG_Path_TransTemplateFiles					= "transTemplates";
	
	/** 状态机文件路径定义标签  */
	public static final String	TAG_Path_StateMachineFiles					= "stateMachines";
	
	/** 错误代码  */
	public static final String	TAG_Path_ErrorCode							= "errorCode";
	
	/** appsystem资源文件目录  */
	public static final String	TAG_Path_MsgResource_APP					= "msgResource_appSystem";
	
	/** cbif平台资源文件目录  */
	public static final String	TAG_Path_MsgResource_CBIF					= "msgResource_cbif";
	
	/** etp平台资源文件目录  */
	public static final String	TAG_Path_MsgResource_ETP					= "msgResource_etp";
	
	/** properties 配置标签  */
	public static final String	TAG_Properties									= "properties";
	
	/** Extended Configs  */
	public static final String	TAG_ExtendedConfigs							= "extendedConfigs";
	
	/** Extended Files  */
	public static final String	TAG_ExtendedFiles		= "extendedFiles";
	/** Extended File name  */
	public static final String	TAG_ExtendedFileName		= "fileName";
	
	/** 事务流定义 */
	public static final String	TAG_TransFlow								= "TransactionFlow";
	
	/** 事务流属性：app context  */
	public static final String	TAG_TransFlow_ATTR_Ctx						= "transFlowContext";
	
	/** 事务流属性：引用事务流定义  */
	public static final String	TAG_TransFlow_ATTR_RefTransFlow				= "refTransFlow";
	
	/** 事务流属性：引用事务流模版  */
	public static final String	TAG_TransFlow_ATTR_RefTransTemplate			= "refTransTemplate";
	
	/** 事务流属性：验证器  */
	public static final String TAG_TransFlow_ATTR_Validator = "validator";
	
	/** 事务流定义：事务类型 */
	public static final String	TAG_TransactinoDefine_TransactionType		= "transactionType";
	
	/** transstep 定义属性列表 */
	public static final String	TAG_TransStep								= "transStep";
	/** transstep 配置标签  */
	public static final String	TAG_TransStep_Scope									= "scope";
	/** transstep 配置标签  */
	public static final String	TAG_TransStep_Splite									= "splite";
	/** transstep 配置标签  */
	public static final String	TAG_TransStep_Transition								= "transition";
	
	/** transstep 配置标签  */
	public static final String	TAG_TransStep_Transition_Dest								= "dest";
	
	/** 自定义状态机定义*/
	public static final String  TAG_SelfDefStateMachine                     ="SelfDefStateMachine";
	
	/**状态机定义*/
	public static final String	TAG_StateMachine			                   ="StateMachine";
	
	/**状态机上下文属性*/
	public static final String	TAG_StateMachine_ATTR_Ctx			           ="stateMachineContext";
	
	/**状态机节点超时属性*/
	public static final String	TAG_StateMachine_ATTR_Timeout			       ="timeout";
	
	/**状态机节点里面的目标状态*/
	public static final String	TAG_StateMachine_TargetState			       ="targetState";
	
	/**状态机节点里需要翻译app的入口*/
	public static final String	TAG_StateMachine_LinkContextTo			   ="linkContextTo";
	
	/**状态机节点定义*/
	public static final String	TAG_StateMachine_TypeIdInfo			       ="typeIdInfo";
	
	
	///////////////////////////////////////////////////////////////////////
	// TAG 常量定义  END
	///////////////////////////////////////////////////////////////////////

	// 数据和格式用到的属性字段：在type属性中和field属性中均使用
	/** 最大报文长度 */
	public static final String	TAG_FORMAT_MaxMsgSize						= "maxMsgSize";
	
	/** 是否连续域类型 */
	public static final String	TAG_FORMAT_IsSeriate						= "isSeriate";
	
	/** 是否标识字符流类型ICollection */
	public static final String	TAG_FORMAT_IsBin							= "isBin";
	
	/** 编码字符集 */
	public static final String	TAG_FORMAT_CharSet							= "charSet";
	
	/** 非空检查 */
	public static final String	TAG_FORMAT_EnableNullCheck					= "enableNullCheck";
	
	/** ICollection时间域 */
	public static final String	TAG_FORMAT_ICollTimeField					= "iCollTimeField";
	
	/** 父节点*/
	public static final String	TAG_FORMAT_ParentElement					= "parentElement";
	
	/** 数据元名称 */
	public static final String	TAG_FORMAT_DataName							= "dataName";
	
	/** 分隔符 */
	public static final String	TAG_FORMAT_Delimit							= "delimit";
	
	/** 小数位数属性 */
	public static final String	TAG_FORMAT_Decimal							= "decimal";
	
	/** 前导字符数 */
	public static final String	TAG_FORMAT_Spacing							= "spacing";
	
	/** 域长标识 */
	public static final String	TAG_FORMAT_Format							= "format";
	
	/** 报文头位数滚动 */
	public static final String	TAG_FORMAT_ChangeLength						= "changeLength";
	
	/** 报文头最大位数(00-99)  */
	public static final String	TAG_FORMAT_MaxPackageLength					= "maxPackgeLength";
	
	/** 包扩展进制(16进制、10进制)  */
	public static final String	TAG_FORMAT_PackageExtend					= "packageExtend";
	
	/** 格式类型(如Normal、Fixed) */
	public static final String	TAG_FORMAT_Type								= "type";
	
	/** 填充字符 */
	public static final String	TAG_FORMAT_PadChar							= "padChar";
	
	/** 对齐方式（left,right）  */
	public static final String	TAG_FORMAT_Alignment						= "alignment";
	
	/** 固定长度 */
	public static final String	TAG_FORMAT_FieldLen							= "fieldLen";
	
	/** 后符号位标识 ，1是 0 否（流水） */
	public static final String	TAG_FORMAT_SignRule							= "signRule";
	
	/** 字序类型 选择HPUX/PC */
	public static final String	TAG_FORMAT_ByteOrdering						= "byteOrdering";
	
	/** 流水号项集名 */
	public static final String	TAG_FORMAT_ICollNameForGetTimes				= "iCollNameForGetTimes";
	
	/** 类型转换 （选择java/system） */
	public static final String	TAG_FORMAT_Convert							= "convert";
	
	/** 是否后续添加 */
	public static final String	TAG_FORMAT_IsAppend							= "isAppend";
	
	/** 流水时间 */
	public static final String	TAG_FORMAT_Times							= "times";
	
	/** 外层标签名称 */
	public static final String	TAG_FORMAT_TagName							= "tagName";
	
	/** XML版本号 */
	public static final String	TAG_FORMAT_Version							= "version";
	
	/** 编码字符集 */
	public static final String	TAG_FORMAT_Encoding							= "encoding";

	/** 单独文件 */
	public static final String	TAG_FORMAT_Standalone						= "standalone";
	
	/** 叶子节点结尾标识*/
	public static final String	TAG_FORMAT_EndTagValue						= "endTagValue";
	
	//允许报文中数据类型推断 
	public static final String TAG_FORMAT_IsPrDataType="isPrDataType";
	//允许报文中未使用的域 
	public static final String TAG_FORMAT_IsUnNamed="isUnNamed";
	//数据中为空是否忽略标志
	public static final String TAG_FORMAT_IsEmptyPad="isEmptyPad";
			
	//格式表项集名属性
	public static final String TAG_FORMAT_FormatICollName="formatICollName";
	
	//是否EBCDIC格式（应用于ISO8583格式）
	public static final String TAG_FORMAT_isEBCDIC="isEBCDIC";
	
	//ISO8583格式时加上’E’标志
	public static final String TAG_FORMAT_CodingFlag="codingFlag";
	
	//连续域跳跃长度
	public static final String TAG_FORMAT_Dist="dist";
	
	//域长度包含自身本身的长度
	public static final String TAG_FORMAT_ILength="iLength";
	
	//字段号
	public static final String TAG_FORMAT_FieldIdx="fieldIdx";
	
	//域号所占位数
	public static final String TAG_FORMAT_FixBitmapLen="fixBitmapLen";
		
	//连续域域长的十进制位数
	public static final String TAG_FORMAT_FieldLenDigit="fieldLenDigit";
	
	//嵌套时是否UniPay格式
	public static final String TAG_FORMAT_FieldType="fieldType";
	//写的格式中域名和值的key
	public static final String TAG_FORMAT_FieldName="fieldName";
	
	//8583格式中定义嵌套的unFormat
	public static final String TAG_FORMAT_8583_RefUnFormat="refUnFormat";
	
	//8583格式中定义嵌套的compFmt
	public static final String TAG_FORMAT_8583_RefCompFmt="refCompFmt";
	
	//流水时间域在数据中的key
	public static final String TAG_FORMAT_TimesDataName="timesDataName";
	
	//是否把分隔符消耗掉
	public static final String TAG_FORMAT_UnDelim="unDelim";
	
	/** 格式定义中外层data标签 */
	public static final String	TAG_FORMAT_Data								= "data";
	
	/** 格式定义中嵌套的name */
	public static final String	TAG_FORMAT_Name								= "name";
	
	/** 格式定义中嵌套的length */
	public static final String	TAG_FORMAT_Length							= "length";
	
	/** 格式定义中嵌套的scale */
	public static final String	TAG_FORMAT_Scale							= "scale";
	
	/** 格式定义中嵌套的reverse */
	public static final String	TAG_FORMAT_IsReverse						= "isReverse";
	

	// Type定义中用到的XML TAG
	/** type数据单元的父节点 */
	public static final String	TAG_TYPE_Data								= "data";
	
	/** type父节点 */
	public static final String	TAG_TYPE_RefType							= "refType";

	/** 引用类型的父节点 */
	public static final String	TAG_TYPE_Param								= "param";
	
	/** Data 转化类型节点 */
	public static final String	TAG_TYPEDATA_ConvTypes						= "convTypes";
	
	/** Data 掩码 */
	public static final String	TAG_TYPEDATA_Mask							= "mask";
	
	/** Data 默认值 */
	public static final String	TAG_TYPEDATA_Default							= "default";
	
	/** Data 小数位 */
	public static final String	TAG_TYPEDATA_DecimalLen							= "decimalLen";
	
	/** Data 整数位 */
	public static final String	TAG_TYPEDATA_IntegerLen							= "integerLen";
	
	/** Data 去除小数点 */
	public static final String	TAG_TYPEDATA_DelDot							= "delDot";
	
	/** Data 长度 */
	public static final String	TAG_TYPEDATA_Length							= "length";
	
	/** Data 固定长度 */
	public static final String	TAG_TYPEDATA_FixLength							= "fixLength";
	
	/** Data 去掉前导字符 */
	public static final String	TAG_TYPEDATA_Trunc							= "trunc";
	
	/** Data 数据元类别 */
	public static final String	TAG_TYPEDATA_DataElementClass				= "dataElementClass";

	/** Data 是否必输 */
	public static final String	TAG_TYPEDATA_IsMandatory					= "isMandatory";
	

	/** 会话检查超时属性 */
	public static final String	TAG_TransStep_SessionCheck_TimeOut		= "timeout";	
	/** 源数据解析字段 */
	public static final String	TAG_TransStep_SourceDataName	= "sourceDataName";	
	/** 目标数据解析字段 */
	public static final String	TAG_TransStep_TargetDataName	= "targetDataName";	
	/** 源数据范围 */
	public static final String	TAG_TransStep_SourceScope	= "sourceScope";	
	/** 目标数据范围 */
	public static final String	TAG_TransStep_TargetScope	= "targetScope";	
	/** TransactionManager */
	public static final String	TAG_SERVICE_TransactionManager	= "TransactionManager";
	
};
