package com.welbera.cbif.etp.base.international;

/**
 * Factory for <strong>Log</strong> objects.
 *
 */
public class LogFactory {
// ----------------------------------------------------------- Constructors

	/**
	 * Constructor for factory.
	 */
	private LogFactory() {
	}

// --------------------------------------------------------- Public Methods

	/**
	 * Create a Log reference. Accepts a class.
	 *
	 * @param obj_class The class whose name is used as the source.
	 * @return The log reference.
	 */
	public static Log getLog(Class obj_class) {
		// A null thread ID makes each call look up the "TID" setting.
		return getLog(obj_class, null);
	}

	/**
	 * Create a Log reference. Accepts a source.
	 *
	 * @param source The source of the log.
	 * @return The log reference.
	 */
	public static Log getLog(String source) {
		return getLog(source, null);
	}

	/**
	 * Create a Log reference. Accepts a class, and a
	 * thread ID.
	 *
	 * @param obj_class The class whose name is used as the source.
	 * @param TID       The thread ID.
	 * @return The log reference.
	 */
	public static Log getLog(Class obj_class, String TID) {
		// The class's fully qualified name becomes the source; a null class throws
		// NullPointerException.
		return getLog(obj_class.getName(), TID);
	}

	/**
	 * Create a Log reference. Accepts a source, and a
	 * thread ID.
	 *
	 * @param source The source of the log.
	 * @param TID    The thread ID.
	 * @return The log reference.
	 */
	public static Log getLog(String source, String TID) {
		// Each call returns a new Log, so setters on one instance never affect another.
		return new Log(source, TID);
	}
}
