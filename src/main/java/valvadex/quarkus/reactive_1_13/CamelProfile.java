/*
 * Carries trace links across Camel message headers. receiveCamelHeader copies incoming headers
 * into a string map and can record them as a message step. When mtrace is on, it also loads caller
 * ids from the configured keys into the context and assigns an mtid, subject to a per-mtid receive
 * limit. sendCamelHeader writes the current context's ids into outgoing headers. ignoreMtraceMap
 * is static state shared by all threads, counting receipts per mtid.
 */
package valvadex.quarkus.reactive_1_13;

import java.util.HashMap;
import java.util.Map;

import valvadex.agent.Logger;
import valvadex.agent.conf.ConfMTrace;
import valvadex.agent.conf.ConfTrace;
import valvadex.agent.data.DataTextAgent;
import valvadex.agent.trace.TraceContext;
import valvadex.agent.trace.TraceContextManager;
import valvadex.lang.step.MessageStep;
import valvadex.util.HashUtil;
import valvadex.util.KeyGen;
import valvadex.util.LongIntLinkedMap;
import valvadex.util.StringUtil;

public class CamelProfile {
	public static void receiveCamelHeader(TraceContext ctx, Map<String, Object> headers) {
		if (ctx == null) {
			return;
		}
		// With neither feature enabled, the headers are not even copied.
		if (!WeaveConf.trace_camel_header_enabled && !ConfMTrace.mtrace_enabled) {
			return;
		}

		// Null values are skipped, and every other value is stored as its toString form.
		Map<String, Object> mapHeader = new HashMap<String, Object>();
		if (headers != null) {
			for (Map.Entry<String, Object> entry : headers.entrySet()) {
				try {
					if (entry != null) {
						String key = entry.getKey();
						if (entry.getValue() != null) {
							String value = entry.getValue().toString();
							if (value.length() > 1024) {
								// Keeps 1023 characters, so a 2000-character value is stored as
								// its first 1023.
								value = value.substring(0, 1023); // MAX SIZE
							}
							mapHeader.put(key, value);
						}
					}
				} catch (Exception e) {
					// A value whose toString throws is kept under the placeholder text "null", so
					// its key still shows up.
					mapHeader.put(entry.getKey(), "null");
				}
			}
		}

		if (WeaveConf.trace_camel_header_enabled) {
			// record the headers as a message step
			int start_time = ctx.getElapsedTime();

			// The step stores only the hash of its label, and the label text is registered under
			// that same hash.
			int hash = HashUtil.hash("CAMEL-HEADERS");
			DataTextAgent.MESSAGE.add(hash, "CAMEL-HEADERS");
			MessageStep step = new MessageStep();
			step.hash = hash;
			step.start_time = start_time;

			StringBuilder vb = new StringBuilder();
			for (String key : mapHeader.keySet()) {
				vb.append(key).append("=");
				// Keys listed in trace_http_header_ignore_keys appear as key=#. Others appear as
				// key=value, one per line, in HashMap order.
				if (ConfTrace.trace_http_header_ignore_keys.hasKey(key)) {
					vb.append("#\n");
				} else {
					if (mapHeader.get(key) != null) {
						vb.append(StringUtil.limiting(mapHeader.get(key).toString(), 1024)).append("\n");
					}
				}
			}

			step.desc = vb.toString();

			ctx.profile.add(step);
		}

		if (ConfMTrace.mtrace_enabled) {

			// The caller transaction id and spec value are read only when a POID header is
			// present.
			if (mapHeader.get(ConfMTrace._trace_mtrace_poid_key) != null) {
				String poid = mapHeader.get(ConfMTrace._trace_mtrace_poid_key).toString();
				if (poid != null) {
					ctx.setCallerPOID(poid);
					if (ConfMTrace.mtid_mtrace_enabled && mapHeader.get(ConfMTrace._trace_mtrace_caller_key) != null) {
						String mstt = mapHeader.get(ConfMTrace._trace_mtrace_caller_key).toString();
						if (mstt != null) {
							ctx.setTransferMTID_CALLERTX(mstt);
						}
					}
					if (ConfMTrace.stat_mtrace_enabled) {
						if (mapHeader.get(ConfMTrace._trace_mtrace_spec_key1) != null) {
							String val = mapHeader.get(ConfMTrace._trace_mtrace_spec_key1).toString();
							if (val != null && val.length() > 0) {
								ctx.setTransferSPEC_URL1(val);
							}
						}
					}
				}
			}

			if (ConfMTrace._custom_trace_header_enabled) {
				if (mapHeader.get(ConfMTrace.custom_trace_header_key) != null) {
					String custid = mapHeader.get(ConfMTrace.custom_trace_header_key).toString();
					if (custid != null) {
						ctx.customTrace(custid);
					}
				}
			}

			// mtid
			if (!ctx.mtid_build_checked) {
				ctx.mtid = createId();
				ctx.mtid_build_checked = true;
			}
			// drop the mtid once it has been received more often than the configured limit
			int cnt = ignoreMtraceMap.get(ctx.mtid);
			if (cnt > WeaveConf.trace_consumer_mtid_limit) {
				ctx.mtid = 0;
				return;
			}
			ignoreMtraceMap.add(ctx.mtid, 1);
		}

	}

	/**
	 * Static, so the counts are shared across every context and thread. setMax caps it at 50000
	 * entries.
	 */
	static LongIntLinkedMap ignoreMtraceMap = new LongIntLinkedMap().setMax(50000);

	/**
	 * Returns 0 when mtrace_rate is zero or negative, and every new key when mtrace_alltx_enabled
	 * is set. Otherwise it samples: next/100%100 lies in -99..99, and its absolute value is
	 * compared with the rate as a percentage. For example, 123456 gives 34, which is kept at rate
	 * 50 and dropped (0) at rate 30.
	 */
	static long createId() {
		if (ConfMTrace.mtrace_rate <= 0)
			return 0;

		if (ConfMTrace.mtrace_alltx_enabled)
			return KeyGen.next();

		long next = KeyGen.next();
		if (Math.abs(next / 100 % 100) < ConfMTrace.mtrace_rate)
			return next;
		else
			return 0;
	}

	/**
	 * headers must be non-null and writable. Any failure is caught and logged. The return value is
	 * 0 unless a caller step id was generated.
	 */
	public static long sendCamelHeader(Map<String, Object> headers) {
		long stepId = 0;
		try {
			if (ConfMTrace.mtrace_enabled) {
				TraceContext ctx = TraceContextManager.getLocalContext();
				if (ctx != null) {
					headers.put(ConfMTrace._trace_mtrace_poid_key, TraceContext.transferPOID());
					if (ConfMTrace.stat_mtrace_enabled) {
						headers.put(ConfMTrace._trace_mtrace_spec_key1, ctx.transferSPEC_URL1());
					}
					// The caller header is written only for a non-zero mtid, and the step id sent
					// in it is the one returned.
					if (ConfMTrace.mtid_mtrace_enabled && ctx.mtid != 0) {
						stepId = TraceContext.getNextCallerStepId();
						headers.put(ConfMTrace._trace_mtrace_caller_key, ctx.transferMTID_CALLERTX(stepId));
					}
				}
			}
		} catch (Throwable e) {
			Logger.println("Camel-Seda", 10, e);
		}
		return stepId;
	}

}
