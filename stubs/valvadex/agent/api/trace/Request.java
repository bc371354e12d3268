// Stand-in for the valvadex agent, the host program that loads this plugin: the HTTP request that a transaction starts from.
package valvadex.agent.api.trace;

import java.util.Enumeration;

public interface Request {
	Enumeration getHeaderNames();

	String getHeader(String key);

	Enumeration getParameterNames();

	String getParameter(String key);

	String getRequestURI();

	StringBuffer getRequestURL();

	String getMethod();

	String getQueryString();

	String getContentType();

	String getRemoteAddr();

	void setCharacterEncoding(String enc);

	boolean isSupportAttr();

	Object getAttribute(String key);

	void setAttribute(String key, Object value);
}
