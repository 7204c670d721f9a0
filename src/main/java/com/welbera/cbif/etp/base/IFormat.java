package com.welbera.cbif.etp.base;

/**
 * 格式 接口
 */
public interface IFormat {
	/**
	 * 将交易对象转为格式化的对象
	 * @param transactionFlow 要格式化的交易，通过交易对象获取数据、环境、模板等信息
	 * @return 将交易数据格式化的结果
	 * @throws ETPException
	 */
	public Object format(TransactionFlow transactionFlow)throws ETPException;
	/**
     * 将环境转为格式化的对象
     * @param context 格式化对象
     * @return 将格式化对象的结果
     * @throws ETPException
     */
    public Object format(Context context) throws ETPException;
    /**
     * 将数据元素转为格式化的对象
     * @param dataElement 格式化对象
     * @return 将格式化对象的结果
     * @throws ETPException
     */
    public Object format(DataElement dataElement) throws ETPException;
    /**
     * 将外部数据解释为交易对象
     * @param formatedData 要反格式化的对象
     * @param transactionFlow 必须输出的交易
     * @return  指定的交易
     */
    public DataElement unformat(Object formatedData,TransactionFlow transactionFlow) throws ETPException;
    /**
     * 将外部数据解释为环境
     * @param formatedData 要反格式化的对象
     * @param context 必须输出的环境
     * @return 指定的环境
     */
    public DataElement unformat(Object formatedData,Context context) throws ETPException;
    /**
     * 将外部数据解释为数据元素
     * @param formatedData 要反格式化的对象
     * @param dataElement 必须获取的数据元素
     * @return 指定的数据元素
     */
    public DataElement unformat(Object formatedData,DataElement dataElement) throws ETPException;
    /**
     * 格式化XML字符串
     */
    public String toString();
    /**
     * 格式化定义的扩展属性XML字符串
     */
    public String getExtenedAttributeStr();

    /**
     * 格式子节点拼成XML字符串
     */
    public String getChildElementStr();

}
