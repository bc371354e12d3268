/*
 * Runs the woven SqlClientBase, Hibernate reactive sessions and request context against the stub
 * agent, with originals bound through OriginMethod. The SQL tests check that the original's result
 * or exception passes through unchanged. They also check that a SqlStep with text, elapsed time
 * and error lands in the attached ctx, and that nothing lands there without a context or with the
 * switch off. The request tests follow a transaction across a suspension. The last test checks
 * that WeaveConf rereads its settings when ConfObserver runs.
 */
package valvadex.quarkus.reactive_1_13;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.*;

import io.vertx.core.http.HttpMethod;
import io.vertx.core.http.HttpServerRequest;
import io.vertx.core.http.HttpServerResponse;
import io.vertx.sqlclient.PreparedQuery;
import io.vertx.sqlclient.Query;
import io.vertx.sqlclient.SqlClient;
import io.vertx.sqlclient.impl.SqlClientBase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import org.hibernate.engine.spi.QueryParameters;
import org.hibernate.reactive.session.impl.ReactiveSessionImpl;
import org.hibernate.reactive.session.impl.ReactiveStatelessSessionImpl;
import org.jboss.resteasy.reactive.server.core.ResteasyReactiveRequestContext;
import org.jboss.resteasy.reactive.server.vertx.VertxResteasyReactiveRequestContext;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import valvadex.agent.api.weaving.OriginMethod;
import valvadex.agent.trace.TraceContext;
import valvadex.agent.trace.TraceContextManager;
import valvadex.lang.conf.ConfObserver;
import valvadex.lang.step.SqlStep;

class TracingTest {
	TraceContext ctx = new TraceContext();
	SqlClientBase<SqlClient> pool = Example.pool();
	/**
	 * One instance, so assertSame can prove the woven code rethrows this very exception and stores
	 * it in the step.
	 */
	RuntimeException failure = new RuntimeException("down");

	@BeforeEach
	void attach() {
		WeaveConf.config();
		TraceContextManager.attach(ctx);
		// OriginMethod keeps its original per thread, so a supplier bound by an earlier test must
		// not leak into this one.
		OriginMethod.bind(null);
	}

	/**
	 * Returns result after a 20 ms sleep, giving the recorded elapsed time a known lower bound.
	 */
	static <T> Supplier<T> slow(T result) {
		return () -> {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
			}
			return result;
		};
	}

	SqlStep step(int index) {
		return (SqlStep) ctx.profile.get(index);
	}

	@Test
	void sqlClientRecordsQueries() {
		Query<?> query = mock(Query.class);
		OriginMethod.bind(slow(query));
		assertSame(query, pool.query("SELECT id FROM orders"));
		PreparedQuery<?> prepared = mock(PreparedQuery.class);
		OriginMethod.bind(slow(prepared));
		assertSame(prepared, pool.preparedQuery("SELECT id FROM orders WHERE id = $1"));
		assertEquals("SELECT id FROM orders", step(0).sql);
		assertEquals("SELECT id FROM orders WHERE id = $1", step(1).sql);
		assertTrue(step(0).elapsed >= 20 && step(1).elapsed >= 20);
	}

	@Test
	void sqlClientRules() {
		TraceContextManager.attach(null);
		pool.query("SELECT 1");
		TraceContextManager.attach(ctx);
		WeaveConf.trace_vertx_sqlclient_enabled = false;
		pool.preparedQuery("SELECT 2");
		assertTrue(ctx.profile.isEmpty());
		WeaveConf.trace_vertx_sqlclient_enabled = true;
		OriginMethod.bind(() -> {
			throw failure;
		});
		assertSame(failure, assertThrows(RuntimeException.class, () -> pool.query("SELECT 3")));
		// step(0) is the SELECT 3 step, which also proves that the two calls above recorded
		// nothing.
		assertSame(failure, step(0).error);
	}

	@Test
	void hibernateRecordsHqlWhenEnabled() throws Throwable {
		ReactiveSessionImpl session = new ReactiveSessionImpl();
		// Hibernate tracing still has its config() value here; the empty profile checked below
		// shows that no step was added.
		session.reactiveList("from Order", new QueryParameters());
		WeaveConf.trace_quarkus_hibernate_enabled = true;
		TraceContextManager.attach(null);
		session.reactiveList("from Order", new QueryParameters());
		assertTrue(ctx.profile.isEmpty());
		TraceContextManager.attach(ctx);
		CompletableFuture<List<Object>> result = CompletableFuture.completedFuture(List.of());
		OriginMethod.bind(() -> result);
		assertSame(result, session.reactiveList("from Order o where o.id = :id", new QueryParameters()));
		assertEquals("from Order o where o.id = :id", step(0).sql);
		OriginMethod.bind(() -> {
			throw failure;
		});
		assertSame(failure, assertThrows(RuntimeException.class, () -> session.reactiveList("from Item", null)));
		assertSame(failure, step(1).error);
	}

	@Test
	void statelessSessionPassesThrough() {
		WeaveConf.trace_quarkus_hibernate_enabled = true;
		CompletableFuture<List<Object>> result = CompletableFuture.completedFuture(List.of("Order#7"));
		OriginMethod.bind(() -> result);
		// Even with Hibernate tracing on, the stateless session records nothing and hands back the
		// original's future.
		assertSame(result, new ReactiveStatelessSessionImpl().reactiveList("from Order", null));
		assertTrue(ctx.profile.isEmpty());
	}

	@Test
	void requestContextTracesTheRequest() {
		HttpServerRequest request = mock(HttpServerRequest.class);
		HttpServerResponse response = mock(HttpServerResponse.class);
		when(request.response()).thenReturn(response);
		when(request.method()).thenReturn(HttpMethod.GET);
		when(request.uri()).thenReturn("/orders?id=7");
		when(response.getStatusCode()).thenReturn(201);
		List<TraceContext> seen = new ArrayList<>();
		ResteasyReactiveRequestContext context = Example.context(request,
				c -> seen.add(TraceContextManager.getLocalContext()), c -> c.suspend(),
				c -> seen.add(TraceContextManager.getLocalContext()));
		context.run();
		TraceContext tx = seen.get(0);
		assertEquals("GET /orders?id=7", tx.method + " " + tx.uri);
		assertEquals(0, tx.status);
		// Detaching first shows that the second run() re-attaches the same transaction itself.
		TraceContextManager.attach(null);
		context.setSuspended(false);
		context.run();
		assertSame(tx, seen.get(1));
		assertEquals(201, tx.status);
		assertNull(TraceContextManager.getLocalContext());
		// The status is read exactly once, when the transaction ends, and not at the suspension.
		verify(response, times(1)).getStatusCode();
	}

	@Test
	void requestContextRunsHandlersWhenTheStartFails() {
		TraceContextManager.attach(null);
		List<TraceContext> seen = new ArrayList<>();
		// Every method of this mock returns Mockito's default, so no Vert.x request exists to
		// start from; the handler must still run once, with no context.
		Example.context(mock(VertxResteasyReactiveRequestContext.class),
				c -> seen.add(TraceContextManager.getLocalContext())).run();
		assertEquals(1, seen.size());
		assertNull(seen.get(0));
	}

	@Test
	void weaveConfRereadsSettings() {
		System.setProperty("trace_vertx_sqlclient_enabled", "false");
		System.setProperty("trace_consumer_mtid_limit", "0");
		ConfObserver.run();
		// Cleared before the asserts, since the values are already read and a failed assert would
		// otherwise leave them set for later tests.
		System.clearProperty("trace_vertx_sqlclient_enabled");
		System.clearProperty("trace_consumer_mtid_limit");
		assertFalse(WeaveConf.trace_vertx_sqlclient_enabled);
		// The configured 0 is expected to come out as 1.
		assertEquals(1, WeaveConf.trace_consumer_mtid_limit);
	}
}
