/*
 * The cast means it works only inside a JDBC transaction bound to the thread; the step name is
 * stored as the note.
 */
package demo;

import com.welbera.cbif.etp.base.Context;
import com.welbera.cbif.etp.base.TransactionStep;
import com.welbera.cbif.etp.services.transaction.JDBCTransaction;
import com.welbera.cbif.etp.services.transaction.TransactionSynchronizer;

import java.sql.PreparedStatement;

/**
 * 示例JDBC事务步骤：在当前线程的JDBC事务连接上向demo_row插入一行（id取上下文的rowId）；
 * 参数fail="true"时插入后返回-1，由交易回滚该行。
 */
public class InsertRowStep extends TransactionStep {

	private static final long serialVersionUID = 1L;

	public int execute(Context ctx) throws Exception {
		JDBCTransaction trx = (JDBCTransaction) TransactionSynchronizer.getTransaction();
		PreparedStatement ps = trx.getConnection().prepareStatement("insert into demo_row (id, note) values (?, ?)");
		try {
			ps.setString(1, (String) ctx.getValueAt("rowId"));
			ps.setString(2, getName());
			ps.executeUpdate();
		} finally {
			// Closed in finally so a failed insert does not leave the statement open.
			ps.close();
		}
		// The -1 only signals failure; the inserted row remains pending in the transaction.
		return "true".equals(getParamValue("fail")) ? -1 : 0;
	}
}
