/*
 * Times reactiveList and records its query string, duration and any thrown error against the
 * current thread's trace context. This is done only when trace_quarkus_hibernate_enabled is on,
 * which defaults to false.
 */
package org.hibernate.reactive.session.impl;

import java.util.List;
import java.util.concurrent.CompletionStage;

import org.hibernate.engine.spi.QueryParameters;

import valvadex.agent.api.trace.TxSql;
import valvadex.agent.api.weaving.OriginMethod;
import valvadex.agent.api.weaving.Weaving;
import valvadex.agent.trace.TraceContext;
import valvadex.agent.trace.TraceContextManager;
import valvadex.quarkus.reactive_1_13.WeaveConf;
import valvadex.util.DateUtil;

@Weaving
public class ReactiveSessionImpl {

	public <T> CompletionStage<List<T>> reactiveList(String query, QueryParameters parameters) throws Throwable {
		TraceContext ctx = TraceContextManager.getLocalContext();
		Throwable t = null;
		long stime = DateUtil.nanoToMillis();
		try {
			// The method returns a CompletionStage, so the finally block runs once the stage is
			// handed back, not when the query completes. callThrowable is used to match the
			// declared throws Throwable.
			return OriginMethod.callThrowable();
		} catch (Throwable thr) {
			t = thr;
			throw thr;
		} finally {
			if (WeaveConf.trace_quarkus_hibernate_enabled && ctx != null) {
				long etime = DateUtil.nanoToMillis();
				int elapsed = (int) (etime - stime);
				TxSql.sql(ctx, null, query, null, elapsed, t);
			}
		}
	}

}
