package com.welbera.cbif.etp.base;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 交易标准接口
 */
public interface ITransactionFlow {
    /**
     * 执行交易,将返回整个交易数据和环境处理结果
     * @param context 必填，要执行交易的环境
     * @return 执行成功结果
     * @throws ETPException
     */
    public Object execute(Context context)throws ETPException,Exception;

    /**
     * 设置交易流程中的环境PATH，该PATH定义了交易流程中环境所在位置
     * @param transFlowCtxPath
     */
    public void setTransFlowCtxName(String transFlowCtxPath);

    /**
     * 获取交易流程中的环境PATH,该PATH定义了交易流程中环境所在位置
     * @return transFlowCtxPath
     */
    public String getTransFlowCtxName();

    /**
     * 获取交易名称
     * @return name
     */
    public String getName();

    /**
     * 关闭交易，同时会关闭相应的环境，清理环境内各个子内容
     * @param transFlowCtx 传入交易中定义的环境
     * @throws ETPException
     */
    public void close(Context transFlowCtx) throws ETPException;

    /**
     * 获取交易定义中的格式化实现
     * @param formatName 报文名称
     * @return 报文元素
     */
    public FormatElement getFormatElement(String formatName);
    /**
     * 获取交易下的所有报文定义
     * @return 报文元素集合
     */
    public HashMap<String,FormatElement> getFormatElements();
	/**
	 * 获取交易下的所有步骤命令
	 * @return 步骤命令集合
	 */
    public HashMap<String,TransactionStep> getTransactionSteps() ;
    /**
     * 获取交易下的所有步骤名称
     * @return 步骤命令名称集合
     */
    public ArrayList<String> getTransactionStepNames();
    /**
     * 设置交易下的所有步骤
     * @param transactionSteps 步骤集合
     */
	public void setTransactionSteps(HashMap<String, TransactionStep> transactionSteps);
	/**
	 * 获取交易下的环境
	 * @return 环境
	 */
	public Context getContext();
	/**
	 * 通过服务名称获取服务
	 * @param serviceName 服务名称
	 * @return 指定的服务
	 */
	public Service getService(String serviceName);
	/**
	 * 获取交易下的所有服务
	 * @return 服务集合
	 */
	public ArrayList<Service> getServices();
}
