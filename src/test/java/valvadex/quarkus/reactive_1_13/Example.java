/*
 * Starts a Vert.x server on a free local port and sends it two GET requests in turn, waiting for
 * each answer and for its handler to finish. Each request runs through a request context built by
 * context() around one handler. /orders issues SQL on a pool with no database, calls both
 * Hibernate reactive sessions, records its incoming headers and writes Camel caller headers into
 * the static message map. Any other path receives a copy of that map, so the second request
 * depends on what the first left there.
 */
package valvadex.quarkus.reactive_1_13;

import io.quarkus.resteasy.reactive.server.runtime.QuarkusResteasyReactiveRequestContext;
import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.http.HttpClient;
import io.vertx.core.http.HttpServer;
import io.vertx.core.http.HttpServerRequest;
import io.vertx.core.http.HttpServerResponse;
import io.vertx.sqlclient.SqlClient;
import io.vertx.sqlclient.impl.SqlClientBase;
import io.vertx.sqlclient.impl.command.CommandBase;
import io.vertx.sqlclient.impl.command.CommandResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.hibernate.engine.spi.QueryParameters;
import org.hibernate.reactive.session.impl.ReactiveSessionImpl;
import org.hibernate.reactive.session.impl.ReactiveStatelessSessionImpl;
import org.jboss.resteasy.reactive.server.core.ResteasyReactiveRequestContext;
import org.jboss.resteasy.reactive.server.spi.ServerHttpRequest;
import org.jboss.resteasy.reactive.server.spi.ServerHttpResponse;
import org.jboss.resteasy.reactive.server.spi.ServerRestHandler;
import org.jboss.resteasy.reactive.server.vertx.VertxResteasyReactiveRequestContext;
import org.mockito.Mockito;

import valvadex.agent.api.weaving.OriginMethod;
import valvadex.agent.trace.TraceContextManager;

/**
 * Plays the agent and a Quarkus 1.13 application around the plugin: a Vert.x server whose two
 * requests run through the woven request context, the first querying and sending a Camel message
 * that the second receives.
 */
public class Example {
	static final Map<String, Object> message = new HashMap<>();

	public static void main(String[] args) throws Exception {
		Vertx vertx = Vertx.vertx();
		Semaphore traced = new Semaphore(0);
		CompletableFuture<HttpServer> listening = new CompletableFuture<>();
		vertx.createHttpServer().requestHandler(request -> {
			// path() drops the query string, so /orders?id=7&page=1 goes to orders and /shipments
			// to shipments.
			ServerRestHandler resource = request.path().equals("/orders") ? c -> orders(request) : c -> shipments(request);
			context(request, resource).run();
			// Released only after run() returns, so main's acquire waits for the whole handler
			// chain, not just the response.
			traced.release();
		}).listen(0, "127.0.0.1", ar -> listening.complete(ar.result()));
		// Port 0 lets the system pick a free port; actualPort() reads it back once listening has
		// completed.
		int port = listening.get(10, TimeUnit.SECONDS).actualPort();
		HttpClient client = vertx.createHttpClient();
		for (String uri : new String[] { "/orders?id=7&page=1", "/shipments" }) {
			CompletableFuture<Integer> answer = new CompletableFuture<>();
			client.get(port, "127.0.0.1", uri, response -> answer.complete(response.statusCode()))
					.putHeader("Authorization", "Bearer secret").putHeader("X-Order", "7").end();
			System.out.println("answer to " + uri + ": " + answer.get(10, TimeUnit.SECONDS));
			traced.acquire();
		}
		vertx.close();
	}

	static void orders(HttpServerRequest request) throws Exception {
		SqlClientBase<SqlClient> pool = pool();
		// Nothing is bound to OriginMethod yet, so these calls return null and run only for the
		// trace.
		pool.query("SELECT id, total FROM orders");
		pool.preparedQuery("SELECT total FROM orders WHERE id = $1");
		try {
			new ReactiveSessionImpl().reactiveList("from Order o where o.id = :id", new QueryParameters());
		} catch (Throwable t) {
			// reactiveList declares Throwable, which orders can only pass on wrapped in an
			// Exception.
			throw new Exception(t);
		}
		// Binds the original that the stateless session's reactiveList returns, and unbinds it
		// afterwards so later calls on this event-loop thread get null again.
		OriginMethod.bind(() -> CompletableFuture.completedFuture(List.of("Order#7")));
		new ReactiveStatelessSessionImpl().reactiveList("from Order", new QueryParameters())
				.thenAccept(result -> System.out.println("pass-through result: " + result));
		OriginMethod.bind(null);
		Map<String, Object> headers = new HashMap<>();
		// Copies the Vert.x headers into a plain map, the form receiveCamelHeader takes.
		request.headers().forEach(header -> headers.put(header.getKey(), header.getValue()));
		CamelProfile.receiveCamelHeader(TraceContextManager.getLocalContext(), headers);
		CamelProfile.sendCamelHeader(message);
		System.out.println("outgoing headers: " + message);
		request.response().setStatusCode(201).end();
	}

	static void shipments(HttpServerRequest request) {
		Map<String, Object> received = new HashMap<>(message);
		received.put("X-Shipment", "S-1");
		CamelProfile.receiveCamelHeader(TraceContextManager.getLocalContext(), received);
		request.response().setStatusCode(200).end();
	}

	/** The woven pool; the original methods are those bound through OriginMethod. */
	static SqlClientBase<SqlClient> pool() {
		return new SqlClientBase<SqlClient>() {
			public void close() {
			}

			public <R> void schedule(CommandBase<R> cmd, Handler<? super CommandResponse<R>> handler) {
			}
		};
	}

	/** The woven QuarkusResteasyReactiveRequestContext of a Vert.x request. */
	static ResteasyReactiveRequestContext context(HttpServerRequest request, ServerRestHandler... chain) {
		HttpServerResponse response = request.response();
		// Only these two calls are stubbed; any other method of the mock returns Mockito's
		// default, such as null.
		QuarkusResteasyReactiveRequestContext quarkus = Mockito.mock(QuarkusResteasyReactiveRequestContext.class);
		Mockito.when(quarkus.vertxServerRequest()).thenReturn(request);
		Mockito.when(quarkus.vertxServerResponse()).thenReturn(response);
		return context(quarkus, chain);
	}

	/** The woven request context of any server request. */
	static ResteasyReactiveRequestContext context(VertxResteasyReactiveRequestContext server, ServerRestHandler... chain) {
		return new ResteasyReactiveRequestContext() {
			{
				// run() goes through these handlers in order; TracingTest suspends in the middle
				// and resumes with a second run().
				handlers = chain;
			}

			public ServerHttpRequest serverRequest() {
				return server;
			}

			public ServerHttpResponse serverResponse() {
				return server;
			}

			protected Executor getEventLoop() {
				return null;
			}

			protected void handleRequestScopeActivation() {
			}

			protected void restarted(boolean keepTarget) {
			}

			protected void handleUnrecoverableError(Throwable throwable) {
			}
		};
	}
}
