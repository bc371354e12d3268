/*
 * Checks that RequestQuarkusVertxWrapper and ResponseQuarkusVertxWrapper answer from mocked Vert.x
 * objects. Each mock returns only what its test stubs, so any other call gives null.
 */
package valvadex.quarkus.reactive_1_13;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.*;

import io.vertx.core.MultiMap;
import io.vertx.core.http.HttpMethod;
import io.vertx.core.http.HttpServerRequest;
import io.vertx.core.http.HttpServerResponse;
import io.vertx.core.net.SocketAddress;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

class WrapperTest {
	HttpServerRequest req = mock(HttpServerRequest.class);
	HttpServerResponse resp = mock(HttpServerResponse.class);

	@Test
	void requestAnswersFromVertx() {
		// X-Empty has an empty value, which getHeader is expected to report as null; the page
		// parameter below does the same for getParameter.
		when(req.headers()).thenReturn(MultiMap.caseInsensitiveMultiMap().add("Content-Type", "text/plain").add("X-Empty", ""));
		when(req.params()).thenReturn(MultiMap.caseInsensitiveMultiMap().add("id", "7").add("page", ""));
		when(req.uri()).thenReturn("/orders?id=7");
		when(req.path()).thenReturn("/orders");
		when(req.method()).thenReturn(HttpMethod.POST);
		when(req.query()).thenReturn("id=7");
		when(req.remoteAddress()).thenReturn(SocketAddress.inetSocketAddress(4000, "127.0.0.1"));
		RequestQuarkusVertxWrapper request = new RequestQuarkusVertxWrapper(req);
		assertEquals(Set.of("Content-Type", "X-Empty"), new HashSet<>(Collections.list(request.getHeaderNames())));
		assertEquals("text/plain", request.getContentType());
		assertNull(request.getHeader("X-Empty"));
		assertEquals(Set.of("id", "page"), new HashSet<>(Collections.list(request.getParameterNames())));
		assertEquals("7", request.getParameter("id"));
		assertNull(request.getParameter("page"));
		// getRequestURL gives the path alone, with no scheme or host, and getRemoteAddr gives the
		// host of the remote address.
		assertEquals("/orders?id=7 /orders POST id=7 127.0.0.1", request.getRequestURI() + " " + request.getRequestURL()
				+ " " + request.getMethod() + " " + request.getQueryString() + " " + request.getRemoteAddr());
		// A bare mock has no remote address, which is expected to come out as 0.0.0.0.
		assertEquals("0.0.0.0", new RequestQuarkusVertxWrapper(mock(HttpServerRequest.class)).getRemoteAddr());
	}

	@Test
	void responseAnswersFromVertx() {
		when(resp.getStatusCode()).thenReturn(404);
		when(resp.headers()).thenReturn(MultiMap.caseInsensitiveMultiMap().add("Location", "/orders/7"));
		ResponseQuarkusVertxWrapper response = new ResponseQuarkusVertxWrapper(resp);
		assertEquals(404, response.getStatus());
		// Location is found under a lowercase name because the Vert.x map is case-insensitive.
		assertEquals("/orders/7", response.getHeader("location"));
		// A status read that throws is expected to give 0 instead of the exception.
		when(resp.getStatusCode()).thenThrow(new IllegalStateException("closed"));
		assertEquals(0, response.getStatus());
	}
}
