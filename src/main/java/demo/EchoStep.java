/*
 * Writes "Hello " plus the name into greeting, copies the replyPage parameter into the context
 * when it is set, and returns 0.
 */
package demo;

import com.welbera.cbif.etp.base.Context;
import com.welbera.cbif.etp.base.TransactionStep;

/**
 * 示例应用的业务步骤：读取name，写入greeting；步骤参数replyPage为浏览器通道的应答页面。
 */
public class EchoStep extends TransactionStep {

	private static final long serialVersionUID = 1L;

	public int execute(Context ctx) throws Exception {
		ctx.setValueAt("greeting", "Hello " + ctx.getValueAt("name"));
		if (getParamValue("replyPage") != null)
			setValue(ctx, "replyPage", getParamValue("replyPage"));
		return 0;
	}
}
