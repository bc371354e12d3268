// Stand-in for the valvadex agent, the host program that loads this plugin: clock helpers.
package valvadex.util;

public class DateUtil {
	public static long nanoToMillis() {
		return System.nanoTime() / 1_000_000L;
	}
}
