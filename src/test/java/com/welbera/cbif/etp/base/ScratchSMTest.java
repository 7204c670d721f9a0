package com.welbera.cbif.etp.base;

import java.io.File;
import org.junit.Test;
import com.welbera.cbif.etp.stateMachine.*;
import com.welbera.cbif.etp.session.*;

public class ScratchSMTest {
	Context run(String sid, String state, String event, String name) throws Exception {
		StateMachine sm = ETPObjectFactory.getETPObjectFactory().getStateMachine("greetSM");
		Context ctx = StateMachineManager.getInstance().getStateMachineContext(sid, "greetSM");
		if (ctx == null) ctx = sm.getContext();
		ctx.setSessionId(sid);
		set(ctx, "nextTransitionName", event);
		if (state != null) set(ctx, "stateName", state);
		if (name != null) ctx.setValueAt("name", name);
		try { sm.execute(ctx); } catch (Exception e) { System.out.println("SCRATCH EXC " + e.getClass().getName() + ((ETPException) e).getCode() + e.getMessage()); }
		System.out.println("SCRATCH " + event + " -> state=" + ctx.getValueAt("stateName") + " greeting=" + ctx.getValueAt("greeting")
			+ " stored=" + StateMachineManager.getInstance().loadStateMachineInfo(sid, "greetSM"));
		return ctx;
	}
	void set(Context ctx, String k, Object v) throws Exception { if (ctx.containElement(k)) ctx.setValueAt(k, v); else ctx.addValueAt(k, v); }

	@Test
	public void run() throws Exception {
		ETPConfigs.getETPConfigs().resetConfigs(new File("src/main/webapp/WEB-INF/etpConfigs/settings.xml").getAbsolutePath());
		String sid = "NOSESSIONSID";
		run(sid, null, "greet", "Ann");
		run(sid, "again", "greet", "Ben");
		run(sid, null, "cancel", null);
		StateMachineInfo info = StateMachineManager.getInstance().loadStateMachineInfo(sid, "greetSM");
		info.setTimeStamp(0);
		CBISessMgr.getInstance().checkSession();
		System.out.println("SCRATCH after check stored=" + StateMachineManager.getInstance().loadStateMachineInfo(sid, "greetSM"));
		run(sid, "again", "done", null);
		for (Service service : ETPConfigs.getETPConfigs().getInitService().values()) service.close();
	}
}
