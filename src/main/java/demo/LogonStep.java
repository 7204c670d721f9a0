/*
 * Checks the code only when the context holds one, then copies replyPage into the context when
 * that parameter is set.
 */
package demo;

import com.welbera.cbif.etp.base.Context;
import com.welbera.cbif.etp.base.TransactionFailException;
import com.welbera.cbif.etp.base.TransactionStep;

/**
 * 示例应用的登录步骤：会话中有验证码（etp_randomImage）时，要求请求的checkCode与之相同；
 * 步骤参数replyPage为浏览器通道的应答页面。
 */
public class LogonStep extends TransactionStep {

	private static final long serialVersionUID = 1L;

	public int execute(Context ctx) throws Exception {
		// A missing checkCode is compared as null, which equalsIgnoreCase rejects, so log-on
		// fails; case is ignored, so abc matches ABC.
		if (ctx.containElement("etp_randomImage")
				&& !String.valueOf(ctx.getValueAt("etp_randomImage")).equalsIgnoreCase(
						ctx.containElement("checkCode") ? (String) ctx.getValueAt("checkCode") : null))
			throw new TransactionFailException("demo001", "LogonStep.execute", "验证码错误", "checkCode does not match");
		if (getParamValue("replyPage") != null)
			setValue(ctx, "replyPage", getParamValue("replyPage"));
		return 0;
	}
}
