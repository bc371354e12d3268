// Stand-in for the valvadex agent, the host program that loads this plugin: one traced transaction and its steps.
package valvadex.agent.trace;

import java.util.ArrayList;
import java.util.List;

import valvadex.agent.api.trace.Response;
import valvadex.util.DateUtil;
import valvadex.util.KeyGen;

public class TraceContext {
	private static final String POID = Long.toHexString(KeyGen.next());

	public long txid = KeyGen.next();
	public long start_time = DateUtil.nanoToMillis();
	public String method, uri, remote_addr, caller_poid, spec_url1, custom_trace_id;
	public Response response;
	public int status, elapsed;
	public Throwable error;
	public List<Object> profile = new ArrayList<>();
	public long mtid;
	public boolean mtid_build_checked;

	public int getElapsedTime() {
		return (int) (DateUtil.nanoToMillis() - start_time);
	}

	public void setCallerPOID(String poid) {
		caller_poid = poid;
	}

	public void setTransferSPEC_URL1(String url) {
		spec_url1 = url;
	}

	public void customTrace(String id) {
		custom_trace_id = id;
	}

	public String transferSPEC_URL1() {
		return uri;
	}

	public String transferMTID_CALLERTX(long stepId) {
		return mtid + "," + txid + "," + stepId;
	}

	public void setTransferMTID_CALLERTX(String value) {
		mtid = Long.parseLong(value.split(",")[0]);
		mtid_build_checked = true;
	}

	public static String transferPOID() {
		return POID;
	}

	public static long getNextCallerStepId() {
		return KeyGen.next();
	}

	@Override
	public String toString() {
		return "TX " + txid + " " + method + " " + uri + " status=" + status + " elapsed=" + elapsed + "ms remote="
				+ remote_addr + (mtid != 0 ? " mtid=" + mtid : "") + (caller_poid != null ? " caller_poid=" + caller_poid : "")
				+ (error != null ? " error=" + error : "");
	}
}
