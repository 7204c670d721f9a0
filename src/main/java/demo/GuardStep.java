/*
 * Compares the name, as text, with the deny parameter and calls setAdviceTerminateValue on a
 * match; it returns 0 either way.
 */
package demo;

import com.welbera.cbif.etp.base.Context;
import com.welbera.cbif.etp.base.TransactionStep;

/**
 * 示例拦截步骤（模板的beforeAdvice）：name等于参数deny时中断交易，交易的步骤不再运行。
 */
public class GuardStep extends TransactionStep {

	private static final long serialVersionUID = 1L;

	public int execute(Context ctx) throws Exception {
		if (String.valueOf(ctx.getValueAt("name")).equals(getParamValue("deny")))
			setAdviceTerminateValue(ctx);
		return 0;
	}
}
