// Stand-in for the valvadex agent, the host program that loads this plugin: an Enumeration over an Iterator.
package valvadex.agent.api.util;

import java.util.Enumeration;
import java.util.Iterator;

public class IteratorEnumeration<T> implements Enumeration<T> {
	private final Iterator<T> iterator;

	public IteratorEnumeration(Iterator<T> iterator) {
		this.iterator = iterator;
	}

	public boolean hasMoreElements() {
		return iterator.hasNext();
	}

	public T nextElement() {
		return iterator.next();
	}
}
