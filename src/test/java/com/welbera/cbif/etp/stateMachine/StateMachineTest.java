/*
 * Drives greetSM one event at a time through send, which reuses the context StateMachineManager
 * keeps per session or starts a new one. A kept context disappears either when a final state is
 * reached or after expireAndSweep back-dates it and runs the session sweep. Configuration is
 * shared by the whole JVM, so the test that loads an edited copy reloads the shipped one in
 * finally.
 */
package com.welbera.cbif.etp.stateMachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;


import java.io.File;

import org.junit.Test;

import com.welbera.cbif.etp.base.Context;
import com.welbera.cbif.etp.base.ETPConfigs;
import com.welbera.cbif.etp.base.ETPObjectFactory;
import com.welbera.cbif.etp.session.CBISessData;
import com.welbera.cbif.etp.session.CBISessMgr;
import com.welbera.cbif.test.ShippedConfigTest;

/**
 * greetSM on the shipped configuration, kept per session by StateMachineManager between runs and
 * dropped by the session sweep (what CBISessCheckThread runs) once timed out.
 */
public class StateMachineTest extends ShippedConfigTest {

	/** One event: resumes the context kept for the session, else a new one. */
	static Context send(String sessionId, String state, String event, String name) throws Exception {
		StateMachine sm = ETPObjectFactory.getETPObjectFactory().getStateMachine("greetSM");
		// A kept context wins: the state argument is then ignored, so a later call resumes
		// wherever the earlier one left off.
		Context ctx = StateMachineManager.getInstance().getStateMachineContext(sessionId, "greetSM");
		if (ctx == null) {
			ctx = sm.getContext();
			ctx.addValueAt("nextTransitionName", null);
			ctx.addValueAt("stateName", state);
		}
		ctx.setSessionId(sessionId);
		ctx.setValueAt("nextTransitionName", event);
		if (name != null)
			ctx.setValueAt("name", name);
		sm.execute(ctx);
		return ctx;
	}

	static void expireAndSweep(String sessionId) throws Exception {
		// A time stamp of 0 makes the kept entry look long timed out, so the sweep below drops it
		// without waiting.
		StateMachineManager.getInstance().loadStateMachineInfo(sessionId, "greetSM").setTimeStamp(0);
		CBISessMgr.getInstance().checkSession();
		assertNull(StateMachineManager.getInstance().loadStateMachineInfo(sessionId, "greetSM"));
	}

	@Test
	public void machineIsKeptPerSessionUntilItTimesOut() throws Exception {
		String sid = "SMTESTSESSION";
		Context sessCtx = ETPObjectFactory.getETPObjectFactory().getContext("sessionCtx");
		// A live CBISessMgr session for sid; the other tests run without one.
		CBISessMgr.getInstance().createSession(new CBISessData(sid, "", System.currentTimeMillis(), "", sessCtx, null));
		assertEquals("Hello Ann", send(sid, null, "greet", "Ann").getValueAt("greeting"));
		Context ctx = send(sid, null, "greet", "Ben"); // resumes at state again
		assertEquals("Hello Ben", ctx.getValueAt("greeting"));
		assertEquals("again", ctx.getValueAt("stateName"));
		try {
			send("SMOTHERSESSION", "initial", "cancel", null); // initial.cancel has no target state
			fail();
		} catch (StateMachineException e) {
			assertEquals("StateMachine003", e.getCode());
		}
		expireAndSweep(sid);
	}

	/** A final state with actions ends the run at once; the machine is no longer kept. */
	@Test(timeout = 10000)
	public void finalStateWithActionsEnds() throws Exception {
		// Edits greetSM.xml in a temporary copy so the final state done carries an echoStep
		// action; the shipped files stay untouched.
		File settings = copyOfConfigs("stateMachines/greetSM.xml", "<state id=\"done\" type=\"final\"/>",
				"<state id=\"done\" type=\"final\"><actions><echoStep id=\"echoStep\"/></actions></state>");
		ETPConfigs.getETPConfigs().resetConfigs(settings.getPath());
		try {
			assertEquals("again", send("SMFINALSESSION", null, "greet", "Di").getValueAt("stateName"));
			assertEquals("done", send("SMFINALSESSION", null, "done", null).getValueAt("stateName"));
			// Gone right after the run, with no sweep needed.
			assertNull(StateMachineManager.getInstance().loadStateMachineInfo("SMFINALSESSION", "greetSM"));
		} finally {
			// Restores the shipped configuration for later tests in this JVM.
			loadShippedConfig();
		}
	}

	@Test
	public void machineWithoutSessionIsDroppedOnceTimedOut() throws Exception {
		// No CBISessMgr session exists for this id, yet the sweep below still drops the kept
		// machine.
		assertEquals("again", send("SMNOSESSION", null, "greet", "Cy").getValueAt("stateName"));
		expireAndSweep("SMNOSESSION");
	}
}
