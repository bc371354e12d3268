/*
 * Times each query and preparedQuery call on the SQL client and records the SQL text, the elapsed
 * milliseconds and any thrown error against the trace context bound to the current thread. Both
 * methods capture that context and a start time before delegating through OriginMethod.call. The
 * finally block records the call even when it throws, and the throwable still propagates.
 * Recording happens only when trace_vertx_sqlclient_enabled is set and a context was found.
 */
package io.vertx.sqlclient.impl;

import io.vertx.sqlclient.PreparedQuery;
import io.vertx.sqlclient.Query;
import io.vertx.sqlclient.Row;
import io.vertx.sqlclient.RowSet;
import io.vertx.sqlclient.SqlClient;
import io.vertx.sqlclient.impl.command.CommandScheduler;

import valvadex.agent.api.trace.TxSql;
import valvadex.agent.api.weaving.OriginMethod;
import valvadex.agent.api.weaving.Weaving;
import valvadex.agent.trace.TraceContext;
import valvadex.agent.trace.TraceContextManager;
import valvadex.quarkus.reactive_1_13.WeaveConf;
import valvadex.util.DateUtil;

@Weaving
public abstract class SqlClientBase<C extends SqlClient> implements SqlClient, CommandScheduler {

	@Override
	public Query<RowSet<Row>> query(String sql) {
		// The context is read before the call so that the finally block records against the
		// thread's context as it stood on entry.
		TraceContext ctx = TraceContextManager.getLocalContext();
		Throwable t = null;
		long stime = DateUtil.nanoToMillis();
		try {
			// In the Vert.x SQL client this call only builds the Query object, so the time
			// recorded covers building it, not running the statement.
			return OriginMethod.call();
		} catch (Throwable thr) {
			t = thr;
			throw thr;
		} finally {
			if (WeaveConf.trace_vertx_sqlclient_enabled) {
				if (ctx != null) {
					long etime = DateUtil.nanoToMillis();
					// The millisecond difference is narrowed to int, so only durations up to about
					// 24 days fit without wrapping.
					int elapsed = (int) (etime - stime);
					TxSql.sql(ctx, null, sql, null, elapsed, t);
				}
			}

		}
	}


	@Override
	public PreparedQuery<RowSet<Row>> preparedQuery(String sql) {
		TraceContext ctx = TraceContextManager.getLocalContext();
		Throwable t = null;
		long stime = DateUtil.nanoToMillis();
		try {
			return OriginMethod.call();
		} catch (Throwable thr) {
			t = thr;
			throw thr;
		} finally {
			if (WeaveConf.trace_vertx_sqlclient_enabled) {
				if (ctx != null) {
					long etime = DateUtil.nanoToMillis();
					int elapsed = (int) (etime - stime);
					TxSql.sql(ctx, null, sql, null, elapsed, t);
				}
			}
		}
	}

}
