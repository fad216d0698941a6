/*
 * Raw Comparator over twitter4j direct messages; compare casts both arguments, so a list holding
 * anything else throws ClassCastException.
 */
package com.wellabex.twitter.model;

import java.util.Comparator;

import twitter4j.DirectMessage;

// Orders direct messages newest first (descending id).
public class DirectMessageComparator
implements Comparator {

	public int compareMessages(DirectMessage m1, DirectMessage m2) {
		long id1 = m1.getId();
		long id2 = m2.getId();
		// Ids 5 and 9 give 1, placing 9 first.
		return id1 < id2 ? 1 : id1 == id2 ? 0 : -1;
	}

	public int compare(Object obj, Object obj1) {
		return compareMessages((DirectMessage) obj, (DirectMessage) obj1);
	}
}
