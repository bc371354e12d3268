// Stand-in for the valvadex agent, the host program that loads this plugin: the header names whose values are not recorded.
package valvadex.agent.conf;

import java.util.HashSet;

import valvadex.agent.Configure;

public class ConfTrace {
	public static Keys trace_http_header_ignore_keys = new Keys();

	static {
		for (String key : Configure.getInstance().getValue("trace_http_header_ignore_keys", "").split(",")) {
			if (!key.isBlank()) {
				trace_http_header_ignore_keys.add(key.trim());
			}
		}
	}

	public static class Keys extends HashSet<String> {
		public boolean hasKey(String key) {
			return contains(key);
		}
	}
}
