/*
 * Forwards session-created and session-destroyed events to one listener whose class is named by
 * the "sessListenerClass" session setting and instantiated once during class initialisation. If
 * that lookup or instantiation fails, the listener stays null and events are dropped.
 */
package com.welbera.cbif.etp.session;

import com.welbera.cbif.etp.base.ETPConfigs;

/**
 * Session监听的实现类，将事件转发给配置的监听器。
 */
public final class CBISessListenerImpl implements CBISessListener {
	private static CBISessListener listener = null;

	static {
		if (listener == null) {
			try {
				String listerName = (String) ETPConfigs.getETPConfigs().getSessionConfigs()
						.getValueAt("sessListenerClass");
				// Needs a public no-argument constructor; a missing key, an unknown class or a
				// failed cast is swallowed.
				listener = (CBISessListener) Class.forName(listerName).newInstance();
			} catch (Exception e) {
			}
		}
	}

	public void sessionCreated(CBISessEvent event) {
		// Forwarding to an instance of this class would call back into this same method without
		// end, so such a listener is skipped.
		if ((listener != null) && (!CBISessListenerImpl.class.isInstance(listener))) {
			listener.sessionCreated(event);
		}
	}

	public void sessionDestroyed(CBISessEvent event) {
		if ((listener != null) && (!CBISessListenerImpl.class.isInstance(listener))) {
			listener.sessionDestroyed(event);
		}
	}
}
