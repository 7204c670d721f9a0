/*
 * Formats the component, the level, an optional transaction id and the message into one line and
 * writes it to the "CBIF" java.util.logging logger. The public enableTraces flag, which reset
 * refreshes, suppresses every call that is not forced.
 */
package com.welbera.cbif.etp.base;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p>
 * Trace 系统跟踪输出：引擎的日志、监控信息最终都写到这里。
 * 开关来自settings.xml中的traces数据集合（field enableTraces，缺省为打开）。
 * </p>
 */
public class Trace {

	/** 跟踪开关 */
	public static boolean enableTraces = true;

	private static final Logger logger = Logger.getLogger("CBIF");

	private Trace() {
	}

	/**
	 * 重新读取settings中的traces配置
	 */
	public static void reset() {
		// Tracing stays on unless enableTraces is the text "false" in any letter case; missing
		// config or an exception also leaves it on.
		boolean enable = true;
		try {
			KeyedCollection traces = ETPConfigs.getETPConfigs().getTraces();
			if (traces != null) {
				Object value = traces.getValueAt("enableTraces");
				if (value != null) {
					enable = !"false".equalsIgnoreCase(value.toString().trim());
				}
			}
		} catch (Exception e) {
			enable = true;
		}
		enableTraces = enable;
	}

	public static void trace(String msg) {
		if (enableTraces) {
			write("I", msg);
		}
	}

	public static void trace(String component, String level, String type, String tid, Object msg) {
		trace(false, component, level, type, tid, msg);
	}

	/**
	 * @param force 为true时不受开关限制
	 * @param component 组件标识
	 * @param level 级别
	 * @param type T/I/W/E
	 * @param tid 交易标识
	 * @param msg 信息文本或异常
	 */
	public static void trace(boolean force, String component, String level, String type, String tid, Object msg) {
		if (!force && !enableTraces) {
			return;
		}
		StringBuffer sb = new StringBuffer();
		sb.append("[").append(component).append("][").append(level).append("]");
		// Example: component "->ETP", level "M", an empty tid and msg "hi" give "[->ETP][M] hi".
		if (tid != null && tid.length() > 0) {
			sb.append("[").append(tid).append("]");
		}
		sb.append(" ");
		if (msg instanceof Throwable) {
			sb.append(ETPConstance.getExceptionStackMsg((Throwable) msg));
		} else {
			sb.append(msg);
		}
		write(type, sb.toString());
	}

	/**
	 * E maps to SEVERE, W to WARNING, T to FINE, and anything else to INFO; FINE lines stay hidden
	 * under the default logging configuration.
	 */
	private static void write(String type, String text) {
		Level level = Level.INFO;
		if ("E".equals(type)) {
			level = Level.SEVERE;
		} else if ("W".equals(type)) {
			level = Level.WARNING;
		} else if ("T".equals(type)) {
			level = Level.FINE;
		}
		logger.log(level, text);
	}
}
