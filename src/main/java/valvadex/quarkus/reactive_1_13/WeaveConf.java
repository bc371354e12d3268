/*
 * Holds the switches read by the hooks in this package. The field initialisers give defaults,
 * config overwrites them from Configure once in the static block, and ConfObserver reruns config
 * through the callback registered under weaving_plugin_title.
 */
package valvadex.quarkus.reactive_1_13;

import valvadex.agent.Configure;
import valvadex.lang.conf.ConfObserver;

public class WeaveConf {
	public static String weaving_plugin_title = "weaving@quarkus-reactive-1.13";

	public static int trace_consumer_mtid_limit = 50;

	public static boolean trace_camel_header_enabled = false;

	public static boolean trace_quarkus_hibernate_enabled = false;

	public static boolean trace_vertx_sqlclient_enabled = true;

	static {
		// The static fields above are initialised first, so weaving_plugin_title is set before it
		// is used as the observer key.
		config();
		ConfObserver.add(weaving_plugin_title, new Runnable() {
			public void run() {
				config();
			}
		});
	}

	protected static void config() {
		Configure conf = Configure.getInstance();
		trace_consumer_mtid_limit = conf.getInt("trace_consumer_mtid_limit", 50);
		// A zero or negative limit becomes 1. With a limit of 1, CamelProfile drops the mtid once
		// its count exceeds 1.
		if (trace_consumer_mtid_limit <= 0) {
			trace_consumer_mtid_limit = 1;
		}

		trace_camel_header_enabled = conf.getBoolean("trace_camel_header_enabled", false);
		trace_quarkus_hibernate_enabled = conf.getBoolean("trace_quarkus_hibernate_enabled", false);
		trace_vertx_sqlclient_enabled = conf.getBoolean("trace_vertx_sqlclient_enabled", true);//sql tracing is turned on by default
	}
}
