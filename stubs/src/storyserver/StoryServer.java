/*
 * Stand-in for the story server, which can't be had here. A small HTTP server on 127.0.0.1 that
 * keeps the stories of a data file (stubs/stories.xml) in memory, counts likes, stores posted
 * comments and answers the app's Story?type=... requests with gzip-compressed XML, plus the
 * pictures under /myapp/img/ from the img folder beside the data file.
 * Run on its own: java stubs/src/storyserver/StoryServer.java [data file] [port]
 */
package storyserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.GZIPOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class StoryServer {
	static final int PAGE = 10;
	static final long DAY = 24L * 3600 * 1000;

	static class Comment {
		int idx;
		String username, date, content;
	}

	static class Story {
		int id, like;
		String title, body1, url, imgurl, info, author, date;
		/** when the story was last opened, liked or commented; 0 for never */
		long active;
		List<Comment> comments = new ArrayList<>();
	}

	/**
	 * Every story, like, comment and activity time lives only in this map, keyed by id in
	 * ascending order; nothing is written back to the data file.
	 */
	final TreeMap<Integer, Story> stories = new TreeMap<>();
	final File imgdir;
	final HttpServer http;

	public StoryServer(String dataFile, int port) throws Exception {
		File data = new File(dataFile);
		imgdir = new File(data.getParentFile(), "img");
		long now = System.currentTimeMillis();
		NodeList items = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(data)
				.getDocumentElement().getElementsByTagName("item");
		for (int i = 0; i < items.getLength(); i++) {
			Element e = (Element) items.item(i);
			Story s = new Story();
			s.id = Integer.parseInt(text(e, "id"));
			s.like = Integer.parseInt(text(e, "like"));
			s.title = text(e, "title");
			s.body1 = text(e, "body1");
			s.url = text(e, "url");
			s.imgurl = text(e, "imgurl");
			s.info = text(e, "info");
			s.author = text(e, "author");
			// Dates are rebuilt from daysago at each start, so the stories always look recent.
			s.date = day(now - Integer.parseInt(text(e, "daysago")) * DAY);
			NodeList cs = e.getElementsByTagName("comment");
			for (int j = 0; j < cs.getLength(); j++) {
				Element c = (Element) cs.item(j);
				addComment(s, text(c, "username"), text(c, "content"),
						now - Integer.parseInt(text(c, "daysago")) * DAY);
			}
			stories.put(s.id, s);
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/myapp/Story", this::story);
		http.createContext("/myapp/img/", this::image);
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws Exception {
		String data = args.length > 0 ? args[0] : "stubs/stories.xml";
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
		new StoryServer(data, port);
		System.out.println("story server on 127.0.0.1:" + port + " with " + data);
	}

	private static String text(Element e, String tag) {
		return e.getElementsByTagName(tag).item(0).getTextContent().trim();
	}

	private static String day(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
	}

	private static void addComment(Story s, String username, String content, long millis) {
		Comment c = new Comment();
		c.idx = s.comments.size() + 1;
		c.username = username;
		c.content = content;
		c.date = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis));
		s.comments.add(c);
	}

	private void image(HttpExchange ex) throws IOException {
		File f = new File(imgdir, new File(ex.getRequestURI().getPath()).getName());
		if (!f.isFile()) {
			send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		// octet-stream, so that URL.getContent() on a desktop JVM hands back an InputStream
		send(ex, 200, "application/octet-stream", Files.readAllBytes(f.toPath()));
	}

	private void story(HttpExchange ex) throws IOException {
		Map<String, String> q = new HashMap<>();
		String query = ex.getRequestURI().getRawQuery();
		for (String pair : (query == null ? "" : query).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		String xml;
		try {
			xml = answer(q);
		} catch (NumberFormatException e) {
			xml = null;
		}
		if (xml == null) {
			send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		try (GZIPOutputStream gz = new GZIPOutputStream(bout)) {
			gz.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml).getBytes(StandardCharsets.UTF_8));
		}
		ex.getResponseHeaders().set("Content-Encoding", "gzip");
		send(ex, 200, "application/xml; charset=UTF-8", bout.toByteArray());
	}

	/** The XML for one request, or null for an unknown request or story. */
	synchronized String answer(Map<String, String> q) {
		String type = q.getOrDefault("type", "");
		boolean home = "1".equals(q.get("home"));
		Story s = q.containsKey("id") ? stories.get(Integer.parseInt(q.get("id"))) : null;
		long now = System.currentTimeMillis();
		List<Story> list = new ArrayList<>();
		switch (type) {
		case "0":
			if (home) {
				for (Story st : stories.descendingMap().values()) {
					if (list.size() < PAGE) list.add(st);
				}
			} else {
				// Lists ids from start down to end, skipping ids with no story; end is at least 1,
				// so start=25 and end=16 give the stories from 25 down to 16.
				int end = Math.max(1, Integer.parseInt(q.get("end")));
				for (int id = Integer.parseInt(q.get("start")); id >= end; id--) {
					if (stories.containsKey(id)) list.add(stories.get(id));
				}
			}
			return storyList(list);
		case "1":
			if (s == null) return null;
			s.active = now;
			return "<story><item><id>" + s.id + "</id><forumnums>" + s.comments.size() + "</forumnums></item></story>";
		case "2":
			if (s == null) return null;
			if ("1".equals(q.get("send"))) {
				String content = q.getOrDefault("con", "").trim();
				if (content.isEmpty()) return null;
				addComment(s, q.getOrDefault("ua", "?"), content, now);
				s.active = now;
				return "<forum></forum>";
			}
			// With home=1 this is the newest page: 23 comments give start 23 and end 14. Otherwise
			// the loop clamps the range to 1..size, and idx is 1-based.
			int start = home ? s.comments.size() : Integer.parseInt(q.get("start"));
			int end = home ? start - PAGE + 1 : Integer.parseInt(q.get("end"));
			StringBuilder sb = new StringBuilder("<forum>");
			for (int idx = Math.min(start, s.comments.size()); idx >= Math.max(1, end); idx--) {
				Comment c = s.comments.get(idx - 1);
				sb.append("<item>").append(el("id", "" + s.id)).append(el("idx", "" + c.idx))
						.append(el("username", c.username)).append(el("date", c.date))
						.append(el("content", c.content)).append("</item>");
			}
			return sb.append("</forum>").toString();
		case "3":
			// recommended: the most liked
			list.addAll(stories.values());
			list.sort(Comparator.comparingInt((Story st) -> st.like).thenComparingInt(st -> st.id).reversed());
			return storyList(list.subList(0, Math.min(PAGE, list.size())));
		case "5":
			// what others are reading: most recently opened, liked or commented
			for (Story st : stories.values()) {
				if (st.active > 0) list.add(st);
			}
			list.sort(Comparator.comparingLong((Story st) -> st.active).reversed());
			return storyList(list.subList(0, Math.min(PAGE, list.size())));
		case "4":
			if (s == null) return null;
			s.like++;
			s.active = now;
			return "<story><item><id>" + s.id + "</id><like>" + s.like + "</like></item></story>";
		default:
			return null;
		}
	}

	private String storyList(List<Story> list) {
		StringBuilder sb = new StringBuilder("<story><version>1</version>");
		sb.append(el("total", "" + stories.size())).append(el("ctime", "" + System.currentTimeMillis() / 1000));
		for (Story s : list) {
			sb.append("<item>").append(el("id", "" + s.id)).append(el("title", s.title))
					.append(el("body1", s.body1)).append(el("url", s.url)).append(el("imgurl", s.imgurl))
					.append(el("like", "" + s.like)).append(el("info", s.info))
					.append(el("author", s.author)).append(el("date", s.date)).append("</item>");
		}
		return sb.append("</story>").toString();
	}

	private static String el(String tag, String value) {
		String v = value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return "<" + tag + ">" + v + "</" + tag + ">";
	}

	private static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", contentType);
		// A length of -1 tells HttpServer that no body follows, which the empty 404 replies need.
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
