// Stand-in for the valvadex agent, the host program that loads this plugin: multi-transaction settings, read when the class loads.
package valvadex.agent.conf;

import valvadex.agent.Configure;

public class ConfMTrace {
	private static final Configure conf = Configure.getInstance();
	public static boolean mtrace_enabled = conf.getBoolean("mtrace_enabled", false);
	public static boolean mtid_mtrace_enabled = conf.getBoolean("mtid_mtrace_enabled", false);
	public static boolean stat_mtrace_enabled = conf.getBoolean("stat_mtrace_enabled", false);
	public static boolean _custom_trace_header_enabled = conf.getBoolean("_custom_trace_header_enabled", false);
	public static boolean mtrace_alltx_enabled = conf.getBoolean("mtrace_alltx_enabled", false);
	public static int mtrace_rate = conf.getInt("mtrace_rate", 10);
	public static String _trace_mtrace_poid_key = conf.getValue("_trace_mtrace_poid_key", "x-mtrace-poid");
	public static String _trace_mtrace_caller_key = conf.getValue("_trace_mtrace_caller_key", "x-mtrace-caller");
	public static String _trace_mtrace_spec_key1 = conf.getValue("_trace_mtrace_spec_key1", "x-mtrace-spec1");
	public static String custom_trace_header_key = conf.getValue("custom_trace_header_key", "x-custom-trace-id");
}
