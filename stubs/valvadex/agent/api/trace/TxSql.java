// Stand-in for the valvadex agent, the host program that loads this plugin: records SQL steps.
package valvadex.agent.api.trace;

import valvadex.agent.trace.TraceContext;
import valvadex.lang.step.SqlStep;

public class TxSql {
	public static void sql(TraceContext ctx, Object connection, String sql, Object parameters, int elapsed, Throwable t) {
		SqlStep step = new SqlStep();
		step.start_time = ctx.getElapsedTime() - elapsed;
		step.sql = sql;
		step.elapsed = elapsed;
		step.error = t;
		ctx.profile.add(step);
	}
}
