/*
 * Returns null to pass and a one-message array to fail; a name that is null, blank after trimming,
 * or unreadable because getValueAt threw all fail.
 */
package demo;

import com.welbera.cbif.etp.base.Context;
import com.welbera.cbif.etp.base.TransactionFlowValidator;

/**
 * 示例应用的交易验证：name为必输项。
 */
public class NameValidator implements TransactionFlowValidator {

	public String[] validate(Context ctx) {
		try {
			Object name = ctx.getValueAt("name");
			if (name != null && name.toString().trim().length() > 0)
				return null;
		} catch (Exception e) {
		}
		return new String[] { "name is required" };
	}
}
