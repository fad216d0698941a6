/*
 * Holds one account's cached timeline state: the access token, known users, id sets, and lists of
 * home statuses, mentions and direct messages, with new items put at the front and each list
 * capped by trimToLimit. Incoming items land in staging lists (newHomeStatuses, newMentions,
 * inboxMessages, sentMessages), and the take and merge methods move them into the displayed lists
 * and return what was moved. Mutating methods lock the store, while the plain getters hand out the
 * live lists. Transient fields read false or zero after deserialization; the lists, sets and
 * latest ids are restored.
 */
package com.wellabex.twitter.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import twitter4j.DirectMessage;
import twitter4j.Status;
import twitter4j.auth.AccessToken;

public class TimelineStore implements Serializable {
	private static final long serialVersionUID = 3683268612252691033L;
	private String screenName;
	private HashMap usersById;
	private long latestStatusId;
	private long latestMentionId;
	private long latestDirectMessageId;
	private AccessToken accessToken;
	private HashSet followingIds;
	private HashSet ids;
	private ArrayList newHomeStatuses;
	private ArrayList homeStatuses;
	private ArrayList oldHomeStatuses;
	private ArrayList newMentions;
	private ArrayList allMessages;
	private ArrayList inboxMessages;
	private ArrayList sentMessages;
	private transient boolean refreshing;
	private transient boolean paused;
	private transient long savedPosition;
	private transient boolean finished;
	/**
	 * Set only by setIds; being transient, it reads false after deserialization even though ids
	 * itself is restored.
	 */
	private transient boolean idsLoaded;

	// Once the list grows past 60 entries, everything from index 51 on is dropped.
	private ArrayList trimToLimit(ArrayList list) {
		if (list.size() > 60) {
			// Example: 61 entries keep indices 0-50, so 51 remain. removeAll matches by equals, so
			// an earlier element equal to a dropped one is removed as well.
			list.removeAll(new ArrayList(list.subList(51, list.size())));
		}
		return list;
	}

	public TimelineStore(String screenName, AccessToken accessToken) {
		this.screenName = screenName;
		this.accessToken = accessToken;
		usersById = new HashMap();
		newHomeStatuses = new ArrayList();
		homeStatuses = new ArrayList();
		oldHomeStatuses = new ArrayList();
		newMentions = new ArrayList();
		allMessages = new ArrayList();
		inboxMessages = new ArrayList();
		followingIds = new HashSet();
		ids = new HashSet();
		sentMessages = new ArrayList();
	}
	
	public AccessToken getAccessToken() {
		return accessToken;
	}

	/**
	 * Replaces any earlier entry for the same id. followingIds holds only users with notifications
	 * on, so turning them off removes the id.
	 */
	public synchronized void putUser(CachedUser user) {
		// The long id is boxed to a Long key, matching the lookups in getUser and removeUser.
		usersById.put(user.getUserId(), user);
		if (user.isNotificationOn()) {
			followingIds.add(user.getUserId());
		} else {
			followingIds.remove(user.getUserId());
		}
	}

	public synchronized void addHomeStatuses(List statuses) {
		newHomeStatuses.addAll(0, statuses);
		trimToLimit(newHomeStatuses);
		// Stores the first element's id, not the largest; an empty list throws
		// IndexOutOfBoundsException here.
		latestStatusId = ((Status) statuses.get(0)).getId();
	}

	public synchronized void addInboxMessage(DirectMessage directMessage) {
		inboxMessages.add(0, directMessage);
		trimToLimit(inboxMessages);
		// Inbox and sent messages share one latest id, and Math.max keeps it from moving back when
		// an older message arrives.
		latestDirectMessageId = Math.max(latestDirectMessageId, directMessage.getId());
	}

	public synchronized void addHomeStatus(Status status) {
		newHomeStatuses.add(0, status);
		trimToLimit(newHomeStatuses);
		latestStatusId = status.getId();
	}

	public void setRefreshing(boolean b) {
		refreshing = b;
	}

	public synchronized void setIds(long[] ids) {
		// A fresh set is built, so ids added earlier through addId are discarded.
		this.ids = new HashSet();
		for (long id : ids) {
			this.ids.add(id);
		}

		idsLoaded = true;
	}

	public synchronized boolean containsId(long id) {
		return ids.contains(id);
	}

	public String getScreenName() {
		return screenName;
	}

	public synchronized void addId(long id) {
		ids.add(id);
	}

	public synchronized void addMentions(List mentions) {
		newMentions.addAll(0, mentions);
		trimToLimit(newMentions);
		// As in addHomeStatuses, the first element's id is stored and an empty list throws.
		latestMentionId = ((Status) mentions.get(0)).getId();
	}

	public synchronized void addSentMessage(DirectMessage directMessage) {
		sentMessages.add(0, directMessage);
		trimToLimit(sentMessages);
		latestDirectMessageId = Math.max(latestDirectMessageId, directMessage.getId());
	}

	public synchronized void addMention(Status status) {
		newMentions.add(0, status);
		trimToLimit(newMentions);
		latestMentionId = status.getId();
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	public synchronized void removeUser(long userId) {
		ids.remove(userId);
		usersById.remove(userId);
	}

	public synchronized void addInboxMessages(List directMessages) {
		inboxMessages.addAll(0, directMessages);
		trimToLimit(inboxMessages);
		latestDirectMessageId = Math.max(latestDirectMessageId, ((DirectMessage) directMessages.get(0)).getId());
	}

	public synchronized void removeStatus(Status s) {
		// Removal matches by Status equals and leaves newHomeStatuses alone.
		homeStatuses.remove(s);
		oldHomeStatuses.remove(s);
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	public boolean isIdsLoaded() {
		return idsLoaded;
	}

	public synchronized ArrayList takeNewHomeStatuses() {
		// The copy is taken before newHomeStatuses is cleared below, so the caller gets exactly
		// the items just moved.
		ArrayList statuses = new ArrayList(newHomeStatuses);
		homeStatuses.addAll(0, newHomeStatuses);
		trimToLimit(homeStatuses);
		newHomeStatuses.clear();
		return statuses;
	}

	public synchronized void toggleId(long id) {
		if (ids.contains(id)) {
			ids.remove(id);
		} else {
			ids.add(id);
		}
	}

	public synchronized void addSentMessages(List directMessages) {
		sentMessages.addAll(0, directMessages);
		trimToLimit(sentMessages);
		latestDirectMessageId = Math.max(latestDirectMessageId, ((DirectMessage) directMessages.get(0)).getId());
	}

	public synchronized CachedUser getUser(long id) {
		return (CachedUser) usersById.get(id);
	}

	public synchronized ArrayList takeNewMentions() {
		ArrayList mentions = new ArrayList(newMentions);
		// Mentions move into oldHomeStatuses, not homeStatuses; removeStatus also searches this
		// list.
		oldHomeStatuses.addAll(0, newMentions);
		trimToLimit(oldHomeStatuses);
		newMentions.clear();
		return mentions;
	}

	public synchronized ArrayList mergeMessages() {
		// Inbox and sent are pooled and sorted newest first before the batch is prepended to
		// allMessages. Example: inbox ids 7 and 3 plus sent id 5 become 7, 5, 3.
		inboxMessages.addAll(sentMessages);
		Collections.sort(inboxMessages, new DirectMessageComparator());
		ArrayList newMessages = new ArrayList(inboxMessages);
		allMessages.addAll(0, inboxMessages);
		trimToLimit(allMessages);
		// Both staging lists are cleared so the next merge does not add these messages to
		// allMessages again.
		inboxMessages.clear();
		sentMessages.clear();
		return newMessages;
	}

	public boolean isFollowing(long id) {
		return followingIds.contains(id);
	}

	/**
	 * Returns the live list without locking, so the caller shares it with the synchronized
	 * writers.
	 */
	public ArrayList getHomeStatuses() {
		return homeStatuses;
	}

	public void setReadPosition(long readPosition) {
		savedPosition = readPosition;
	}

	public ArrayList getOldHomeStatuses() {
		return oldHomeStatuses;
	}

	public ArrayList getAllMessages() {
		return allMessages;
	}

	public long getLatestStatusId() {
		// An unset id of 0 is reported as 1, so callers never receive 0.
		return latestStatusId == 0 ? 1 : latestStatusId;
	}

	public long getLatestMentionId() {
		return latestMentionId == 0 ? 1 : latestMentionId;
	}

	public long getLatestDirectMessageId() {
		return latestDirectMessageId == 0 ? 1 : latestDirectMessageId;
	}

	public synchronized void clearHomeStatuses() {
		newHomeStatuses.clear();
		homeStatuses.clear();
	}

	public boolean hasFollowing() {
		return followingIds.size() != 0;
	}

	public ArrayList getFollowingUsers() {
		ArrayList users = new ArrayList();
		for (Iterator iterator = followingIds.iterator(); iterator.hasNext();) {
			// An id in followingIds with no usersById entry adds null to the result.
			users.add(usersById.get(iterator.next()));
		}

		return users;
	}

	public long getReadPosition() {
		return savedPosition;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	public boolean isFinished() {
		return finished;
	}

	public boolean isPaused() {
		return paused;
	}

}
