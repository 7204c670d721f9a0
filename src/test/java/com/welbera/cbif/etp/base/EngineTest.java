/*
 * Runs the engine on the shipped configuration that ShippedConfigTest loads, through one static
 * ETPObjectFactory. run gets a flow, sets "name" in its context, executes it and returns the
 * context, so the tests can check fields such as greeting, CBI_STATE_NODE, audit and
 * lastTransStepResult. Two tests swap in an edited copy of one config file with resetConfigs and
 * call loadShippedConfig in finally, so the tests after them see the shipped config again.
 */
package com.welbera.cbif.etp.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.BeforeClass;
import org.junit.Test;

import com.welbera.cbif.etp.base.international.LogFactory;
import com.welbera.cbif.etp.base.typeData.ETPTypeDataException;
import com.welbera.cbif.test.ShippedConfigTest;

/**
 * The engine alone on the shipped configuration: engineFlow (template guardTemplate, type Name,
 * transitions, dispatch), subEngineFlow, refEngineFlow, the messages and the log.
 */
public class EngineTest extends ShippedConfigTest {

	static ETPObjectFactory factory;

	@BeforeClass
	public static void load() throws Exception {
		factory = ETPObjectFactory.getETPObjectFactory();
	}

	/**
	 * Any exception from executing the flow propagates; the tests check a failing step through
	 * context fields instead.
	 */
	static Context run(String flowName, String name) throws Exception {
		TransactionFlow flow = factory.getTransactionFlow(flowName);
		Context ctx = flow.getContext();
		ctx.setValueAt("name", name);
		flow.execute(ctx);
		return ctx;
	}

	@Test
	public void flowRunsItsStepsThroughTransitions() throws Exception {
		for (String name : new String[] { "Alice", "Bob" }) {
			TransactionFlow flow = factory.getTransactionFlow("engineFlow");
			Context ctx = flow.getContext();
			// reqFmt reads "Alice|" into name, and respFmt writes the upper-cased greeting, for
			// example "HELLO ALICE|". CBI_STATE_NODE holds the last step and its result as
			// "echoStep.0".
			flow.getFormatElement("reqFmt").unformat(name + "|", ctx);
			flow.execute(ctx);
			assertEquals("HELLO " + name.toUpperCase() + "|", flow.getFormatElement("respFmt").format(ctx));
			assertEquals("echoStep.0", ctx.getValueAt("CBI_STATE_NODE"));
		}
		// 11 characters: Name allows 1 to 8, so echoStep answers -100 and its transition ends the flow
		Context ctx = run("engineFlow", "Bartholomew");
		assertEquals("echoStep.-100", ctx.getValueAt("CBI_STATE_NODE"));
		// The failing step leaves no greeting in the context.
		assertNull(ctx.getValueAt("greeting"));
		// An empty name fails validation, and validate returns the messages instead of throwing.
		ctx.setValueAt("name", "");
		assertArrayEquals(new String[] { "name is required" }, factory.getTransactionFlow("engineFlow").validate(ctx));
		// An unknown flow name gives null rather than an exception.
		assertNull(factory.getTransactionFlow("noSuchFlow"));
	}

	@Test
	public void subFlowAnswersItsLastResultAndRefTransFlowBorrowsTheSteps() throws Exception {
		// The sub-flow records its last step's result as a string: "0" for "Sue", and "-100" for
		// the 11-character "Bartholomew".
		Context ctx = run("subEngineFlow", "Sue");
		assertEquals("HELLO SUE", ctx.getValueAt("greeting"));
		assertEquals("0", ctx.getValueAt("lastTransStepResult"));
		assertEquals("-100", run("subEngineFlow", "Bartholomew").getValueAt("lastTransStepResult"));
		// refEngineFlow runs engineFlow's steps, so "Rob" gives the same upper-cased greeting.
		assertEquals("HELLO ROB", run("refEngineFlow", "Rob").getValueAt("greeting"));
	}

	@Test
	public void templateAdvicesRunAroundTheSteps() throws Exception {
		// audit is set by the template's advice to the last step it saw: shoutStep.0 on success,
		// echoStep.-100 on a failed check.
		assertEquals("shoutStep.0", run("engineFlow", "Alice").getValueAt("audit"));
		assertEquals("echoStep.-100", run("engineFlow", "Bartholomew").getValueAt("audit"));
		// For "Mallory" the advice stops at guardStep, so no step writes CBI_STATE_NODE.
		Context denied = run("engineFlow", "Mallory");
		assertEquals("guardStep.0", denied.getValueAt("audit"));
		assertFalse(denied.containElement("CBI_STATE_NODE"));
	}

	@Test
	public void typedFieldIsValidatedWhenSet() throws Exception {
		Context ctx = factory.getTransactionFlow("engineFlow").getContext();
		// "AB" and "ABCD" are within 2 to 4 characters; the rejected 7-character value leaves
		// "ABCD" in place.
		ctx.setValueAt("initials", "AB");
		ctx.setValueAt("initials", "ABCD");
		try {
			ctx.setValueAt("initials", "ABCDEFG"); // Name.initials: 2 to 4 characters
			fail();
		} catch (ETPTypeDataException e) {
		}
		assertEquals("ABCD", ctx.getValueAt("initials"));
	}

	@Test
	public void flowOwnContextWinsOverCachedGenericOne() throws Exception {
		// The edit puts an engineCtx made only of msgEchoData ahead of msgEchoCtx, so the factory
		// has a generic engineCtx without initials while engineFlow's own context still has them.
		File settings = copyOfConfigs("contexts.xml", "<context id=\"msgEchoCtx\">",
				"<context id=\"engineCtx\"><refKColl refId=\"msgEchoData\"/></context><context id=\"msgEchoCtx\">");
		ETPConfigs.getETPConfigs().resetConfigs(settings.getPath());
		try {
			assertFalse(factory.getContext("engineCtx").containElement("initials"));
			assertTrue(factory.getTransactionFlow("engineFlow").getContext().containElement("initials"));
		} finally {
			loadShippedConfig();
		}
	}

	@Test
	public void templateCloneKeepsFormatsAndValidator() throws Exception {
		// The edit gives guardTemplate a validator and a format reference. The freshly parsed
		// template must print the same as the factory's copy, so that copy keeps both.
		File settings = copyOfConfigs("flows/guardTemplate.xml", "<TransTemplate id=\"guardTemplate\">",
				"<TransTemplate id=\"guardTemplate\" validator=\"demo.NameValidator\"><refFormat refId=\"tcpInFmt\"/>");
		ETPConfigs.getETPConfigs().resetConfigs(settings.getPath());
		try {
			Object template = factory.getTransFlowXmlParser().readETPObject("guardTemplate");
			assertEquals(template.toString(), factory.getTransTemplate("guardTemplate").toString());
		} finally {
			loadShippedConfig();
		}
	}

	@Test
	public void typeMismatchWithoutContextIsATypeDataError() throws Exception {
		try {
			// An Integer with a null context must fail as ETPTypeDataException, not as some other
			// runtime error.
			factory.getTypeDescriptor("Name").getTypeDataDefinition("initials").validate(42, null, false, null);
			fail();
		} catch (ETPTypeDataException e) {
		}
	}

	@Test
	public void messagesAndLog() throws Exception {
		// The failed name check leaves a TransactionFailException in transException, carrying the
		// display message from the resources.
		Object failure = run("engineFlow", "Bartholomew").getValueAt("transException");
		assertEquals("姓名须为1至8个字符", ((TransactionFailException) failure).getDisplayMessage());
		assertEquals("CBIF示例应用", ETPConstance.getResourceBoundForAppSystem().getMessage("app.title"));
		assertEquals("错误编码：", ETPConstance.getResourceBoundForETP().getMessage("ERRORCODE"));
		assertEquals("标签库", ETPConfigs.getETPConfigs().getPropertyMessage("transCode", "taglibFlow"));
		// An unknown error code gives null rather than throwing.
		assertNull(ETPConstance.getResourceBoundErrorCode().getMessage("noSuchCode"));
		final StringBuffer traced = new StringBuffer();
		Handler handler = new Handler() {
			public void publish(LogRecord record) {
				traced.append(record.getMessage());
			}
			public void flush() {
			}
			public void close() {
			}
		};
		// The handler is attached to "CBIF" only while warn runs; the assertion shows the
		// LogFactory log writes through that logger.
		Logger.getLogger("CBIF").addHandler(handler);
		LogFactory.getLog(EngineTest.class).warn("engine warning");
		Logger.getLogger("CBIF").removeHandler(handler);
		assertTrue(traced.toString(), traced.indexOf("engine warning") >= 0);
	}
}
