/*
 * The cast throws ClassCastException unless a JTA transaction is bound to the thread; the status
 * number goes into greeting, for example JTA status 0 while active.
 */
package demo;

import com.welbera.cbif.etp.base.Context;
import com.welbera.cbif.etp.base.TransactionStep;
import com.welbera.cbif.etp.services.transaction.JTATransaction;
import com.welbera.cbif.etp.services.transaction.TransactionSynchronizer;

/**
 * 示例JTA事务步骤：把当前线程JTA事务的状态（javax.transaction.Status，0为活动）写入greeting。
 */
public class JtaStatusStep extends TransactionStep {

	private static final long serialVersionUID = 1L;

	public int execute(Context ctx) throws Exception {
		JTATransaction trx = (JTATransaction) TransactionSynchronizer.getTransaction();
		ctx.setValueAt("greeting", "JTA status " + trx.getUserTransaction().getStatus());
		return 0;
	}
}
