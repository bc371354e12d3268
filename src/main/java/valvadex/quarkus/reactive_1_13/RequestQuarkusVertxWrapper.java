/*
 * Adapts a Vert.x HttpServerRequest to the agent's Request interface, so a transaction can read
 * headers, parameters, URI, method and remote address. The header map and the parameter map are
 * each fetched on first use and cached in a field. Empty strings from either map come back as
 * null. The attribute methods have no backing store, so setters discard their input and getters
 * return nothing.
 */
package valvadex.quarkus.reactive_1_13;

import io.vertx.core.MultiMap;
import io.vertx.core.http.HttpServerRequest;
import io.vertx.core.net.SocketAddress;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import valvadex.agent.api.trace.Request;
import valvadex.agent.api.util.IteratorEnumeration;

public class RequestQuarkusVertxWrapper implements Request {

	/**
	 * Every accessor dereferences this, so it must be non-null.
	 */
	HttpServerRequest req;

	public RequestQuarkusVertxWrapper(HttpServerRequest request) {
		this.req = request;
	}

	@Override
	public Enumeration getHeaderNames() {
		// Reads req.headers() on every call instead of the cached headers field.
		Set<String> names = req.headers().names();
		return new IteratorEnumeration(names.iterator());
	}

	MultiMap headers;

	@Override
	public String getHeader(String key) {
		// Cached after the first lookup, so later calls reuse the same map.
		if (headers == null) {
			headers = req.headers();
		}
		String h = headers.get(key);
		// An empty header value is reported as null, the same as an absent one.
		if (h == null || h.length() == 0) {
			return null;
		} else {
			return h;
		}
	}

	@Override
	public Enumeration getParameterNames() {
		prepareParameter();
		return new IteratorEnumeration(params.names().iterator());
	}

	protected void prepareParameter() {
		if (params == null) {
			params = req.params();
			if (params == null) {
				// Each mutator of this map returns null and stores nothing, and each get or
				// contains misses, so getParameter yields null for any key.
				params = new MultiMap() {

					@Override
					public Iterator<Map.Entry<String, String>> iterator() {
						return null;
					}

					@Override
					public int size() {
						return 0;
					}

					@Override
					public MultiMap setAll(Map<String, String> headers) {
						return null;
					}

					@Override
					public MultiMap setAll(MultiMap map) {
						return null;
					}

					@Override
					public MultiMap set(CharSequence name, Iterable<CharSequence> values) {
						return null;
					}

					@Override
					public MultiMap set(String name, Iterable<String> values) {
						return null;
					}

					@Override
					public MultiMap set(CharSequence name, CharSequence value) {
						return null;
					}

					@Override
					public MultiMap set(String name, String value) {
						return null;
					}

					@Override
					public MultiMap remove(CharSequence name) {
						return null;
					}

					@Override
					public MultiMap remove(String name) {
						return null;
					}

					@Override
					public Set<String> names() {
						return null;
					}

					@Override
					public boolean isEmpty() {
						return false;
					}

					@Override
					public List<String> getAll(CharSequence name) {
						return null;
					}

					@Override
					public List<String> getAll(String name) {
						return null;
					}

					@Override
					public String get(String name) {
						return null;
					}

					@Override
					public String get(CharSequence name) {
						return null;
					}

					@Override
					public boolean contains(CharSequence name) {
						return false;
					}

					@Override
					public boolean contains(String name) {
						return false;
					}

					@Override
					public MultiMap clear() {
						return null;
					}

					@Override
					public MultiMap addAll(Map<String, String> headers) {
						return null;
					}

					@Override
					public MultiMap addAll(MultiMap map) {
						return null;
					}

					@Override
					public MultiMap add(CharSequence name, Iterable<CharSequence> values) {
						return null;
					}

					@Override
					public MultiMap add(String name, Iterable<String> values) {
						return null;
					}

					@Override
					public MultiMap add(CharSequence name, CharSequence value) {
						return null;
					}

					@Override
					public MultiMap add(String name, String value) {
						return null;
					}

				};
			}
		}
	}

	/**
	 * Set once by prepareParameter and reused on later calls.
	 */
	protected MultiMap params;

	@Override
	public String getParameter(String key) {
		prepareParameter();
		String h = params.get(key);
		if (h == null || h.length() == 0) {
			return null;
		} else {
			return h;
		}
	}

	@Override
	public String getRequestURI() {
		// Vert.x uri() keeps the query string. getRequestURL below is built from path() alone,
		// with no scheme, host or query.
		return req.uri();
	}

	@Override
	public StringBuffer getRequestURL() {
		return new StringBuffer(req.path());
	}

	@Override
	public String getMethod() {
		return req.method().name();
	}

	@Override
	public String getQueryString() {
		return req.query();
	}

	@Override
	public String getContentType() {
		// Goes through getHeader, so an empty Content-Type also comes back as null.
		return getHeader("Content-Type");
	}

	@Override
	public String getRemoteAddr() {
		SocketAddress addr = req.remoteAddress();
		return addr == null ? "0.0.0.0" : addr.host();
	}

	@Override
	public void setCharacterEncoding(String enc) {
		// can't use
	}

	@Override
	public boolean isSupportAttr() {
		// can't use
		return false;
	}

	@Override
	public Object getAttribute(String key) {
		// can't use
		return null;
	}

	@Override
	public void setAttribute(String key, Object value) {
		// can't use
	}

}
