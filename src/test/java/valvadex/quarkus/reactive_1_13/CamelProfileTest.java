/*
 * Checks CamelProfile on both sides of a Camel message. receiveCamelHeader copies the caller ids
 * from incoming headers into a consumer's TraceContext and records the headers as a MessageStep.
 * sendCamelHeader writes the attached transaction's caller headers into an outgoing map. Each test
 * gets a fresh ctx and headers map. The settings are static fields that enable() resets before
 * every test, so a test may change them freely.
 */
package valvadex.quarkus.reactive_1_13;

import static org.junit.jupiter.api.Assertions.*;
import static valvadex.agent.conf.ConfMTrace.*;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import valvadex.agent.conf.ConfTrace;
import valvadex.agent.trace.TraceContext;
import valvadex.agent.trace.TraceContextManager;
import valvadex.lang.step.MessageStep;
import valvadex.util.KeyGen;

class CamelProfileTest {
	TraceContext ctx = new TraceContext();
	Map<String, Object> headers = new HashMap<>();

	@BeforeEach
	void enable() {
		WeaveConf.config();
		WeaveConf.trace_camel_header_enabled = true;
		mtrace_enabled = mtid_mtrace_enabled = stat_mtrace_enabled = _custom_trace_header_enabled = true;
		mtrace_alltx_enabled = false;
		mtrace_rate = 10;
		TraceContextManager.attach(null);
	}

	@Test
	void receiveRecordsHeadersAndTakesOverTheCaller() {
		// ConfTrace's ignore set is static and nothing here removes the key, so Authorization
		// stays masked in later tests too; its value should appear as #.
		ConfTrace.trace_http_header_ignore_keys.add("Authorization");
		headers.putAll(Map.of(_trace_mtrace_poid_key, "P1", _trace_mtrace_caller_key, "42,1,2", _trace_mtrace_spec_key1,
				"/orders", custom_trace_header_key, "C9", "Authorization", "secret", "Body", "x".repeat(1100)));
		CamelProfile.receiveCamelHeader(ctx, headers);
		// The caller value "42,1,2" gives mtid 42, its first comma-separated field.
		assertEquals("P1 42 /orders C9", ctx.caller_poid + " " + ctx.mtid + " " + ctx.spec_url1 + " " + ctx.custom_trace_id);
		String desc = ((MessageStep) ctx.profile.get(0)).desc;
		assertTrue(desc.contains("Authorization=#\n"));
		// The 1100-character Body value is expected cut to its first 1023 characters, with each
		// header on its own key=value line.
		assertTrue(desc.contains("Body=" + "x".repeat(1023) + "\n"));
	}

	@Test
	void receiveRules() {
		CamelProfile.receiveCamelHeader(null, headers);
		WeaveConf.trace_camel_header_enabled = mtrace_enabled = false;
		CamelProfile.receiveCamelHeader(ctx, Map.of(_trace_mtrace_poid_key, "P1"));
		assertTrue(ctx.profile.isEmpty());
		assertNull(ctx.caller_poid);
		mtrace_enabled = true;
		WeaveConf.trace_consumer_mtid_limit = 1;
		headers.put(_trace_mtrace_poid_key, "P1");
		headers.put(_trace_mtrace_caller_key, KeyGen.next() + ",1,2");
		long[] mtids = new long[3];
		for (int i = 0; i < 3; i++) {
			TraceContext consumer = new TraceContext();
			CamelProfile.receiveCamelHeader(consumer, headers);
			mtids[i] = consumer.mtid;
		}
		// With a limit of 1, the first two consumers are expected to take the same nonzero mtid
		// and the third to get 0.
		assertTrue(mtids[0] != 0 && mtids[1] == mtids[0]);
		assertEquals(0, mtids[2]);
		mtrace_alltx_enabled = true;
		mtrace_rate = 0;
		assertEquals(0, CamelProfile.createId());
		mtrace_rate = 1;
		assertNotEquals(0, CamelProfile.createId());
	}

	@Test
	void sendWritesTheCallerHeaders() {
		ctx.uri = "/orders";
		ctx.mtid = 5;
		TraceContextManager.attach(ctx);
		long stepId = CamelProfile.sendCamelHeader(headers);
		assertNotEquals(0, stepId);
		assertEquals(Map.of(_trace_mtrace_poid_key, TraceContext.transferPOID(), _trace_mtrace_spec_key1, "/orders",
				_trace_mtrace_caller_key, ctx.transferMTID_CALLERTX(stepId)), headers);
	}

	@Test
	void sendRules() {
		assertEquals(0, CamelProfile.sendCamelHeader(headers));
		TraceContextManager.attach(ctx);
		ctx.mtid = 5;
		// Map.of() rejects puts, yet this call must still give 0 rather than an exception.
		assertEquals(0, CamelProfile.sendCamelHeader(Map.of()));
		mtrace_enabled = false;
		assertEquals(0, CamelProfile.sendCamelHeader(headers));
		assertTrue(headers.isEmpty());
	}
}
