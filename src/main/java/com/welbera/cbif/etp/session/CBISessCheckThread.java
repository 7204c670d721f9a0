/*
 * Drives session sweeps by calling CBISessMgr.getInstance().checkSession(), once or in a loop that
 * sleeps before each call until shutDown or an interrupt ends it.
 */
package com.welbera.cbif.etp.session;

import com.welbera.cbif.etp.base.ETPConstance;

public class CBISessCheckThread implements Runnable {

	long timeBetweenSessionCheck = -1L;

	/**
	 * Volatile so the loop sees a shutDown from another thread, though only after the current
	 * sleep and check finish.
	 */
	volatile boolean isStop = false;

	public CBISessCheckThread() {
	}

	public CBISessCheckThread(long timeBetweenSessionCheck) {
		this.timeBetweenSessionCheck = timeBetweenSessionCheck;
	}

	public void run() {
		// -1 disables checking. 0 checks once and ends. Any other value is a sleep interval in ms.
		if (this.timeBetweenSessionCheck == -1L) {
			return;
		}
		if (this.timeBetweenSessionCheck == 0L) {
			CBISessMgr.getInstance().checkSession();
		} else {
			while (!this.isStop)
				try {
					Thread.sleep(this.timeBetweenSessionCheck);
					CBISessMgr.getInstance().checkSession();
				} catch (InterruptedException e) {
					// Restores the interrupt flag and exits, so an interrupt stops the loop
					// without shutDown.
					Thread.currentThread().interrupt();
					return;
				} catch (Exception e) {
					// Other failures go to the monitor and the loop keeps running.
					ETPConstance.sendMessageToMonitor(e);
				}
		}
	}

	public synchronized void shutDown() {
		this.isStop = true;
	}
}
