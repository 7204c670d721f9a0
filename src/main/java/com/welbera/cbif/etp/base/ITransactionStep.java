package com.welbera.cbif.etp.base;

/**
 * 交易定义命令接口
 */
public interface ITransactionStep {
	public static final int FAILURE = -1;
	public static final int SUCCESS = 0;
	/**
	 * Returned by execute when transaction validation fails, kept apart from the general FAILURE.
	 */
	public static final int ValidateFail = -100;
	/**
	 * 执行该步骤命令。带入交易环境，通过访问上下文结构，获取相关的变量
	 * @param context 传给该命令的环境
	 * @return 命令执行结果，0，成功；-1，失败；-100,交易验证有误
	 * @throws TransactionFailException
	 */
	public int execute(Context context) throws TransactionFailException,Exception;
}
