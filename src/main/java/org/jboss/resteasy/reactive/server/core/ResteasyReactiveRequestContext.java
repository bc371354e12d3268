/*
 * Brackets one HTTP request with a single trace transaction, even when the handler chain runs
 * across several run() calls. On the first run it wraps the Vert.x request and response, starts
 * the transaction and keeps its context in ctx. Later runs only reattach that context to the
 * current thread. After super.run returns or throws, the transaction ends once position has
 * reached the end of handlers, and ctx is cleared.
 */
package org.jboss.resteasy.reactive.server.core;

import io.quarkus.resteasy.reactive.server.runtime.QuarkusResteasyReactiveRequestContext;

import org.jboss.resteasy.reactive.common.core.AbstractResteasyReactiveContext;
import org.jboss.resteasy.reactive.server.spi.ServerHttpRequest;
import org.jboss.resteasy.reactive.server.spi.ServerHttpResponse;
import org.jboss.resteasy.reactive.server.spi.ServerRestHandler;

import valvadex.agent.Logger;
import valvadex.agent.api.trace.TxTrace;
import valvadex.agent.api.weaving.Weaving;
import valvadex.agent.trace.TraceContext;
import valvadex.agent.trace.TraceContextManager;
import valvadex.quarkus.reactive_1_13.RequestQuarkusVertxWrapper;
import valvadex.quarkus.reactive_1_13.ResponseQuarkusVertxWrapper;

@Weaving
public abstract class ResteasyReactiveRequestContext
		extends AbstractResteasyReactiveContext<ResteasyReactiveRequestContext, ServerRestHandler> {

	public ResteasyReactiveRequestContext() {
		super(null, null, null);
	}

	public abstract ServerHttpRequest serverRequest();

	public abstract ServerHttpResponse serverResponse();

	/**
	 * Null before the first run and again after the transaction ends. Otherwise it carries one
	 * request's context between the run calls that resume it.
	 */
	TraceContext ctx;

	public void run() {
		Throwable t = null;
		try {
			if (ctx == null) {
				// first
				if (this.serverRequest() != null && this.serverResponse() != null) {
					QuarkusResteasyReactiveRequestContext req = (QuarkusResteasyReactiveRequestContext) this
							.serverRequest();
					// The response side is cast to the same Quarkus context type, because that
					// type supplies both vertxServerRequest and vertxServerResponse.
					QuarkusResteasyReactiveRequestContext res = (QuarkusResteasyReactiveRequestContext) this
							.serverResponse();
					RequestQuarkusVertxWrapper request = new RequestQuarkusVertxWrapper(req.vertxServerRequest());
					ResponseQuarkusVertxWrapper response = new ResponseQuarkusVertxWrapper(res.vertxServerResponse());
					ctx = TxTrace.startHttpTx(request, response);
				}
			} else {
				TraceContextManager.attach(ctx);
			}

		} catch (Throwable tt) {
			// Failures while starting or attaching the trace are only logged, so super.run below
			// still executes.
			Logger.println("quarkus-reactive", tt);

		}
		try {
			super.run();
		} catch (Throwable thr) {
			t = thr;
			throw thr;
		} finally {
			// A run that suspends leaves position short of handlers.length and keeps the
			// transaction open. Only the run that has consumed every handler ends it.
			if (this.position >= this.handlers.length) {
				TxTrace.endHttpTx(ctx, t);
				ctx = null;
			}
		}
	}

}
