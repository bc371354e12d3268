// Stand-in for the valvadex agent, the host program that loads this plugin: the weaver puts a call of the original method here; without it,
// the original that the caller has bound for the current thread runs, or null is returned when none is bound.
package valvadex.agent.api.weaving;

import java.util.function.Supplier;

public class OriginMethod {
	private static final ThreadLocal<Supplier<?>> original = new ThreadLocal<>();

	public static void bind(Supplier<?> method) {
		original.set(method);
	}

	@SuppressWarnings("unchecked")
	public static <T> T call() {
		Supplier<?> method = original.get();
		return method == null ? null : (T) method.get();
	}

	public static <T> T callThrowable() throws Throwable {
		return call();
	}
}
