package com.welbera.cbif.etp.base;

import java.io.File;
import org.junit.Test;

public class ScratchEngineTest {
	@Test
	public void run() throws Exception {
		ETPConfigs.getETPConfigs().resetConfigs(new File("src/main/webapp/WEB-INF/etpConfigs/settings.xml").getAbsolutePath());
		for (String n : new String[] { "Alice", "Bartholomew", "Mallory", "" }) {
			TransactionFlow f = ETPObjectFactory.getETPObjectFactory().getTransactionFlow("engineFlow");
			Context ctx = f.getContext();
			f.getFormatElement("reqFmt").unformat(n + "|", ctx);
			try { f.execute(ctx); } catch (Exception e) { System.out.println("EXC " + e); }
			System.out.println("SCRATCH " + n + " -> " + f.getFormatElement("respFmt").format(ctx) + " state=" + (ctx.containElement("CBI_STATE_NODE") ? ctx.getValueAt("CBI_STATE_NODE") : null)
				+ " last=" + ctx.getValueAt("lastTransStepResult") + " audit=" + ctx.getValueAt("audit")
				+ " ex=" + (ctx.containElement("transException") ? ctx.getValueAt("transException") : null));
			f.close(ctx);
		}
		TransactionFlow s = ETPObjectFactory.getETPObjectFactory().getTransactionFlow("subEngineFlow");
		Context c = s.getContext(); c.setValueAt("name", "Sue"); s.execute(c);
		System.out.println("SCRATCH sub greeting=" + c.getValueAt("greeting") + " last=" + c.getValueAt("lastTransStepName") + "." + c.getValueAt("lastTransStepResult"));
		TransactionFlow r = ETPObjectFactory.getETPObjectFactory().getTransactionFlow("refEngineFlow");
		c = r.getContext(); c.setValueAt("name", "Rob"); r.execute(c);
		System.out.println("SCRATCH ref greeting=" + c.getValueAt("greeting"));
		System.out.println("SCRATCH unknown=" + ETPObjectFactory.getETPObjectFactory().getTransactionFlow("noSuchFlow"));
		for (Service service : ETPConfigs.getETPConfigs().getInitService().values()) service.close();
	}
}
