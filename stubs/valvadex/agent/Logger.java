// Stand-in for the valvadex agent, the host program that loads this plugin: writes to standard error.
package valvadex.agent;

public class Logger {
	public static void println(String id, Throwable t) {
		println(id, 0, t);
	}

	public static void println(String id, int interval, Throwable t) {
		System.err.println("[" + id + "] " + t);
	}
}
