/*
 * Orders tracks by play count, highest first; equal counts compare as 0, so a stable sort keeps
 * their order.
 */
package dk.cyvatec.JavaTunes;

import java.util.Comparator;

final class CountDescendingComparator implements Comparator {
	public final int compare(Object o1, Object o2) {
		Track s1 = (Track) o1;
		Track s2 = (Track) o2;
		if (s1.playCount < s2.playCount) {
			return 1;
		}
		else {
			if (s1.playCount > s2.playCount) {
				return -1;
			}
		}
		return 0;
	}
}
