// Stand-in for the valvadex agent, the host program that loads this plugin: counts by long key, dropping the oldest key past max.
package valvadex.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class LongIntLinkedMap {
	private int max = Integer.MAX_VALUE;
	private final Map<Long, Integer> map = new LinkedHashMap<>() {
		@Override
		protected boolean removeEldestEntry(Map.Entry<Long, Integer> eldest) {
			return size() > max;
		}
	};

	public LongIntLinkedMap setMax(int max) {
		this.max = max;
		return this;
	}

	public synchronized int get(long key) {
		return map.getOrDefault(key, 0);
	}

	public synchronized void add(long key, int count) {
		map.merge(key, count, Integer::sum);
	}
}
