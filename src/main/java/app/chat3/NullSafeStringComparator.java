/*
 * Orders strings with null first; identical references, including two nulls, compare as 0, and all
 * others use String.compareTo.
 */
package app.chat3;

import java.util.Comparator;

public final class NullSafeStringComparator implements Comparator {
	@Override
	public final int compare(Object obj, Object obj2) {
		String str = (String) obj;
		String str2 = (String) obj2;
		boolean same = str == str2;
		if (same) {
			return 0;
		}
		if (str == null) {
			return -1;
		}
		if (str2 == null) {
			return 1;
		}
		return str.compareTo(str2);
	}
}
