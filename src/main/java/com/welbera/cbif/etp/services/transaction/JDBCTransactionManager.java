/*
 * Creates and drives JDBC transactions for the data sources listed as refDataSource children. The
 * base getTransaction calls doGetTransaction, which builds an unstarted JDBCTransaction that
 * carries a data source id. It then calls doBegin, which fetches a pooled connection for that id
 * from the JDBCDBResourceService in ETPConfigs, and registers the transaction with
 * TransactionSynchronizer. The base commit and rollBack later route to doCommit or doRollBack on
 * that same connection. The id list is filled through addElement and must be non-empty before any
 * transaction can be created.
 */
package com.welbera.cbif.etp.services.transaction;

import com.welbera.cbif.etp.base.ETPConfigs;
import com.welbera.cbif.etp.base.ETPConstance;
import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.ETPObject;
import com.welbera.cbif.etp.services.jdbc.JDBCDBResourceService;
import com.welbera.cbif.util.DBConnPool.DBConnection;
import com.welbera.cbif.util.DBConnPool.JDBCResourceNotFoundException;
import com.welbera.cbif.util.GeneralUtil;
import com.welbera.cbif.util.StringUtil;

import java.util.ArrayList;

/**
 * JDBC数据库事务管理器
 * @see com.welbera.cbif.etp.services.transaction.ETPTransactionManager
 *
 */
public class JDBCTransactionManager extends ETPTransactionManager {
	private static final long serialVersionUID = -8381222670637640720L;
	/**
	 * Data source ids in the order they were added. The list stays null until the first valid
	 * addRefDataSource, and a null or empty list makes every getTransaction throw. Duplicate ids
	 * are kept.
	 */
	private ArrayList<String> refDataSources = null;

	public JDBCTransactionManager(){
		this.setTagName("JDBCTransactionManager");
	}
	
	public ETPTransaction doGetTransaction(TransactionDefine trxDef) throws TransactionException {
		if(trxDef == null){
			return null;
		}
		// trxDef is only checked for null; the base getTransaction has already acted on its type,
		// so any non-null define yields a transaction on the first data source.
		return this.getTransaction();
	}
	
	public ETPTransaction doGetTransaction(TransactionDefine trxDef,String dataSourceId) throws TransactionException{
		if(trxDef == null){
			return null;
		}
		return this.getTransaction(dataSourceId);
	}
	
	/**
	 * A null id falls back to the first referenced data source, and a non-null id must already be
	 * listed. Example: with ["main","log"], "log" gives JDBCTransaction("log"), while "audit"
	 * throws.
	 */
	public ETPTransaction getTransaction(String dataSourceId) throws TransactionException{
		if(dataSourceId == null){
			return this.getTransaction();
		}else {
			if( (refDataSources == null) || (refDataSources.size() ==0 )){
				throw new TransactionException("Can not create JDBCTransaction",
						"DataSourceTransactionManager.getTransaction()",
						"DataSourceTransactionManager does NOT refer to any DataSource.");			
			}else if(!refDataSources.contains(dataSourceId)){
				throw new TransactionException("Can not create JDBCTransaction",
						"DataSourceTransactionManager.getTransaction()",
						"DataSourceTransactionManager does NOT contain the dataSource ["+dataSourceId+"].");				
			}else{
				ETPTransaction trx = new JDBCTransaction(dataSourceId);
				return trx;
			}
		}
		
	}	
	
	public ETPTransaction getTransaction() throws TransactionException{
		if( (refDataSources == null) || (refDataSources.size() ==0 )){
			throw new TransactionException("Can not create JDBCTransaction",
					"DataSourceTransactionManager.getTransaction()",
					"DataSourceTransactionManager does NOT refer to any DataSource.");			
		}else {
			//直接返回包含第一个连接的事务类
			ETPTransaction trx = new JDBCTransaction(refDataSources.get(0));
			// No connection is attached yet; until doBegin runs, getConnection on this transaction
			// returns null.
			return trx;
		}
	}
	
	/**
	 * Throws TransactionException before any lookup when the transaction is not a JDBCTransaction,
	 * null included. The resource service is fetched from the global ETPConfigs on every call.
	 */
	public void doBegin(ETPTransaction transaction) throws TransactionException {
		JDBCTransaction jdbcTrx = this.convert2JDBCTransaction(transaction,"doBegin");		
		JDBCDBResourceService jdbcDBResourceService =  ETPConfigs.getETPConfigs().getJDBCDBResourceService();
		if(jdbcDBResourceService ==null){
			throw new TransactionException("JDBCDBResourceService is null",
					  "DataSourceTransactionManager.doBegin()",
					  "can't get the JDBCDBResourceService[JDBCDBResourceService], please define it!");
		}
		//获得数据库连接
		try {
			DBConnection dbConn = jdbcDBResourceService.getDBConnection( jdbcTrx.getDbResourceName());
			jdbcTrx.setDbConn(dbConn);
		} catch (JDBCResourceNotFoundException e) {
			// Because doBegin throws here, the base getTransaction never reaches
			// TransactionSynchronizer.addTransaction for this transaction.
			throw new TransactionException("Can Not get a DBConnection",
										  "DataSourceTransactionManager.doBegin()",
										  e.getMessage());
		}		
	}
	
	private JDBCTransaction convert2JDBCTransaction(ETPTransaction transaction,String methodName) throws TransactionException{
		if(!JDBCTransaction.class.isInstance(transaction)){
			throw new TransactionException("Can not handler the Transaction ["+transaction+"].",
										   "DataSourceTransactionManager."+methodName+"()",
										   "The parameter [Transaction] is must be the type of JDBCTranaction in the DataSourceTransactionManager.");
		}
		return (JDBCTransaction)transaction;
	}
	
	public void doCommit(ETPTransaction transaction) throws TransactionException {
		JDBCTransaction jdbcTrx = this.convert2JDBCTransaction(transaction,"doCommit");
		try {
			// Every exception becomes TransactionException, including the NullPointerException
			// raised when no connection was attached. The base commit reports it to the monitor
			// and rethrows it.
			jdbcTrx.getConnection().commit();
		} catch (Exception e) {
			throw new TransactionException("DoCommit Transaction fail: ",
										  "DataSourceTransactionManager.doCommit()",
										  e.getMessage());
		}
	}

	public void doRollBack(ETPTransaction transaction) throws TransactionException {
		JDBCTransaction jdbcTrx = this.convert2JDBCTransaction(transaction,"doRollBack");
		try {
			// The failure is wrapped here, but the base rollBack only reports it to the monitor,
			// so callers of rollBack do not see it.
			jdbcTrx.getConnection().rollback();
		} catch (Exception e) {
			throw new TransactionException("DoCommit Transaction fail: ",
										  "DataSourceTransactionManager.doRollBack()",
										  e.getMessage());
		}
	}	
	
	public void doRelease(ETPTransaction transaction) throws TransactionException {
		JDBCTransaction jdbcTrx = this.convert2JDBCTransaction(transaction,"doRollBack");
		jdbcTrx.releaseConnection();
	}		
	
	public void doSetRollBackOnly(ETPTransaction transaction)throws TransactionException {
		if(transaction == null){
			return ;
		}
		// Only flags the transaction and makes no database call. The base commit sees the flag and
		// calls rollBack instead of doCommit.
		transaction.setRollbackOnly(true);

	}
	

	/**
	 * 子元素为<refDataSource refId="xxx" />
	 */
	public void addElement(ETPObject element) throws ETPException {
		// Only RefDataSource children are accepted. A null or empty refId is skipped with a
		// monitor warning rather than an exception.
		if(RefDataSource.class.isInstance(element)){
			this.addRefDataSource(((RefDataSource)element).getRefId());
		}else 
			throw new ETPException("Can not add the children "+element+"to DataSourceTransactionManager ["+this.getName()+"].",
				"DataSourceTransactionManager.addElemenet()",
				"You can only add the type of [RefDataSource] to the DataSourceTransactionManager.");
		
	}

	public void close() throws ETPException {
    	return ;
	}

	public String getChildElementStr() {
		StringBuffer tmpStr = new StringBuffer("");
		if(refDataSources != null && refDataSources.size() > 0){
			for(int i=0;i<refDataSources.size();i++){
				// Writes one self-closing refDataSource line per id, each indented by the
				// inherited tabCount tabs. Example: two ids with tabCount 1 give two lines, each
				// starting with one tab. A null or empty list gives an empty string.
				for(int k=0;k< tabCount ;k++ ){
					tmpStr.append("\t");
				}
				tmpStr.append("<");
				tmpStr.append("refDataSource");
				tmpStr.append(GeneralUtil.getAttrStr("refId", refDataSources.get(i)));
				tmpStr.append("/>\n");
			}
		}
		return tmpStr.toString() ;	
	}

	public String getExtenedAttributeStr() {
		return null;
	}

	public boolean addRefDataSource(String refDataSourceId) {
		if(StringUtil.isNullorEmpty(refDataSourceId)){
			ETPConstance.sendMessageToMonitor(
					"->SERVICE",
					"Can not add [null] dataSource to DataSourceTransactionManager. ",
					"W");
			return false;
		}
		if(this.refDataSources == null ){
			refDataSources = new ArrayList<String>();
		}
		// The list is created lazily, so getRefDataSources returns null until a valid id has been
		// added.
		refDataSources.add(refDataSourceId);
		return true;
	}

	public ArrayList<String> getRefDataSources() {
		return refDataSources;
	}

	public void setRefDataSources(ArrayList<String> refDataSources) {
		this.refDataSources = refDataSources;
	}
}
