/*
 * Static helpers shared across the engine. Every monitor method ends in Trace.trace with force
 * false and swallows any Throwable, so a monitoring failure never propagates to the caller. The
 * request-monitor pair stores a start time as a request attribute on the first step and reports
 * elapsed milliseconds at the end. Other helpers read settings with fixed fallbacks, keep atomic
 * online and logon counters, and deep-copy serializable values.
 */
package com.welbera.cbif.etp.base;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicLong;

import javax.servlet.http.HttpServletRequest;

import com.welbera.cbif.etp.base.international.MessageResources;
import com.welbera.cbif.etp.base.international.PropertyMessageResources;
import com.welbera.cbif.monitor.MonitorMsg;

/**
 * <p>
 * ETPConstance 系统公共常量与公共方法：监控信息输出、字符集、计数器、信息资源、文件读取等。
 * 监控信息统一交给Trace输出，本类的方法不抛出异常，配置加载前也可以使用。
 * </p>
 */
public class ETPConstance {

	/** 应用服务器标识（主机IP+JVMID），由CBIFBaseStartupServlet在启动时设置 */
	public static String appServerID = "";

	/** 请求属性名：被监控的HttpServletRequest所属的servlet名称 */
	public static final String MONITOR_HTTPSERVLETREQUEST_ID = "etp_monitorHttpServletRequestId";

	/** 请求属性名：监控开始时间 */
	private static final String MONITOR_START_TIME = "etp_monitorStartTime";

	/** 在线请求数 */
	private static final AtomicLong onlineCount = new AtomicLong();
	/** 登录会话数 */
	private static final AtomicLong logonCount = new AtomicLong();

	/** 信息资源未配置时使用的空资源，getMessage总是返回null */
	private static final MessageResources EMPTY_RESOURCES = new PropertyMessageResources(null, "", true, new Properties());

	private ETPConstance() {
	}

	public static void sendMessageToMonitor(String msg) {
		sendMessageToMonitor("->ETP", msg, "");
	}

	public static void sendMessageToMonitor(Throwable e) {
		sendMessageToMonitor("->ETP", e, "");
	}

	/**
	 * A MonitorMsg supplies its own text, and any other log is rendered as "title: content"; its
	 * getMType value becomes the Trace type that selects the log level.
	 */
	public static void sendMessageToMonitor(ETPLog log) {
		if (log == null) {
			return;
		}
		try {
			String text;
			if (log instanceof MonitorMsg) {
				text = ((MonitorMsg) log).getMessage();
			} else {
				text = log.getMTitle() + ": " + log.getMContent();
			}
			Trace.trace(false, "->MONITOR", "M", log.getMType(), "", text);
		} catch (Throwable t) {
			// 监控输出不影响业务
		}
	}

	public static void sendMessageToMonitor(String source, String msg) {
		sendMessageToMonitor(source, msg, "");
	}

	public static void sendMessageToMonitor(String source, Throwable e) {
		sendMessageToMonitor(source, e, "");
	}

	public static void sendMessageToMonitor(String source, String msg, String tag) {
		try {
			// Type "I" logs at INFO; a non-empty tag is printed in brackets.
			Trace.trace(false, source, "M", "I", tag, msg);
		} catch (Throwable t) {
			// 监控输出不影响业务
		}
	}

	public static void sendMessageToMonitor(String source, Throwable e, String tid) {
		try {
			// Type "E" logs at SEVERE with the full stack trace of e.
			Trace.trace(false, source, "M", "E", tid, e);
		} catch (Throwable t) {
			// 监控输出不影响业务
		}
	}

	/**
	 * 记录被监控请求的一个处理步骤
	 */
	public static void startMonitorObject(HttpServletRequest request, String step) {
		try {
			// Only the first step sets the start time, so endMonitorObject measures from the
			// earliest startMonitorObject call on this request.
			if (request.getAttribute(MONITOR_START_TIME) == null) {
				request.setAttribute(MONITOR_START_TIME, Long.valueOf(System.currentTimeMillis()));
			}
			Object name = request.getAttribute(MONITOR_HTTPSERVLETREQUEST_ID);
			// A missing servlet-name attribute is sent as the text "null".
			sendMessageToMonitor(new MonitorMsg(MonitorMsg.TYPE_HTTPSERVLETREQUEST, String.valueOf(name), request, step, null));
		} catch (Throwable t) {
			// 监控输出不影响业务
		}
	}

	/**
	 * 结束被监控请求，报告总耗时
	 */
	public static void endMonitorObject(HttpServletRequest request, String step) {
		try {
			Object name = request.getAttribute(MONITOR_HTTPSERVLETREQUEST_ID);
			Object start = request.getAttribute(MONITOR_START_TIME);
			// Elapsed milliseconds since the first step; with no recorded start the time is null.
			String timeConsume = start == null ? null : String.valueOf(System.currentTimeMillis() - ((Long) start).longValue());
			sendMessageToMonitor(new MonitorMsg(MonitorMsg.TYPE_HTTPSERVLETREQUEST, String.valueOf(name), request, step, timeConsume));
		} catch (Throwable t) {
			// 监控输出不影响业务
		}
	}

	public static String getExceptionStackMsg(Throwable e) {
		if (e == null) {
			return "";
		}
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}

	public static String getCharSet(boolean isPage) {
		return getCharSet(null, isPage);
	}

	/**
	 * 取字符集：settings中formatCfg.charSet的配置，未配置时为UTF-8。
	 * @param netType 通道类型
	 * @param isPage true为页面输出，false为数据
	 */
	public static String getCharSet(String netType, boolean isPage) {
		// Reads formatCfg.charSet and trims it; a blank value, missing settings or any error falls
		// back to "UTF-8".
		try {
			Object charSet = ETPConfigs.getETPConfigs().getSettings().getValueAt("formatCfg.charSet");
			if (charSet != null && charSet.toString().trim().length() > 0) {
				return charSet.toString().trim();
			}
		} catch (Throwable e) {
			// 未配置时取缺省值
		}
		return "UTF-8";
	}

	/**
	 * 交易加锁：当前没有配置加锁规则，总是成功
	 */
	public static void transactionLock(String flowName) throws ETPException {
	}

	public static void transactionUnlock(String flowName) {
	}

	/**
	 * 是否对交易做重复提交和提交频率检查
	 */
	public static boolean ifPending(String flowName) {
		return true;
	}

	/**
	 * 由 zh_CN 形式的文本得到Locale，空时为系统缺省
	 */
	public static Locale getDefaultLocale(String localeStr) {
		if (localeStr == null || localeStr.trim().length() == 0) {
			return Locale.getDefault();
		}
		// Splits on an underscore or a hyphen: "zh_CN" and "zh-CN" both give language zh and
		// country CN, "en" gives a language-only Locale, and any parts after the second are
		// ignored.
		String[] parts = localeStr.trim().split("[_-]");
		if (parts.length == 1) {
			return new Locale(parts[0]);
		}
		return new Locale(parts[0], parts[1]);
	}

	/**
	 * AtomicLong keeps concurrent increments and decrements from being lost.
	 */
	public static void onlineCountPlus() {
		onlineCount.incrementAndGet();
	}

	public static void onlineCountReduce() {
		onlineCount.decrementAndGet();
	}

	public static void logonCountPlus() {
		logonCount.incrementAndGet();
	}

	public static void logonCountReduce() {
		logonCount.decrementAndGet();
	}

	/**
	 * 应用的web根路径（以"/"结尾），与ETPJspContextService.getAppFullWebPath相同
	 */
	public static String getAppFullWebPath(HttpServletRequest request) {
		// The root context path is "", which yields "/"; "/app" yields "/app/".
		String ctx = request.getContextPath();
		if (ctx.endsWith("/")) {
			return ctx;
		}
		return ctx + "/";
	}

	public static MessageResources getResourceBoundForETP() {
		return orEmpty(ETPConfigs.getETPConfigs().getEtpMessageResources());
	}

	public static MessageResources getResourceBoundForAppSystem() {
		return orEmpty(ETPConfigs.getETPConfigs().getAppMessageResources());
	}

	public static MessageResources getResourceBoundErrorCode() {
		return orEmpty(ETPConfigs.getETPConfigs().getErrorCodeMessageResource());
	}

	/**
	 * Callers always get a MessageResources object back instead of null when a resource set is not
	 * configured.
	 */
	private static MessageResources orEmpty(MessageResources resources) {
		return resources == null ? EMPTY_RESOURCES : resources;
	}

	/**
	 * 取根上下文中的服务，不存在时返回null
	 */
	public static Service getServiceInRootCtx(String name) {
		// Returns null when there is no root context or the lookup throws.
		try {
			Context root = Context.getRoot();
			return root == null ? null : root.getService(name);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 配置目录下文件的全路径
	 */
	public static String getFilePath(String fileName) {
		return ETPConfigs.getETPConfigs().getFileFullPath(fileName);
	}

	/**
	 * 读取文本文件内容，文件不存在或不可读时返回null
	 */
	public static String getASCIIFileContent(String path) {
		try {
			// Always decodes as UTF-8; a missing or unreadable file, or any other failure, gives
			// null.
			return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 复制一个值：不可变的值原样返回，可序列化的值深度复制；其中不可序列化的对象（如状态机上下文
	 * 仍持有的请求）在副本中为null
	 */
	public static Object cloneObject(Object obj) throws Exception {
		// Strings, boxed numbers, Booleans, Characters, null and non-serializable objects come
		// back as the same reference, not a copy.
		if (obj == null || obj instanceof String || obj instanceof Number || obj instanceof Boolean
				|| obj instanceof Character || !(obj instanceof Serializable)) {
			return obj;
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// With replacement enabled, each non-serializable object reached in the graph is written
		// as null, so writeObject does not fail on it.
		ObjectOutputStream out = new ObjectOutputStream(bos) {
			{
				enableReplaceObject(true);
			}

			protected Object replaceObject(Object o) {
				return o instanceof Serializable ? o : null;
			}
		};
		out.writeObject(obj);
		out.close();
		// Reading the bytes back builds an independent copy of the whole object graph.
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()));
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}
}
