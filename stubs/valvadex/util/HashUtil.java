// Stand-in for the valvadex agent, the host program that loads this plugin: hashes of texts.
package valvadex.util;

public class HashUtil {
	public static int hash(String text) {
		return text.hashCode();
	}
}
