/*
 * Dispatch methods take no arguments and read the context from getTransContext; audit joins the
 * last step's name and result with a dot, so a step echo with result 0 gives echo.0.
 */
package demo;

import com.welbera.cbif.etp.base.Context;
import com.welbera.cbif.etp.base.DispatchTransactionStep;

/**
 * 示例分派步骤：参数method选择运行的方法。shout把greeting转为大写；audit把最后运行的步骤与结果
 * （lastTransStepName.lastTransStepResult）写入audit。
 */
public class ShoutStep extends DispatchTransactionStep {

	private static final long serialVersionUID = 1L;

	public int shout() throws Exception {
		Context ctx = getTransContext();
		ctx.setValueAt("greeting", String.valueOf(ctx.getValueAt("greeting")).toUpperCase());
		return 0;
	}

	public int audit() throws Exception {
		Context ctx = getTransContext();
		setValue(ctx, "audit", ctx.getValueAt("lastTransStepName") + "." + ctx.getValueAt("lastTransStepResult"));
		return 0;
	}
}
