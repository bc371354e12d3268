// Stand-in for the valvadex agent, the host program that loads this plugin: the HTTP response of a transaction.
package valvadex.agent.api.trace;

public interface Response {
	int getStatus();

	String getHeader(String key);

	boolean setNewClientCookie(long wclientid);

	boolean sendRedirect(String url);

	boolean sendMessage(String message);

	boolean sendHtml(String html);
}
