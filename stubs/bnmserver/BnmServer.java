// Stand-in for the app's servlet back end (the real server can't be had). It speaks the protocol of
// SERVER.md and keeps users, photos with their images, likes, comments and feedback in memory only.
package bnmserver;

import com.google.gson.Gson;
import com.melritec.bnm.vo.Comment;
import com.melritec.bnm.vo.NicePhoto;
import com.melritec.bnm.vo.SelfCenterInfo;
import com.melritec.bnm.vo.User;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class BnmServer {
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final Pattern ENDING = Pattern.compile("\\.[A-Za-z0-9]{1,5}");
	private static final String NO_USER = "[{\"userId\":-1}]";
	private static final Gson GSON = new Gson();
	private static final Comparator<Photo> OLDEST_FIRST = Comparator.comparing(Photo::time).thenComparingInt(Photo::id);

	private record Photo(int id, int ownerId, String image, String text, LocalDateTime time) {}
	private record Note(int id, int photoId, int ownerId, String text) {}
	private record Like(int userId, int photoId) {}
	private record Feedback(int userId, String userName, String text) {}

	/** Posted fields, trimmed; a missing field reads as "", a bad number as fallback. */
	private record Form(Map<String, String> map) {
		String s(String key) {
			return map.getOrDefault(key, "").trim();
		}

		int n(String key, int fallback) {
			try {
				return Integer.parseInt(s(key));
			} catch (NumberFormatException e) {
				return fallback;
			}
		}
	}

	private final HttpServer server;
	private final ExecutorService pool = Executors.newFixedThreadPool(4);
	private final Object lock = new Object();
	// Users are never removed, so user n is users.get(n - 1); headImageUrl holds an image name.
	private final List<User> users = new ArrayList<>();
	private final Map<Integer, Photo> photos = new LinkedHashMap<>();
	private final List<Like> likes = new ArrayList<>();
	private final List<Note> comments = new ArrayList<>();
	private final List<Feedback> feedback = new ArrayList<>();
	private final Map<String, byte[]> images = new HashMap<>();
	private int photoSeq, commentSeq, headSeq;

	private BnmServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(pool);
	}

	public static BnmServer start(int port) throws IOException {
		BnmServer s = new BnmServer(port);
		s.server.start();
		return s;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + getPort() + "/BNM/";
	}

	public static void main(String[] args) throws IOException {
		BnmServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println(s.getUrl());
	}

	private void handle(HttpExchange ex) throws IOException {
		int status = 200;
		String type = "text/plain; charset=UTF-8";
		byte[] body;
		try {
			String path = ex.getRequestURI().getPath();
			String host = ex.getRequestHeaders().getFirst("Host");
			String base = "http://" + (host == null ? "127.0.0.1:" + getPort() : host) + "/BNM/";
			if (path.startsWith("/BNM/images/")) {
				String name = path.substring("/BNM/images/".length());
				synchronized (lock) {
					body = images.get(name);
				}
				if (body != null)
					type = name.toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg";
			} else {
				String text = path.startsWith("/BNM/") ? reply(path.substring(5), form(ex), base) : null;
				body = text == null ? null : text.getBytes(StandardCharsets.UTF_8);
			}
			if (body == null) {
				status = 404;
				body = "not found".getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			status = 500;
			body = "error".getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	/** Fields of the urlencoded body. */
	private static Form form(HttpExchange ex) throws IOException {
		Map<String, String> f = new HashMap<>();
		String posted = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String part : posted.split("&")) {
			if (part.isEmpty())
				continue;
			int eq = part.indexOf('=');
			String key = eq < 0 ? part : part.substring(0, eq);
			String value = eq < 0 ? "" : part.substring(eq + 1);
			f.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
					URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return new Form(f);
	}

	private String reply(String name, Form f, String base) {
		synchronized (lock) {
			return switch (name) {
				case "LoginServlet" -> login(f.s("name"), f.s("password"), base);
				case "RegisterServlet" -> register(f, base);
				case "ShowPhotosServlet" -> showPhotos(f, base);
				case "PraisedPhotosListServlet" -> GSON.toJson(likes.stream()
						.filter(l -> l.userId() == f.n("userid", 0)).map(l -> String.valueOf(l.photoId())).toList());
				case "ClickLikeServlet" -> clickLike(user(f.n("userid", 0)), photos.get(f.n("photoid", 0)));
				case "PhotoCommentsListServlet" -> comments(f.n("photoid", 0), base);
				case "PublishCommentServlet" -> publishComment(f);
				case "SelfCenterInfoServlet" -> centerInfo(user(f.n("userid", 0)), null, false, base);
				case "OtherCenterInfoServlet" ->
					centerInfo(user(f.n("userid", 0)), user(f.n("myid", 0)), true, base);
				case "AllPhotosListServlet" -> photoList(p -> p.ownerId() == f.n("userid", 0), base);
				case "DeletePhotoServlet" -> deletePhoto(f.n("userid", 0), f.n("photoid", 0));
				case "FeedBackServlet" -> {
					feedback.add(new Feedback(f.n("userid", 0), f.s("username"), f.s("feedback")));
					yield "1";
				}
				case "UpdatePersonalInfoServlet" -> updateInfo(f, base);
				case "SaveImageServlet2" -> saveImage(f);
				default -> null;
			};
		}
	}

	private String login(String name, String password, String base) {
		for (User u : users)
			if ((name.equals(u.getNickName()) || name.equals(u.getPhone()))
					&& password.equals(u.getPassword()))
				return "[" + GSON.toJson(view(u, base)) + "]";
		return NO_USER;
	}

	private String register(Form f, String base) {
		String nick = f.s("nickname");
		String phone = f.s("phone");
		String password = f.s("password");
		if (nick.isEmpty() || phone.isEmpty() || password.isEmpty()
				|| users.stream().anyMatch(u -> u.getNickName().equals(nick) || u.getPhone().equals(phone)))
			return NO_USER;
		User u = new User();
		u.setUserId(users.size() + 1);
		u.setNickName(nick);
		u.setPhone(phone);
		u.setPassword(password);
		u.setSex("");
		u.setHeadImageUrl("");
		users.add(u);
		return "[" + GSON.toJson(view(u, base)) + "]";
	}

	private String showPhotos(Form f, String base) {
		LocalDateTime time;
		try {
			time = LocalDateTime.parse(f.s("lastUpdateTime"), TIME);
		} catch (DateTimeParseException e) {
			return "[]";
		}
		String sex = f.s("sexString");
		Predicate<Photo> ofSex = p -> sex.equals("3") || sex.equals(users.get(p.ownerId() - 1).getSex());
		Stream<Photo> s;
		if (f.map().containsKey("lastQueryIndex"))
			s = newest(ofSex.and(p -> !p.time().isAfter(time))).skip(Math.max(0, f.n("lastQueryIndex", 0))).limit(2);
		else // a pull-down: oldest first, as the app puts each photo on top in turn
			s = photos.values().stream().filter(ofSex.and(p -> p.time().isAfter(time))).sorted(OLDEST_FIRST);
		return GSON.toJson(s.map(p -> nicePhoto(p, base)).toList());
	}

	private String clickLike(User u, Photo p) {
		if (u == null || p == null || likes.contains(new Like(u.getUserId(), p.id())))
			return "0";
		likes.add(new Like(u.getUserId(), p.id()));
		return "1";
	}

	private String comments(int photoId, String base) {
		return GSON.toJson(comments.stream().filter(c -> c.photoId() == photoId)
				.sorted(Comparator.comparingInt(Note::id).reversed()).map(c -> {
					User o = users.get(c.ownerId() - 1);
					return new Comment(c.id(), c.photoId(), c.ownerId(), c.text(),
							url(base, o.getHeadImageUrl()), o.getNickName());
				}).toList());
	}

	private String publishComment(Form f) {
		String text = f.s("commenttext");
		Photo p = photos.get(f.n("photoid", 0));
		User u = user(f.n("userid", 0));
		if (text.isEmpty() || p == null || u == null)
			return "0";
		comments.add(new Note(++commentSeq, p.id(), u.getUserId(), text));
		return "1";
	}

	/** The center of u; another's center ranks as "<u's rank>*<my rank>" and leaves out u's password. */
	private String centerInfo(User u, User me, boolean other, String base) {
		if (u == null || (other && me == null))
			return "[]";
		User v = view(u, base);
		if (other)
			v.setPassword("");
		SelfCenterInfo info = new SelfCenterInfo();
		info.setUser(v);
		info.setYanzhiPaiming(rank(u) + (other ? "*" + rank(me) : ""));
		return GSON.toJson(List.of(info));
	}

	private String photoList(Predicate<Photo> which, String base) {
		return GSON.toJson(newest(which).map(p -> nicePhoto(p, base)).toList());
	}

	private String deletePhoto(int userId, int photoId) {
		Photo p = photos.get(photoId);
		if (p == null || p.ownerId() != userId)
			return "0";
		photos.remove(photoId);
		images.remove(p.image());
		likes.removeIf(l -> l.photoId() == photoId);
		comments.removeIf(c -> c.photoId() == photoId);
		return "1";
	}

	private String updateInfo(Form f, String base) {
		User u = user(f.n("userid", 0));
		if (u == null)
			return "false";
		String nick = f.s("nickname");
		String sex = f.s("sex");
		if (!nick.isEmpty())
			u.setNickName(nick);
		u.setAge(f.n("age", u.getAge()));
		if (sex.equals("1") || sex.equals("2"))
			u.setSex(sex);
		byte[] head = decode(f.s("headimage"));
		if (head.length == 0)
			return "true";
		images.remove(u.getHeadImageUrl());
		u.setHeadImageUrl("head" + u.getUserId() + "_" + ++headSeq + ".jpg");
		images.put(u.getHeadImageUrl(), head);
		return "true" + url(base, u.getHeadImageUrl());
	}

	private String saveImage(Form f) {
		User u = user(f.n("user_id", 0));
		byte[] bytes = decode(f.s("imgString"));
		if (u == null || bytes.length == 0)
			return "no";
		String ending = f.s("houzhui");
		int id = ++photoSeq;
		String name = "photo" + id + (ENDING.matcher(ending).matches() ? ending : ".jpg");
		images.put(name, bytes);
		photos.put(id, new Photo(id, u.getUserId(), name, f.s("addText"), LocalDateTime.now()));
		return "yes";
	}

	/** Photos matching which, newest first. */
	private Stream<Photo> newest(Predicate<Photo> which) {
		return photos.values().stream().filter(which).sorted(OLDEST_FIRST.reversed());
	}

	private NicePhoto nicePhoto(Photo p, String base) {
		User o = users.get(p.ownerId() - 1);
		int yanzhi = (int) likes.stream().filter(l -> l.photoId() == p.id()).count();
		int commentNum = (int) comments.stream().filter(c -> c.photoId() == p.id()).count();
		return new NicePhoto(p.id(), p.ownerId(), url(base, p.image()), TIME.format(p.time()), yanzhi,
				commentNum, p.text(), url(base, o.getHeadImageUrl()), o.getNickName(), o.getSex());
	}

	/** A copy of u for a reply: computed yanzhi, full head image address, no null text. */
	private User view(User u, String base) {
		User v = new User();
		v.setUserId(u.getUserId());
		v.setNickName(u.getNickName());
		v.setPhone(u.getPhone());
		v.setPassword(u.getPassword());
		v.setAge(u.getAge());
		v.setSex(u.getSex());
		v.setYanzhi(yanzhi(u.getUserId()));
		v.setHeadImageUrl(url(base, u.getHeadImageUrl()));
		return v;
	}

	private int yanzhi(int userId) {
		return (int) likes.stream().filter(l -> photos.get(l.photoId()).ownerId() == userId).count();
	}

	/** Percentage of all users whose total yanzhi is strictly below u's. */
	private int rank(User u) {
		int mine = yanzhi(u.getUserId());
		return (int) (users.stream().filter(o -> yanzhi(o.getUserId()) < mine).count() * 100 / users.size());
	}

	private User user(int n) {
		return n >= 1 && n <= users.size() ? users.get(n - 1) : null;
	}

	private static String url(String base, String name) {
		return name.isEmpty() ? "" : base + "images/" + name;
	}

	private static byte[] decode(String text) {
		try {
			return Base64.getMimeDecoder().decode(text);
		} catch (IllegalArgumentException e) {
			return new byte[0];
		}
	}
}
