package com.welbera.cbif.etp.base.international;

import com.welbera.cbif.etp.base.ETPConfigs;
import com.welbera.cbif.etp.base.ETPObjectNotFoundException;
import com.welbera.cbif.etp.base.Trace;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Date;


/**
 * Implementation of <strong>Log</strong> that routes all logging to our
 * internal log. All levels are always enabled.
 */
public class Log {
	/**
	 * The source of this log.
	 */
	private String source = "";

	/**
	 * The thread ID of this log.
	 */
	private String TID = null;

	/**
	 * Default date/time format.
	 */
	public static final String format = "{0,date} {0,time}";

	/**
	 * Construct log source's and thread ID's.
	 *
	 * @param source The source used to create this log.
	 * @param TID    The thread ID that creates this log.
	 */
	protected Log(String source, String TID) {
		setSource(source);
		setTID(TID);
	}

	protected Log(String source) {
		this(source, null);
	}

	public void trace(String msg) {
		trace(source, "T", "M", TID, msg);
	}

	public void debug(String msg) {
		// Debug and trace share the "T" type, so their entries cannot be told apart.
		trace(source, "T", "M", TID, msg);
	}

	public void info(String msg) {
		trace(source, "I", "M", TID, msg);
	}

	public void warn(String msg) {
		trace(source, "W", "M", TID, msg);
	}

	public void error(String msg) {
		trace(source, "E", "M", TID, msg);
	}

	public void debug(String msg, Throwable ex) {
		trace(source, "T", "M", TID, msg, ex);
	}

	public void info(String msg, Throwable ex) {
		trace(source, "I", "M", TID, msg, ex);
	}

	public void warn(String msg, Throwable ex) {
		trace(source, "W", "M", TID, msg, ex);
	}

	public void error(String msg, Throwable ex) {
		trace(source, "E", "M", TID, msg, ex);
	}

	private void trace(String source, String type, String level, String TID,
			String msg, Throwable ex) {
		traceToControl(source, type, level, TID, msg, ex);
	}

	private void trace(String source, String type, String level, String TID,
			String msg) {
		trace(source, type, level, TID, msg, null);
	}

	/**
	 * Access the source associated with this log.
	 *
	 * @return The source.
	 */
	public String getSource() {
		return source;
	}

	/**
	 * Access the thread ID associated with this log.
	 *
	 * @return The thread ID.
	 */
	public String getTID() {
		return TID;
	}

	/**
	 * Modify the source associated with this log.
	 *
	 * @param source The new source.
	 */
	public void setSource(String source) {
		this.source = source;
	}

	/**
	 * Modify the thread ID associated with this log.
	 *
	 * @param TID The new thread ID.
	 */
	public void setTID(String TID) {
		this.TID = TID;
	}

	/**
	 * Format and route to our internal trace.
	 */
	private void traceToControl(String source, String type, String level, String TID,
			String msg, Throwable ex) {

		String lineSeparator = System.getProperty("line.separator");

		StringBuffer sb = new StringBuffer();

		// Every entry is stamped with the current time and formatted with the default "{0,date}
		// {0,time}" pattern in the default locale.
		Date date = Calendar.getInstance().getTime();

		Object[] ar = new Object[]{date};

		StringBuffer string_date = new StringBuffer();

		MessageFormat fmt_date = new MessageFormat(format);
		fmt_date.format(ar, string_date, null);

		sb.append(string_date.toString());
		sb.append(" ");

		if (source != null)
			sb.append(source);

		// With no thread ID given, the "TID" setting is used if it is a String; a missing setting
		// gives an empty ID. Only the local parameter changes, never the TID field.
		if (TID == null || TID.length() == 0) {
			try {
				Object tid = ETPConfigs.getETPConfigs().getSettings().getValueAt("TID");

				if (String.class.isInstance(tid)) {
					TID = (String) tid;
				}
			} catch (ETPObjectNotFoundException e) {
				TID = "";
			}
		}

		if (TID != null && TID.length() > 0) {
			sb.append(" ");
			sb.append(TID);
			sb.append(" ");
		}

		sb.append(msg);
		sb.append(lineSeparator);

		// Carry throwable info.
		if (ex != null) {
			// Any failure while rendering the stack trace is ignored, so the message itself is
			// still traced.
			try {
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);

				ex.printStackTrace(pw);

				pw.close();

				sb.append(sw.toString());
			} catch (Exception e) {
				// Don't do anything here.
			}
		}
		// Every entry goes out under "CBIF". Callers pass the severity letter (T, I, W, E) as type
		// and always "M" as level.
		Trace.trace(true, "CBIF", level, type, "", sb.toString());
	}

	/**
	 * Every level reports enabled, so callers' guards never skip a message.
	 */
	public boolean isDebugEnabled() {
		return true;
	}

	public boolean isInfoEnabled() {
		return true;
	}

	public boolean isWarnEnabled() {
		return true;
	}

	public boolean isTraceEnabled() {
		return true;
	}

	public boolean isErrorEnabled() {
		return true;
	}
}
