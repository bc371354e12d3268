/*
 * Exposes the status code and headers of a Vert.x HttpServerResponse through the agent's Response
 * interface. The four client-side actions (cookie, redirect, message, html) each return false and
 * never touch the response.
 */
package valvadex.quarkus.reactive_1_13;

import io.vertx.core.http.HttpServerResponse;

import valvadex.agent.api.trace.Response;

public class ResponseQuarkusVertxWrapper implements Response {
	private HttpServerResponse resp;

	public ResponseQuarkusVertxWrapper(HttpServerResponse resp) {
		this.resp = resp;
	}

	@Override
	public int getStatus() {
		// Any throwable from getStatusCode is reported as status 0 instead of propagating.
		try {
			return resp.getStatusCode();
		} catch (Throwable e) {
			return 0;
		}
	}

	@Override
	public String getHeader(String key) {
		return resp.headers().get(key);
	}

	@Override
	public boolean setNewClientCookie(long wclientid) {
		return false;
	}

	@Override
	public boolean sendRedirect(String url) {
		return false;
	}

	@Override
	public boolean sendMessage(String message) {
		return false;
	}

	@Override
	public boolean sendHtml(String html) {
		return false;
	}

}
