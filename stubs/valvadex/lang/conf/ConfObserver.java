// Stand-in for the valvadex agent, the host program that loads this plugin: runnables to call once the configuration has changed.
package valvadex.lang.conf;

import java.util.LinkedHashMap;
import java.util.Map;

public class ConfObserver {
	private static final Map<String, Runnable> observers = new LinkedHashMap<>();

	public static synchronized void add(String name, Runnable runnable) {
		observers.put(name, runnable);
	}

	public static synchronized void run() {
		for (Runnable runnable : observers.values()) {
			runnable.run();
		}
	}
}
