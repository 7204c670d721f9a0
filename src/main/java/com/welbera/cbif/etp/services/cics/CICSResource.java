package com.welbera.cbif.etp.services.cics;

import com.welbera.cbif.etp.base.ETPConfigs;
import com.welbera.cbif.etp.base.ETPConstance;
import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.ETPObject;
import com.welbera.cbif.etp.base.Service;
import com.welbera.cbif.etp.base.Trace;

import java.util.ArrayList;

import org.w3c.dom.Node;

/**
 * File name : CICSResource.java <br>
 * Description : 实现ibm cics if的连接池<br> 
 */
public class CICSResource extends Service implements Runnable {

	private static final long serialVersionUID = 1L;

	/**
	 * pool中最大的连接数
	 */
	private int maxConnections = 0;

	/**
	 * 当前请求数
	 */
	private int requestsCount = 0;

	/**
	 * 最大当前连接数
	 */
	private int maxConnCurrent = 0;

	/**
	 * 指向CICSPool中上次查找到的有效连接的位置
	 */
	private int indexOfLastConn = -1;

	/**
	 * 获取pool中的连接等待超时
	 */
	private long connTimeOut = 2000;

	/**
	 * pool清理时间，秒为单位<br>
	 * 该值为0表示不开清理线程
	 */
	private int cleanupTime = 0;

	/**
	 * cleaner线程
	 */
	private Thread cleanerThread = null;

	/**
	 * pool的大小
	 */
	private int size = 0;

	/**
	 * 初始的pool大小
	 */
	private int initSize;

	/**
	 * 额外的多余连接率<br>
	 * 被清理线程使用
	 */
	private int spare = 0;

	/**
	 * 存放pool中连接的对象
	 */
	private ArrayList<CICSConnection> CICSPool = new ArrayList<CICSConnection>();

	/**
	 * 清理线程标志
	 */
	private boolean threadisAlive = false;

	/**
	 * 对共享ArrayList加锁
	 */
	private byte lock[] = new byte[0];

	/**
	 * 构造方法
	 */
	public CICSResource() {
		super();
	}

	/**
	 * 构造方法
	 * @param name:   CICSResource对象名称
	 */
	public CICSResource(String name) {
		super();
		setName(name);
	}

	/**
	 * Elements of any other type are only reported to the monitor; nothing is added and no
	 * exception is thrown.
	 */
	public void addElement(ETPObject element) throws ETPException {
		if (CICSConnection.class.isInstance(element)) {
			addCICSConnection((CICSConnection) element);
		} else {
			ETPConstance.sendMessageToMonitor("->SERVICE",
					"the element is not instanceof CICSConnection!",
					ETPConfigs.getETPConfigs().getTID());
		}
	}

	/**
	 * 向pool中添加空闲连接，由工厂调用
	 * @param CICSPoolService: 向pool中插入CICSConnection对象
	 */
	public void addCICSConnection(CICSConnection CICSPoolService) {
		if (CICSPoolService != null) {
			try {
				// 将新对象加入到pool中
				CICSPool.add(CICSPoolService);
				// maxConnCurrent counts added connections as well as the peak of concurrent
				// requests, so a pool built from N configured connections starts with a peak of N.
				maxConnCurrent++;
			} catch (Exception e) {
				ETPConstance.sendMessageToMonitor("->SERVICE", e, ETPConfigs.getETPConfigs().getTID());
			}
		}
	}

	@Override
	public ETPObject instantiatedObject(Node node) throws ETPException {
		super.instantiatedObject(node);
		// Missing or empty attributes keep the field defaults; non-numeric values throw
		// NumberFormatException out of this method.
		String tmpSize = getNodeAttributeValue(node, "size");
		if (tmpSize != null && !"".equals(tmpSize)) {
			setSize(Integer.parseInt(tmpSize));
		}
		String tmpMaxConnections = getNodeAttributeValue(node,
				"maxConnections");
		if (tmpMaxConnections != null && !"".equals(tmpMaxConnections)) {
			setMaxConnections(Integer.parseInt(tmpMaxConnections));
		}
		String tmpConnTimeOut = getNodeAttributeValue(node,
				"connTimeOut");
		if (tmpConnTimeOut != null && !"".equals(tmpConnTimeOut)) {
			setConnTimeOut(Long.parseLong(tmpConnTimeOut));
		}
		String tmpSpare = getNodeAttributeValue(node, "spare");
		if (tmpSpare != null && !"".equals(tmpSpare)) {
			setSpare(Integer.parseInt(tmpSpare));
		}
		String tmpCleanupTime = getNodeAttributeValue(node,
				"cleanupTime");
		// cleanupTime is read last because initialization copies size into initSize, so size must
		// already be parsed.
		if (tmpCleanupTime != null && !"".equals(tmpCleanupTime)) {
			setCleanupTime(Integer.parseInt(tmpCleanupTime));
			if (getCleanupTime() > 0) {
				initialization();
			}
		}
		return this;
	}

	/**
	 * 初始化，并启动pool内部清理线程
	 */
	private void initialization() {
		// initSize is the floor below which the cleaner never shrinks the pool.
		initSize = this.size;
		try {
			if (getCleanupTime() > 0) {
				// cleanup, it may remove some connection from pool
				// if they are idle, and will add some new connections
				// according to max connections count.
				cleanerThread = new Thread(this);
				setThreadisAlive(true);
				cleanerThread.start();
			}
		} catch (Exception e) {
			Trace.trace(true, "->SERVICE", "H", "E",
					ETPConfigs.getETPConfigs().getTID(), e);
			// The original exception is only traced; the caller sees IllegalStateException.
			throw new IllegalStateException("Error in cleaner thread");
		}

	}

	/**
	 * 从pool中获取一个空闲的连接
	 * @return pool中的CICSConnection对象
	 */
	public CICSConnection getPoolService() {
		return getPoolService(true);
	}

	/**
	 * 从pool中获取一个空闲的连接，如果没有可用的则再查找一次是否有可用的
	 * @param recur 获取连接失败后，是否重新获取
	 * @return pool中的CICSConnection对象
	 */
	public CICSConnection getPoolService(boolean recur) {

		CICSConnection tmpFreeConn = null;
		synchronized (lock) {

			// search index from index-of-last-conn to max index
			for (int i = getIndexOfLastConn() + 1; i < CICSPool.size(); i++) {
				CICSConnection tmpConn = (CICSConnection) CICSPool.get(i);
				if (tmpConn.isFree()) {
					tmpConn.setInUse(true);
					tmpFreeConn = tmpConn;
					indexOfLastConn = i;
					requestsCount++;
					maxConnCurrent = Math.max(maxConnCurrent, requestsCount);
					break;
				}
			}

			if (tmpFreeConn == null) {
				// failed.
				// search index from min index to max index
				// of occupied connections. If nothing in it,
				// it will search all across the pool.

				// rest index-of-last-conn if it is out of bound.
				if (getIndexOfLastConn() > CICSPool.size() - 1) {
					setIndexOfLastConn(CICSPool.size() - 1);
				}

				// This pass covers slots 0..indexOfLastConn, so the two passes together visit each
				// slot once.
				for (int i = 0; i <= getIndexOfLastConn(); i++) {
					CICSConnection tmpConn = (CICSConnection) CICSPool.get(i);
					if (tmpConn.isFree()) {
						tmpConn.setInUse(true);
						tmpFreeConn = tmpConn;
						indexOfLastConn = i;
						requestsCount++;
						maxConnCurrent = Math
								.max(maxConnCurrent, requestsCount);
						break;
					}
				}
			}
		}

		// reset index-of-last-conn if it runs to end of pool
		if (getIndexOfLastConn() + 1 == CICSPool.size()) {
			setIndexOfLastConn(-1);
		}

		if (tmpFreeConn != null) {
			ETPConstance.sendMessageToMonitor("->SERVICE", "get a free CICSConnection: "
					+ tmpFreeConn.getName());
		} else {
			// maxConnections 0 means the pool grows on demand without limit. The new connection is
			// cloned from entry 0, so on an empty pool get(0) throws, the exception is reported
			// and null is returned.
			if (maxConnections == 0 || CICSPool.size() < maxConnections) {
				try {
					synchronized (lock) {
						// 没有可用的CICS连接，从pool中拷贝一个
						CICSConnection CICSConnectionTemp = ((CICSConnection) CICSPool
								.get(0)).clone();
						
						// 连接设为占用
						CICSConnectionTemp.setName(CICSConnectionTemp.getName()
								+ size);
						CICSConnectionTemp.setInUse(true);

						// 将该连接放到pool池中
						addCICSConnection(CICSConnectionTemp);
						requestsCount++;
						size++;
						maxConnCurrent = Math
								.max(maxConnCurrent, requestsCount);
						tmpFreeConn = CICSConnectionTemp;
					}
				} catch (Exception e) {
					ETPConstance.sendMessageToMonitor("->SERVICE", e,
							ETPConfigs.getETPConfigs().getTID());
				}
			} else if (recur && connTimeOut > 0) {
				// pool已满，等待connTimeOut后再重新查找一次
				try {
					Thread.sleep(connTimeOut);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return null;
				}
				return getPoolService(false);
			}
		}
		// Null when nothing is free and the pool cannot grow, or cloning failed.
		return tmpFreeConn;
	}

	public void close() throws ETPException {
		// do nothing
	}

	public String getChildElementStr() {
		StringBuffer result = new StringBuffer("");
		if (getCICSPool() != null && getCICSPool().size() > 0) {
			for (int i = 0; i < getCICSPool().size(); i++) {
				result.append(((CICSConnection) getCICSPool().get(i))
						.toString());
			}
		}
		return result.toString();
	}

	/**
	 * 将该对象以XML字符串形式输出，对象中的一些变量不参与输出
	 * @return 对应该对象中参与输出的变量名和值组成的字符串，可直接输出到XML文件中
	 */
	public String toString() {
		StringBuffer result = new StringBuffer("");
		for (int i = 0; i < tabCount; i++) {
			result.append("\t");
		}
		result.append("<" + getTagName());
		if (getName() != null && !"".equals(getName())) {
			result.append(" id" + "=\"" + getName() + "\"");
		}
		result.append(" ");
		result.append("size" + "=\"" + getSize() + "\"");
		result.append(" ");
		result.append("maxConnections" + "=\"" + getMaxConnections() + "\"");
		result.append(" ");
		result.append("connTimeOut" + "=\"" + getConnTimeOut() + "\"");
		result.append(" ");
		result.append("spare" + "=\"" + getSpare() + "\"");
		result.append(" ");
		result.append("cleanupTime" + "=\"" + getCleanupTime() + "\"");

		String tmpExtenedStr = getExtenedAttributeStr();
		if (tmpExtenedStr != null && !"".equals(tmpExtenedStr)) {
			result.append(tmpExtenedStr);
		}
		// Raised so child elements are indented one level deeper, then restored for the closing
		// tag.
		tabCount++;
		String tmpStr = getChildElementStr();
		tabCount--;
		if (tmpStr != null && !"".equals(tmpStr)) {
			result.append(">\n");
			result.append(tmpStr);
			for (int i = 0; i < tabCount; i++) {
				result.append("\t");
			}
			result.append("</" + getTagName() + ">\n");
		} else
			result.append("/>\n");
		return result.toString();
	}

	/**
	 * Service中要扩展的属性，暂时返回null
	 * @return null
	 */
	public String getExtenedAttributeStr() {
		return null;
	}

	/**
	 * 清理线程，定期按最近的最大并发连接数及spare比率调整pool的大小
	 */
	public void run() {
		try {
			// cleanupTime is in seconds; the first resize happens only after one full period.
			Thread.sleep(cleanupTime * 1000);
			while (isThreadisAlive()) {
				// 多预留几个备用的
				long newSize = Math.round(maxConnCurrent
						* (1.0 + (0.01 * spare)));

				// 缩容或扩容
				resizeCICSPool(newSize);

				synchronized (lock) {
					// The peak restarts from the current in-use count, so each period measures its
					// own peak.
					maxConnCurrent = requestsCount;
				}
				Thread.sleep(cleanupTime * 1000);
			}
			cleanerThread = null;
		} catch (Exception e) {
			Trace.trace("->SERVICE", "H", "E",
					ETPConfigs.getETPConfigs().getTID(), e);
		}
	}

	/**
	 * 调整CICS IF连接个数
	 * @param newSize 预期CICS IF连接个数
	 */
	private void resizeCICSPool(long newSize) {

		if (newSize > CICSPool.size()) {
			// need to add new connection.
			try {
				synchronized (lock) {
					// Growth is capped by maxConnections; cloned connections enter the pool free.
					if (maxConnections > 0) {
						newSize = Math.min(newSize, maxConnections);
					}
					while (CICSPool.size() < newSize) {
						// 在pool中实际连接数小于预期连接数时，为其添加新的连接
						CICSConnection CICSConnectionTemp = ((CICSConnection) CICSPool.get(0)).clone();
						
						// 添加新连接，其状态为空闲
						CICSConnectionTemp.setName(CICSConnectionTemp.getName()
								+ size);
						CICSConnectionTemp.setInUse(false);
						addCICSConnection(CICSConnectionTemp);
						size++;
					}
				}
			} catch (Exception e) {
				ETPConstance.sendMessageToMonitor("->SERVICE", e, ETPConfigs.getETPConfigs().getTID());
			}
		} else {
			// need to remove connection.
			// remove free connections from the end of the pool.
			CICSConnection tmpConn;
			// Only free connections are removed, scanning from the end, and the pool never drops
			// below max(newSize, initSize), e.g. newSize 3 and initSize 5 keep 5.
			for (int i = CICSPool.size() - 1; i >= 0
					&& CICSPool.size() > Math.max(newSize, initSize); i--) {
				tmpConn = (CICSConnection) CICSPool.get(i);
				if (tmpConn.isFree()) {
					synchronized (lock) {
						removeCICSConn(tmpConn);
					}
				}
			}
		}
	}

	/**
	 * 在CICSConnection空闲或离线时，将其从pool中移除并终止
	 * @param conn CICSConnection实例
	 */
	public void removeCICSConn(CICSConnection conn) {
		synchronized (lock) {
			// Connections in use are left in the pool and not terminated.
			if (conn.isFree() || conn.isOffline()) {
				int index = getIndexOfConnWithName(conn.getName());
				if (index != -1) {
					// Found by name but removed by object; terminate is called even when the
					// connection was not in the pool.
					CICSPool.remove(conn);
					maxConnCurrent--;
				}
				conn.terminate();
			}
		}
	}

	/**
	 * 释放CICSConnection， <br>
	 * 解析结束后，调用此方法将CICSConnection的状态设为空闲
	 * @param conn CICSConnection实例
	 */
	public void releasePoolService(CICSConnection conn) {
		synchronized (lock) {
			conn.setInUse(false);
			// Each release must pair with one successful getPoolService, or requestsCount no
			// longer matches the connections in use.
			requestsCount--;
		}
	}

	/**
	 * 从CICSPool中移除所有的CICSConnection实例
	 */
	public void removeAll() {
		synchronized (lock) {
			CICSConnection conn;
			// 从末尾开始移除，避免移除时跳过元素
			for (int i = CICSPool.size() - 1; i >= 0; i--) {
				conn = (CICSConnection) CICSPool.get(i);
				removeCICSConn(conn);
			}

		}
	}

	/**
	 * 将CICSPool中的所有的CICSConnection释放
	 */
	public void freeAll() {
		CICSConnection conn;
		for (int i = 0; i < CICSPool.size(); i++) {
			conn = (CICSConnection) CICSPool.get(i);
			if (!conn.isFree()) {
				requestsCount--;
			}
			conn.setInUse(false);
		}

	}

	/**
	 * 将CICSPool中所有的CICSConnection关闭
	 */
	public void closeAll() {
		synchronized (lock) {
			for (int i = 0; i < CICSPool.size(); i++) {
				try {
					CICSConnection conn = (CICSConnection) CICSPool.get(i);
					// Closing leaves the connection in the pool and its use unchanged, so the
					// counters stay as they are; releasePoolService counts the release.
					conn.CICSClose();
				} catch (Exception e) {
					ETPConstance.sendMessageToMonitor("->SERVICE", e, ETPConfigs.getETPConfigs().getTID());
				}
			}

		}
	}

	/**
	 * 判断CICSPool中所有CICSConnection是否均离线
	 * @return 所有CICSConnection均离线时返回TRUE，否则返回FALSE
	 */
	public boolean areAllConnOffline() {
		int i = 0;
		boolean offline = true;
		// An empty pool counts as all offline and returns true.
		while (i < CICSPool.size() && offline) {
			offline = CICSPool.get(i).isOffline();
			i += 1;
		}
		return offline;
	}

	/**
	 * 停止该CICSResource资源，将其中所有的CICSConnection移除
	 */
	public void terminate() {
		// The cleaner sees this flag only after its current sleep ends.
		setThreadisAlive(false);
		synchronized (lock) {
			// freeAll runs first so every connection passes the free check in removeCICSConn and
			// all of them are removed and terminated.
			freeAll();
			removeAll();
		}
	}

	/**
	 * 从CICSPool中查找名称为name的CICSConnection
	 * @param name CICSConnection名称
	 * @return 名称为{name}的CICSConnection对象
	 */
	public CICSConnection getCICSConnWithName(String name) {
		CICSConnection conn = null;
		// With duplicate names the last match is returned, while getIndexOfConnWithName returns
		// the first.
		for (int i = 0; i < CICSPool.size(); i++) {
			String tmpName = ((CICSConnection) CICSPool.get(i)).getName();
			if (tmpName.equals(name)) {
				conn = (CICSConnection) CICSPool.get(i);
			}
		}
		return conn;
	}

	/**
	 * 获取CICSPoo中名称为name的CICSConnection的索引
	 * @param name CICSConnection名称
	 * @return 名称为{name}的CICSConnection的索引
	 */
	private int getIndexOfConnWithName(String name) {
		int index = -1;
		for (int i = 0; i < CICSPool.size(); i++) {
			String tmpName = ((CICSConnection) CICSPool.get(i)).getName();
			if (tmpName.equals(name)) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * 获取此种CICS IF连接在CICSPool中最大的连接数
	 * @return CICSPool中此种连接允许的最大连接个数
	 */
	public int getMaxConnections() {
		return maxConnections;
	}

	/**
	 * 设置此种CICS IF连接在CICSPool中最大的连接数
	 * @param maxConnections CICSPool中此种连接允许的最大连接个数
	 */
	public void setMaxConnections(int maxConnections) {
		this.maxConnections = maxConnections;
	}

	/**
	 * 获取连接超时时间
	 * @return 连接获取超时时间
	 */
	public long getConnTimeOut() {
		return connTimeOut;
	}

	/**
	 * 设置连接超时时间
	 * @param connTimeOut 连接超时时间
	 */
	public void setConnTimeOut(long connTimeOut) {
		this.connTimeOut = connTimeOut;
	}

	/**
	 * 获取预设的CICSConnection连接列表
	 * @return CICSConnection连接列表
	 */
	public ArrayList<CICSConnection> getCICSPool() {
		return CICSPool;
	}

	/**
	 * 设置预设的CICSConnection连接列表
	 * @param pool CICSConnection连接列表
	 */
	public void setCICSPool(ArrayList<CICSConnection> pool) {
		this.CICSPool = pool;
	}

	/**
	 * 获取CICS IF连接池清理时间
	 * @return 清理时间 
	 */
	public int getCleanupTime() {
		return cleanupTime;
	}

	/**
	 * 设置CICS IF连接池清理时间
	 * @param cleanupTime 清理时间
	 */
	public void setCleanupTime(int cleanupTime) {
		this.cleanupTime = cleanupTime;
	}

	/**
	 * 获取CICSPool中多余连接的百分比
	 * @return 多余连接百分比
	 */
	public int getSpare() {
		return spare;
	}

	/**
	 * 设置CICSPool中多余连接的百分比
	 * @param spare 多余连接百分比
	 */
	public void setSpare(int spare) {
		this.spare = spare;
	}

	/**
	 * 获取CICSPool大小
	 * @return CICSPool大小
	 */
	public int getSize() {
		return size;
	}

	/**
	 * 设置CICSPool大小
	 * @param size CICSPool大小
	 */
	public void setSize(int size) {
		this.size = size;
	}

	/**
	 * 获取CICSPool控制变量
	 * @return lock
	 */
	public byte[] getLock() {
		return lock;
	}

	/**
	 * 设置CICSPool控制变量
	 * @param lock CICSPool控制变量
	 */
	public void setLock(byte[] lock) {
		this.lock = lock;
	}

	/**
	 * 获取正在处理的报文请求个数
	 * @return requestsCount
	 */
	public int getRequestsCount() {
		return requestsCount;
	}

	/**
	 * 设置正在处理的报文请求个数
	 * @param requestsCount 正在处理的报文请求个数
	 */
	public void setRequestsCount(int requestsCount) {
		this.requestsCount = requestsCount;
	}

	/**
	 * 获取CICSPool中前一次查找到的有效连接的位置
	 * @return 有效连接的位置
	 */
	public int getIndexOfLastConn() {
		return indexOfLastConn;
	}

	/**
	 * 设置CICSPool中前一次查找到的有效连接的位置
	 * @param indexOfLastConn 有效连接的位置
	 */
	public void setIndexOfLastConn(int indexOfLastConn) {
		this.indexOfLastConn = indexOfLastConn;
	}

	/**
	 * 获取cleaner线程
	 * @return cleaner线程 
	 */
	public Thread getCleanerThread() {
		return cleanerThread;
	}

	/**
	 * 设置cleaner线程
	 * @param cleanerThread cleaner线程
	 */
	public void setCleanerThread(Thread cleanerThread) {
		this.cleanerThread = cleanerThread;
	}

	/**
	 * 返回清理线程是否存在标志
	 * @return true/false
	 */
	public boolean isThreadisAlive() {
		return threadisAlive;
	}

	/**
	 * 设置清理线程是否存在标志
	 * @param threadisAlive 清理线程是否存在标志
	 */
	public void setThreadisAlive(boolean threadisAlive) {
		this.threadisAlive = threadisAlive;
	}

	/**
	 * 返回最初CICSPool的大小
	 * @return CICSPool初始大小
	 */
	public int getInitSize() {
		return initSize;
	}

	/**
	 * 设置CICSPool初始大小
	 * @param initSize CICSPool初始大小
	 */
	public void setInitSize(int initSize) {
		this.initSize = initSize;
	}

	/**
	 * 返回连接池中处理的请求总个数
	 * @return 请求总个数
	 */
	public int getMaxConnCurrent() {
		return maxConnCurrent;
	}

	/**
	 * 连接池中处理的请求总个数
	 * @param maxConnCurrent 请求总个数
	 */
	public void setMaxConnCurrent(int maxConnCurrent) {
		this.maxConnCurrent = maxConnCurrent;
	}

}
