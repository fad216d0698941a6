// Stand-in for the Twitter API (REST API v1, its search API, the user stream and xAuth sign-in),
// serving the calls twitter4j 2.2.6 makes for this app from state held in memory. It is an HTTP
// server on 127.0.0.1 only, with the user stream on a socket of its own; run it alone as README says.
// Sign-in is a plain stand-in: a known screen name and password get a token, and every other
// request names its user by that token; signatures are not checked.
package twitterapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TwitterApiStandIn implements HttpHandler {
	static final Pattern HASHTAG = Pattern.compile("#(\\w+)");
	static final Pattern MENTION = Pattern.compile("@(\\w+)");
	static final Pattern LINK = Pattern.compile("https?://\\S+");
	private static final String END = "";

	static class Account {
		long id;
		String screenName, name, password, location = "", description = "", url = "";
		int imageVersion;
		byte[] image;
		boolean verified;
		Set<Long> following = new LinkedHashSet<Long>();
	}

	static class Tweet {
		long id, userId, inReplyTo, retweetOf;
		String text;
		Date createdAt = new Date();
		byte[] photo;
		Set<Long> favoritedBy = new LinkedHashSet<Long>();
	}

	static class Message {
		long id, sender, recipient;
		String text;
		Date createdAt = new Date();
	}

	static class UserList {
		int id;
		long owner;
		String name, description;
		Set<Long> members = new LinkedHashSet<Long>();
		Set<Long> subscribers = new LinkedHashSet<Long>();
	}

	static class Stream {
		final long userId;
		final BlockingQueue<String> lines = new LinkedBlockingQueue<String>();

		Stream(long userId) {
			this.userId = userId;
		}
	}

	private final HttpServer server;
	private final ServerSocket streamSocket;
	private int imageRequests;
	private long nextId = 1000;
	private final Map<Long, Account> accounts = new LinkedHashMap<Long, Account>();
	private final Map<String, Long> tokens = new HashMap<String, Long>();
	private final List<Tweet> tweets = new ArrayList<Tweet>();
	private final List<Message> messages = new ArrayList<Message>();
	private final List<UserList> lists = new ArrayList<UserList>();
	private final List<Stream> streams = new CopyOnWriteArrayList<Stream>();

	/** Listens on 127.0.0.1 at the given port, or a free one when it is 0. */
	public TwitterApiStandIn(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread thread = new Thread(r, "twitter-api-stand-in");
			thread.setDaemon(true);
			return thread;
		}));
		server.start();
		streamSocket = new ServerSocket(port == 0 ? 0 : port + 1, 50, InetAddress.getByName("127.0.0.1"));
		Thread acceptor = new Thread(() -> {
			try {
				while (true) {
					Socket socket = streamSocket.accept();
					server.getExecutor().execute(() -> stream(socket));
				}
			} catch (IOException e) {
				// stopped
			}
		}, "twitter-api-stand-in-stream");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/** Points twitter4j's own settings at this server. */
	public void pointTwitter4jHere() {
		System.setProperty("twitter4j.oauth.consumerKey", "stand-in-key");
		System.setProperty("twitter4j.oauth.consumerSecret", "stand-in-secret");
		System.setProperty("twitter4j.restBaseURL", baseUrl() + "1/");
		System.setProperty("twitter4j.searchBaseURL", baseUrl());
		System.setProperty("twitter4j.uploadBaseURL", baseUrl() + "1/");
		System.setProperty("twitter4j.userStreamBaseURL", "http://127.0.0.1:" + streamSocket.getLocalPort() + "/2/");
		// twitter4j turns an access token URL starting with "http://" into https for xAuth; the
		// scheme in capitals keeps it on this plain HTTP server.
		System.setProperty("twitter4j.oauth.accessTokenURL", "HTTP" + baseUrl().substring(4) + "oauth/access_token");
	}

	/** Ends the open user streams. */
	public void closeStreams() {
		for (Stream stream : streams) {
			stream.lines.add(END);
		}
	}

	public void stop() {
		closeStreams();
		server.stop(0);
		try {
			streamSocket.close();
		} catch (IOException e) {
			// already closed
		}
	}

	// ---- seeding, the same calls the API handlers use

	public synchronized long addUser(String screenName, String name, String password) {
		Account account = new Account();
		account.id = ++nextId;
		account.screenName = screenName;
		account.name = name;
		account.password = password;
		accounts.put(account.id, account);
		return account.id;
	}

	public synchronized void follow(String who, String whom) {
		account(who).following.add(account(whom).id);
	}

	public synchronized long post(String screenName, String text) {
		return addTweet(account(screenName), text, 0, null).id;
	}

	public synchronized long postPhoto(String screenName, String text, byte[] photo) {
		return addTweet(account(screenName), text, 0, photo).id;
	}

	public synchronized void setProfileImage(String screenName, byte[] image) {
		account(screenName).image = image;
		account(screenName).imageVersion++;
	}

	/** How many times images were asked for. */
	public synchronized int imageRequests() {
		return imageRequests;
	}

	public synchronized long sendMessage(String from, String to, String text) {
		return addMessage(account(from), account(to), text).id;
	}

	public synchronized int addList(String owner, String name, String description, String... members) {
		UserList list = new UserList();
		list.id = (int) ++nextId;
		list.owner = account(owner).id;
		list.name = name;
		list.description = description;
		for (String member : members) {
			list.members.add(account(member).id);
		}
		lists.add(list);
		return list.id;
	}

	public synchronized void favorite(String who, long statusId) {
		findTweet(statusId).favoritedBy.add(account(who).id);
	}

	public synchronized boolean isFollowing(String who, String whom) {
		return account(who).following.contains(account(whom).id);
	}

	public synchronized boolean isSubscribed(String who, int listId) {
		return findList(listId).subscribers.contains(account(who).id);
	}

	/** The texts of the statuses a user has favorited, newest first. */
	public synchronized List<String> favorites(String screenName) {
		List<String> texts = new ArrayList<String>();
		for (Tweet tweet : newestFirst(tweets)) {
			if (tweet.favoritedBy.contains(account(screenName).id)) {
				texts.add(tweet.text);
			}
		}
		return texts;
	}

	/** The texts of a user's statuses, newest first. */
	public synchronized List<String> statusesOf(String screenName) {
		List<String> texts = new ArrayList<String>();
		for (Tweet tweet : newestFirst(tweets)) {
			if (tweet.userId == account(screenName).id) {
				texts.add(tweet.text);
			}
		}
		return texts;
	}

	/** The profile image a user uploaded, or null. */
	public synchronized byte[] imageOf(String screenName) {
		return account(screenName).image;
	}

	private synchronized Account account(String screenName) {
		for (Account account : accounts.values()) {
			if (account.screenName.equalsIgnoreCase(screenName)) {
				return account;
			}
		}
		return null;
	}

	private Tweet addTweet(Account author, String text, long inReplyTo, byte[] photo) {
		Tweet tweet = new Tweet();
		tweet.id = ++nextId;
		tweet.userId = author.id;
		tweet.text = photo == null ? text : text + " " + baseUrl() + "media/" + tweet.id;
		tweet.inReplyTo = inReplyTo;
		tweet.photo = photo;
		tweets.add(tweet);
		for (Stream stream : streams) {
			Account reader = accounts.get(stream.userId);
			if (stream.userId == author.id || reader.following.contains(author.id)
					|| mentions(tweet).contains(reader)) {
				stream.lines.add(write(status(tweet, stream.userId)));
			}
		}
		return tweet;
	}

	private Message addMessage(Account from, Account to, String text) {
		Message message = new Message();
		message.id = ++nextId;
		message.sender = from.id;
		message.recipient = to.id;
		message.text = text;
		messages.add(message);
		for (Stream stream : streams) {
			if (stream.userId == from.id || stream.userId == to.id) {
				stream.lines.add(write(map("direct_message", message(message))));
			}
		}
		return message;
	}

	private List<Account> mentions(Tweet tweet) {
		List<Account> mentioned = new ArrayList<Account>();
		Matcher matcher = MENTION.matcher(tweet.text);
		while (matcher.find()) {
			if (account(matcher.group(1)) != null) {
				mentioned.add(account(matcher.group(1)));
			}
		}
		return mentioned;
	}

	// ---- HTTP

	static class Fail extends RuntimeException {
		final int code;

		Fail(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	/**
	 * No rate limit is kept and no rate-limit headers are sent, unlike Twitter's API, which capped
	 * calls per hour and reported the remaining count in its response headers.
	 */
	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			Map<String, String> params = new HashMap<String, String>();
			Map<String, byte[]> files = new HashMap<String, byte[]>();
			readParams(exchange.getRequestURI().getRawQuery(), params);
			byte[] body = readAll(exchange.getRequestBody());
			String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			if (contentType != null && contentType.startsWith("multipart/form-data")) {
				readMultipart(body, contentType.substring(contentType.indexOf("boundary=") + 9), params, files);
			} else {
				readParams(new String(body, "UTF-8"), params);
			}
			String path = exchange.getRequestURI().getPath();
			if (path.startsWith("/avatar/") || path.startsWith("/media/")) {
				send(exchange, 200, "image/png", image(path));
			} else if (path.equals("/oauth/access_token")) {
				send(exchange, 200, "text/plain", signIn(params).getBytes("UTF-8"));
			} else {
				Object answer;
				synchronized (this) {
					answer = answer(path.replaceFirst("^/(1/)?", "").replaceFirst("\\.json$", ""), params, files,
							viewer(exchange));
				}
				send(exchange, 200, "application/json", write(answer).getBytes("UTF-8"));
			}
		} catch (Fail fail) {
			send(exchange, fail.code, "application/json", write(map("error", fail.getMessage())).getBytes("UTF-8"));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(exchange, 500, "application/json", write(map("error", String.valueOf(e))).getBytes("UTF-8"));
		}
	}

	private Account viewer(HttpExchange exchange) {
		return viewer(exchange.getRequestHeaders().getFirst("Authorization"));
	}

	private synchronized Account viewer(String authorization) {
		Matcher matcher = Pattern.compile("oauth_token=\"([^\"]*)\"").matcher(String.valueOf(authorization));
		Long id = matcher.find() ? tokens.get(URLDecoder.decode(matcher.group(1))) : null;
		if (id == null) {
			throw new Fail(401, "Could not authenticate you.");
		}
		return accounts.get(id);
	}

	private synchronized String signIn(Map<String, String> params) {
		Account account = account(params.get("x_auth_username"));
		if (account == null || !account.password.equals(params.get("x_auth_password"))) {
			throw new Fail(401, "Invalid user name or password");
		}
		String token = account.id + "-" + UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, account.id);
		return "oauth_token=" + token + "&oauth_token_secret=" + UUID.randomUUID().toString().replace("-", "")
				+ "&user_id=" + account.id + "&screen_name=" + account.screenName;
	}

	/**
	 * Serves the user stream on its own socket: the friend ids first, then a line for each new
	 * event. When it ends the connection is reset, as a dropped network does, so the reader sees
	 * an error rather than a finished stream.
	 */
	private void stream(Socket socket) {
		try {
			InputStream in = socket.getInputStream();
			String authorization = null;
			for (String header; (header = readLine(in)).length() > 0;) {
				if (header.toLowerCase(Locale.ENGLISH).startsWith("authorization:")) {
					authorization = header.substring(14).trim();
				}
			}
			Account reader = viewer(authorization);
			Stream stream = new Stream(reader.id);
			synchronized (this) {
				stream.lines.add(write(map("friends", new ArrayList<Long>(reader.following))));
				streams.add(stream);
			}
			OutputStream out = socket.getOutputStream();
			out.write("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nConnection: close\r\n\r\n".getBytes("UTF-8"));
			try {
				for (String line; (line = stream.lines.poll(30, TimeUnit.SECONDS)) != END;) {
					out.write(((line == null ? "" : line) + "\r\n").getBytes("UTF-8"));
					out.flush();
				}
			} finally {
				streams.remove(stream);
			}
		} catch (Fail fail) {
			try {
				socket.getOutputStream().write("HTTP/1.1 401 Unauthorized\r\nContent-Length: 0\r\n\r\n".getBytes("UTF-8"));
			} catch (IOException e) {
				// the reader went away
			}
		} catch (InterruptedException | IOException e) {
			// the reader went away
		} finally {
			try {
				socket.setSoLinger(true, 0);
				socket.close();
			} catch (IOException e) {
				// already gone
			}
		}
	}

	private static String readLine(InputStream in) throws IOException {
		StringBuilder line = new StringBuilder();
		for (int c; (c = in.read()) != -1 && c != '\n';) {
			if (c != '\r') {
				line.append((char) c);
			}
		}
		return line.toString();
	}

	private synchronized byte[] image(String path) {
		imageRequests++;
		if (path.startsWith("/media/")) {
			return findTweet(Long.parseLong(path.substring(7))).photo;
		}
		Account account = accounts.get(Long.parseLong(path.substring(8).split("_")[0]));
		if (account.image != null) {
			return account.image;
		}
		// a small square in a colour of the user's own
		return Png.solid(48, 48, (int) (account.id * 2654435761L) | 0xff000000);
	}

	private Object answer(String path, Map<String, String> params, Map<String, byte[]> files, Account me) {
		String[] parts = path.split("/");
		if (path.equals("statuses/home_timeline")) {
			List<Tweet> home = new ArrayList<Tweet>();
			for (Tweet tweet : tweets) {
				if (tweet.userId == me.id || me.following.contains(tweet.userId)) {
					home.add(tweet);
				}
			}
			return statuses(page(home, params, "count"), me.id);
		} else if (path.equals("statuses/mentions")) {
			List<Tweet> found = new ArrayList<Tweet>();
			for (Tweet tweet : tweets) {
				if (mentions(tweet).contains(me)) {
					found.add(tweet);
				}
			}
			return statuses(page(found, params, "count"), me.id);
		} else if (path.equals("statuses/user_timeline")) {
			return statuses(page(tweetsBy(user(params)), params, "count"), me.id);
		} else if (path.equals("statuses/update") || path.equals("statuses/update_with_media")) {
			String reply = params.get("in_reply_to_status_id");
			return status(addTweet(me, params.get("status"), reply == null ? 0 : Long.parseLong(reply),
					files.get("media[]")), me.id);
		} else if (parts[0].equals("statuses") && parts[1].equals("destroy")) {
			Tweet tweet = findTweet(Long.parseLong(parts[2]));
			if (tweet.userId != me.id) {
				throw new Fail(403, "You may not delete another user's status.");
			}
			// No delete notice goes to any open user stream, whereas Twitter's user stream told
			// readers when a status they had seen was deleted.
			tweets.remove(tweet);
			return status(tweet, me.id);
		} else if (parts[0].equals("statuses") && parts[1].equals("retweet")) {
			// Retweeting one's own status, or the same status twice, is accepted here; Twitter's
			// API refused both with a 403.
			Tweet original = findTweet(Long.parseLong(parts[2]));
			Tweet retweet = addTweet(me, "RT @" + accounts.get(original.userId).screenName + ": " + original.text, 0, null);
			retweet.retweetOf = original.id;
			return status(retweet, me.id);
		} else if (path.equals("direct_messages") || path.equals("direct_messages/sent")) {
			List<Message> found = new ArrayList<Message>();
			for (Message message : messages) {
				if ((path.endsWith("sent") ? message.sender : message.recipient) == me.id) {
					found.add(message);
				}
			}
			List<Object> answer = new ArrayList<Object>();
			for (Message message : page(found, params, "count")) {
				answer.add(message(message));
			}
			return answer;
		} else if (path.equals("direct_messages/new")) {
			return message(addMessage(me, user(params), params.get("text")));
		} else if (parts[0].equals("direct_messages") && parts[1].equals("destroy")) {
			for (Message message : messages) {
				if (message.id == Long.parseLong(parts[2]) && (message.sender == me.id || message.recipient == me.id)) {
					messages.remove(message);
					return message(message);
				}
			}
			throw new Fail(404, "No direct message with that id.");
		} else if (parts[0].equals("favorites") && parts.length == 3) {
			Tweet tweet = findTweet(Long.parseLong(parts[2]));
			// A repeated favorite succeeds quietly here; Twitter's API answered it with a 403.
			if (parts[1].equals("create")) {
				tweet.favoritedBy.add(me.id);
			} else {
				tweet.favoritedBy.remove(me.id);
			}
			return status(tweet, me.id);
		} else if (parts[0].equals("favorites")) {
			Account owner = parts.length == 2 ? named(parts[1]) : me;
			List<Tweet> found = new ArrayList<Tweet>();
			for (Tweet tweet : tweets) {
				if (tweet.favoritedBy.contains(owner.id)) {
					found.add(tweet);
				}
			}
			return statuses(page(found, params, "count"), me.id);
		} else if (path.equals("users/show")) {
			return user(user(params));
		} else if (path.equals("users/lookup")) {
			List<Object> found = new ArrayList<Object>();
			for (String id : String.valueOf(params.get("user_id")).split(",")) {
				if (accounts.containsKey(parseId(id))) {
					found.add(user(accounts.get(parseId(id))));
				}
			}
			return found;
		} else if (path.equals("users/search")) {
			List<Account> found = new ArrayList<Account>();
			String query = params.get("q").toLowerCase(Locale.ENGLISH);
			for (Account account : accounts.values()) {
				if (account.screenName.toLowerCase(Locale.ENGLISH).contains(query)
						|| account.name.toLowerCase(Locale.ENGLISH).contains(query)) {
					found.add(account);
				}
			}
			List<Object> answer = new ArrayList<Object>();
			for (Account account : page(found, params, "per_page")) {
				answer.add(user(account));
			}
			return answer;
		} else if (path.equals("friends/ids") || path.equals("followers/ids")) {
			Account account = user(params);
			List<Long> ids = new ArrayList<Long>();
			if (path.startsWith("friends")) {
				ids.addAll(account.following);
			} else {
				for (Account other : accounts.values()) {
					if (other.following.contains(account.id)) {
						ids.add(other.id);
					}
				}
			}
			Collections.reverse(ids);
			// All ids come back in one page with next_cursor 0 whatever cursor was sent; Twitter's
			// API paged them in blocks of up to 5000.
			return map("ids", ids, "next_cursor", 0, "previous_cursor", 0);
		} else if (path.equals("friendships/show")) {
			Account source = named(params.get("source_screen_name"));
			Account target = named(params.get("target_screen_name"));
			return map("relationship", map(
					"source", map("id", source.id, "screen_name", source.screenName,
							"following", source.following.contains(target.id),
							"followed_by", target.following.contains(source.id)),
					"target", map("id", target.id, "screen_name", target.screenName,
							"following", target.following.contains(source.id),
							"followed_by", source.following.contains(target.id))));
		} else if (path.equals("friendships/create") || path.equals("friendships/destroy")) {
			Account target = user(params);
			if (path.endsWith("create")) {
				// A user may follow themselves here, which Twitter's API refused, and no follow
				// event goes out on the user stream as it did on Twitter's.
				me.following.add(target.id);
			} else {
				me.following.remove(target.id);
			}
			return user(target);
		} else if (path.equals("lists/all")) {
			Account account = user(params);
			List<Object> found = new ArrayList<Object>();
			for (UserList list : lists) {
				if (list.owner == account.id || list.subscribers.contains(account.id)) {
					found.add(list(list, me.id));
				}
			}
			return found;
		} else if (path.equals("lists/statuses")) {
			UserList list = findList(Integer.parseInt(params.get("list_id")));
			List<Tweet> found = new ArrayList<Tweet>();
			for (Tweet tweet : tweets) {
				if (list.members.contains(tweet.userId)) {
					found.add(tweet);
				}
			}
			return statuses(page(found, params, "per_page"), me.id);
		} else if (path.equals("lists/subscribers/create") || path.equals("lists/subscribers/destroy")) {
			UserList list = findList(Integer.parseInt(params.get("list_id")));
			if (path.endsWith("create")) {
				list.subscribers.add(me.id);
			} else {
				list.subscribers.remove(me.id);
			}
			return list(list, me.id);
		} else if (path.equals("search")) {
			List<Tweet> found = new ArrayList<Tweet>();
			String query = params.get("q").toLowerCase(Locale.ENGLISH);
			for (Tweet tweet : tweets) {
				if (tweet.text.toLowerCase(Locale.ENGLISH).contains(query)) {
					found.add(tweet);
				}
			}
			List<Object> results = new ArrayList<Object>();
			for (Tweet tweet : page(found, params, "rpp")) {
				results.add(searchResult(tweet));
			}
			return map("results", results, "query", params.get("q"), "page", 1, "completed_in", 0.01,
					"max_id", found.isEmpty() ? 0 : found.get(found.size() - 1).id, "since_id", 0,
					"results_per_page", results.size(), "refresh_url", "");
		} else if (parts[0].equals("trends")) {
			return Collections.singletonList(map("as_of", utc("yyyy-MM-dd'T'HH:mm:ss'Z'", new Date()),
					"created_at", utc("yyyy-MM-dd'T'HH:mm:ss'Z'", new Date()), "trends", trends()));
		} else if (path.equals("account/update_profile")) {
			for (String field : new String[] { "name", "url", "location", "description" }) {
				if (params.containsKey(field)) {
					String value = params.get(field);
					if (field.equals("name")) me.name = value;
					if (field.equals("url")) me.url = value;
					if (field.equals("location")) me.location = value;
					if (field.equals("description")) me.description = value;
				}
			}
			return user(me);
		} else if (path.equals("account/update_profile_image")) {
			me.image = files.get("image");
			me.imageVersion++;
			return user(me);
		}
		throw new Fail(404, "Sorry, that page does not exist");
	}

	/** The hashtags of the stored statuses, the most used first. */
	private List<Object> trends() {
		final Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
		for (Tweet tweet : newestFirst(tweets)) {
			Matcher matcher = HASHTAG.matcher(tweet.text);
			while (matcher.find()) {
				Integer count = counts.get(matcher.group());
				counts.put(matcher.group(), count == null ? 1 : count + 1);
			}
		}
		List<String> names = new ArrayList<String>(counts.keySet());
		Collections.sort(names, (a, b) -> counts.get(b) - counts.get(a));
		List<Object> trends = new ArrayList<Object>();
		for (String name : names.subList(0, Math.min(10, names.size()))) {
			trends.add(map("name", name, "query", name, "url", baseUrl() + "search?q=" + name.substring(1)));
		}
		return trends;
	}

	/** Newest first, then since_id, max_id, page and the given count parameter (20 when absent). */
	private <T> List<T> page(List<T> items, Map<String, String> params, String countName) {
		long since = params.containsKey("since_id") ? Long.parseLong(params.get("since_id")) : 0;
		long max = params.containsKey("max_id") ? Long.parseLong(params.get("max_id")) : Long.MAX_VALUE;
		// count is not capped here; Twitter's API returned at most 200 statuses per timeline call
		// however many were asked for.
		int count = params.containsKey(countName) ? Integer.parseInt(params.get(countName)) : 20;
		int page = params.containsKey("page") ? Integer.parseInt(params.get("page")) : 1;
		List<T> kept = new ArrayList<T>();
		for (T item : newestFirst(items)) {
			long id = item instanceof Tweet ? ((Tweet) item).id
					: item instanceof Message ? ((Message) item).id : ((Account) item).id;
			if (id > since && id <= max) {
				kept.add(item);
			}
		}
		int from = Math.min(kept.size(), (page - 1) * count);
		return kept.subList(from, Math.min(kept.size(), from + count));
	}

	private static <T> List<T> newestFirst(List<T> items) {
		List<T> copy = new ArrayList<T>(items);
		Collections.reverse(copy);
		return copy;
	}

	private List<Tweet> tweetsBy(Account account) {
		List<Tweet> found = new ArrayList<Tweet>();
		for (Tweet tweet : tweets) {
			if (tweet.userId == account.id) {
				found.add(tweet);
			}
		}
		return found;
	}

	private Account user(Map<String, String> params) {
		return named(params.get("screen_name"));
	}

	private Account named(String screenName) {
		Account account = account(String.valueOf(screenName));
		if (account == null) {
			throw new Fail(404, "User not found: " + screenName);
		}
		return account;
	}

	private static long parseId(String id) {
		try {
			return Long.parseLong(id.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private Tweet findTweet(long id) {
		for (Tweet tweet : tweets) {
			if (tweet.id == id) {
				return tweet;
			}
		}
		throw new Fail(404, "No status found with that ID.");
	}

	private UserList findList(int id) {
		for (UserList list : lists) {
			if (list.id == id) {
				return list;
			}
		}
		throw new Fail(404, "No list found with that ID.");
	}

	// ---- JSON in the shapes twitter4j 2.2.6 reads

	private Map<String, Object> user(Account account) {
		int followers = 0;
		for (Account other : accounts.values()) {
			if (other.following.contains(account.id)) {
				followers++;
			}
		}
		// Every account is dated at the epoch and is never protected, while Twitter's API gave
		// each account its real creation date and protected flag.
		return map("id", account.id, "screen_name", account.screenName, "name", account.name,
				"location", account.location, "description", account.description,
				"url", account.url.length() == 0 ? null : account.url,
				"profile_image_url", baseUrl() + "avatar/" + account.id + "_" + account.imageVersion + "_normal.png",
				"followers_count", followers, "friends_count", account.following.size(),
				"statuses_count", tweetsBy(account).size(), "verified", account.verified,
				"protected", false, "created_at", utc("EEE MMM dd HH:mm:ss '+0000' yyyy", new Date(0)));
	}

	private List<Object> statuses(List<Tweet> found, long viewer) {
		List<Object> answer = new ArrayList<Object>();
		for (Tweet tweet : found) {
			answer.add(status(tweet, viewer));
		}
		return answer;
	}

	private Map<String, Object> status(Tweet tweet, long viewer) {
		int retweets = 0;
		for (Tweet other : tweets) {
			if (other.retweetOf == tweet.id) {
				retweets++;
			}
		}
		Tweet replied = tweet.inReplyTo == 0 ? null : findReplied(tweet.inReplyTo);
		// source always names "web" linked to this server, where Twitter's API named the client
		// application that posted the status.
		Map<String, Object> status = map("id", tweet.id, "text", tweet.text, "source", "<a href=\"" + baseUrl() + "\">web</a>",
				"created_at", utc("EEE MMM dd HH:mm:ss '+0000' yyyy", tweet.createdAt),
				"in_reply_to_status_id", tweet.inReplyTo == 0 ? null : tweet.inReplyTo,
				"in_reply_to_screen_name", replied == null ? null : accounts.get(replied.userId).screenName,
				"favorited", tweet.favoritedBy.contains(viewer), "retweet_count", retweets,
				"user", user(accounts.get(tweet.userId)), "entities", entities(tweet));
		if (tweet.retweetOf != 0) {
			Tweet original = findReplied(tweet.retweetOf);
			if (original != null) {
				status.put("retweeted_status", status(original, viewer));
			}
		}
		return status;
	}

	private Tweet findReplied(long id) {
		for (Tweet tweet : tweets) {
			if (tweet.id == id) {
				return tweet;
			}
		}
		return null;
	}

	private Map<String, Object> entities(Tweet tweet) {
		List<Object> hashtags = new ArrayList<Object>();
		List<Object> mentions = new ArrayList<Object>();
		List<Object> urls = new ArrayList<Object>();
		List<Object> media = new ArrayList<Object>();
		Matcher matcher = HASHTAG.matcher(tweet.text);
		while (matcher.find()) {
			hashtags.add(map("text", matcher.group(1), "indices", indices(matcher)));
		}
		matcher = MENTION.matcher(tweet.text);
		while (matcher.find()) {
			Account account = account(matcher.group(1));
			if (account != null) {
				mentions.add(map("screen_name", account.screenName, "name", account.name, "id", account.id,
						"indices", indices(matcher)));
			}
		}
		matcher = LINK.matcher(tweet.text);
		while (matcher.find()) {
			String url = matcher.group();
			if (tweet.photo != null && url.equals(baseUrl() + "media/" + tweet.id)) {
				media.add(map("id", tweet.id, "url", url, "expanded_url", url, "media_url", url,
						"media_url_https", url, "display_url", "pic/" + tweet.id, "type", "photo",
						"indices", indices(matcher), "sizes", map()));
			} else {
				urls.add(map("url", url, "expanded_url", url, "display_url", url.replaceFirst("^https?://", ""),
						"indices", indices(matcher)));
			}
		}
		return map("hashtags", hashtags, "user_mentions", mentions, "urls", urls, "media", media);
	}

	private static List<Integer> indices(Matcher matcher) {
		return java.util.Arrays.asList(matcher.start(), matcher.end());
	}

	private Map<String, Object> message(Message message) {
		Account sender = accounts.get(message.sender);
		Account recipient = accounts.get(message.recipient);
		return map("id", message.id, "text", message.text, "sender_id", sender.id, "recipient_id", recipient.id,
				"sender_screen_name", sender.screenName, "recipient_screen_name", recipient.screenName,
				"created_at", utc("EEE MMM dd HH:mm:ss '+0000' yyyy", message.createdAt),
				"sender", user(sender), "recipient", user(recipient));
	}

	private Map<String, Object> list(UserList list, long viewer) {
		Account owner = accounts.get(list.owner);
		return map("id", list.id, "name", list.name, "full_name", "@" + owner.screenName + "/" + list.name,
				"slug", list.name, "description", list.description, "mode", "public",
				"uri", "/" + owner.screenName + "/" + list.name, "member_count", list.members.size(),
				"subscriber_count", list.subscribers.size(), "following", list.subscribers.contains(viewer),
				"user", user(owner));
	}

	private Map<String, Object> searchResult(Tweet tweet) {
		Account author = accounts.get(tweet.userId);
		return map("id", tweet.id, "text", tweet.text, "from_user", author.screenName, "from_user_id", author.id,
				"from_user_name", author.name, "profile_image_url", user(author).get("profile_image_url"),
				"source", "&lt;a href=&quot;" + baseUrl() + "&quot;&gt;web&lt;/a&gt;",
				"created_at", utc("EEE, dd MMM yyyy HH:mm:ss '+0000'", tweet.createdAt), "entities", entities(tweet));
	}

	private static String utc(String format, Date date) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.ENGLISH);
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		return dateFormat.format(date);
	}

	static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	static String write(Object value) {
		if (value == null) {
			return "null";
		} else if (value instanceof Map) {
			StringBuilder json = new StringBuilder("{");
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				json.append(json.length() > 1 ? "," : "").append(write(entry.getKey())).append(':')
						.append(write(entry.getValue()));
			}
			return json.append('}').toString();
		} else if (value instanceof List) {
			StringBuilder json = new StringBuilder("[");
			for (Object item : (List<?>) value) {
				json.append(json.length() > 1 ? "," : "").append(write(item));
			}
			return json.append(']').toString();
		} else if (value instanceof String) {
			StringBuilder json = new StringBuilder("\"");
			for (char c : ((String) value).toCharArray()) {
				if (c == '"' || c == '\\') {
					json.append('\\').append(c);
				} else if (c < ' ') {
					json.append(String.format("\\u%04x", (int) c));
				} else {
					json.append(c);
				}
			}
			return json.append('"').toString();
		}
		return String.valueOf(value);
	}

	// ---- request reading

	private static void readParams(String query, Map<String, String> params) throws IOException {
		if (query == null || query.length() == 0) {
			return;
		}
		for (String pair : query.split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				params.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
						URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
			}
		}
	}

	private static void readMultipart(byte[] body, String boundary, Map<String, String> params,
			Map<String, byte[]> files) throws IOException {
		String text = new String(body, "ISO-8859-1");
		for (String part : text.split("--" + Pattern.quote(boundary))) {
			int headerEnd = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
			if (headerEnd < 0 || !name.find() || name.start() > headerEnd) {
				continue;
			}
			byte[] content = part.substring(headerEnd + 4, part.length() - 2).getBytes("ISO-8859-1");
			if (part.substring(0, headerEnd).contains("filename=")) {
				files.put(name.group(1), content);
			} else {
				params.put(name.group(1), new String(content, "UTF-8"));
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	/** Runs the stand-in alone with a few users, for trying the API by hand. */
	public static void main(String[] args) throws Exception {
		TwitterApiStandIn standIn = new TwitterApiStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		standIn.seedExample();
		System.out.println("Twitter API stand-in at " + standIn.baseUrl() + " (users alice, bob, carol; password \"secret\")");
		Thread.currentThread().join();
	}

	/** A small world: three users who follow each other, a few statuses, a message and a list. */
	public synchronized void seedExample() {
		addUser("alice", "Alice", "secret");
		addUser("bob", "Bob", "secret");
		addUser("carol", "Carol", "secret");
		account("bob").verified = true;
		follow("alice", "bob");
		follow("alice", "carol");
		follow("bob", "alice");
		post("bob", "Good morning #coffee");
		post("carol", "Reading http://example.com/news about #coffee");
		post("bob", "@alice lunch today?");
		sendMessage("carol", "alice", "See you at 6");
		addList("bob", "friends", "People I know", "alice", "carol");
	}
}
