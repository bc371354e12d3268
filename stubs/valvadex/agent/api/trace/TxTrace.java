// Stand-in for the valvadex agent, the host program that loads this plugin: starts and ends HTTP transactions; printing stands where the agent sends them to its server.
package valvadex.agent.api.trace;

import valvadex.agent.trace.TraceContext;
import valvadex.agent.trace.TraceContextManager;

public class TxTrace {
	public static TraceContext startHttpTx(Request request, Response response) {
		TraceContext ctx = new TraceContext();
		ctx.method = request.getMethod();
		ctx.uri = request.getRequestURI();
		ctx.remote_addr = request.getRemoteAddr();
		ctx.response = response;
		TraceContextManager.attach(ctx);
		return ctx;
	}

	public static void endHttpTx(TraceContext ctx, Throwable t) {
		if (ctx == null) {
			return;
		}
		ctx.status = ctx.response.getStatus();
		ctx.error = t;
		ctx.elapsed = ctx.getElapsedTime();
		TraceContextManager.attach(null);
		System.out.println(ctx);
		for (Object step : ctx.profile) {
			System.out.println("  " + step);
		}
	}
}
