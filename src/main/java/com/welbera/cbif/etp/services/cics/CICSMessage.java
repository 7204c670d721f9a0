package com.welbera.cbif.etp.services.cics;

/**
 * File name   : CICSMessage.java<br>
 * Description : 定义发送及接收数据的数据结构<br>
 */

public class CICSMessage {

	/*接收数据*/
	public String dataReceived = null;

	/*发送是否成功标志*/
	public boolean dataSent = false;

	/*接收数据是否成功标志*/
	public int receivedFlag = -1;

	/*是否超时标志*/
	public boolean timeoutFlag = false;

	/**
	 * 清空接收的数据
	 */
	public void reset() {
		// Only the received data is cleared; dataSent, receivedFlag and timeoutFlag keep their
		// values from the previous exchange.
		dataReceived = null;
	}

	/**
	 * 返回接收的电文信息
	 * @return 电文信息
	 */
	public String getDataReceived() {
		return dataReceived;
	}

	public void setDataReceived(String dataReceived) {
		this.dataReceived = dataReceived;
	}

	/**
	 * 返回是否发送数据的标志
	 * @return 发送数据标志，发送成功返回TRUE，发送失败返回FALSE
	 */
	public boolean isDataSent() {
		return dataSent;
	}

	public void setDataSent(boolean dataSent) {
		this.dataSent = dataSent;
	}

	/**
	 * 返回接收数据标志
	 * @return 接收数据标志
	 */
	public int getReceivedFlag() {
		// Starts at -1 until a receive result is set.
		return receivedFlag;
	}

	public void setReceivedFlag(int receivedFlag) {
		this.receivedFlag = receivedFlag;
	}

	/**
	 * 返回是否超时标志
	 * @return 超时标志
	 */
	public boolean isTimeoutFlag() {
		return timeoutFlag;
	}

	public void setTimeoutFlag(boolean timeoutFlag) {
		this.timeoutFlag = timeoutFlag;
	}

}
