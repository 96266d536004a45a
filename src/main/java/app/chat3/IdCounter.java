/*
 * Exposes initialId, a constant fixed at zero when the class loads.
 */
package app.chat3;

import java.util.concurrent.atomic.AtomicInteger;

public final class IdCounter {
	public static final int initialId;

	static {
		initialId = 0;
		new AtomicInteger(1);
	}
}
