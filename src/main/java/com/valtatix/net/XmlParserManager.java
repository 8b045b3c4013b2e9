/*
 * Walks an XML stream with a kXML pull parser and turns its elements into Story values reported to
 * a NetCallBack. The content of each text node is kept in body, and each end tag copies body into
 * the matching field of one shared Story. The end of an item hands that same Story to netcallback
 * with status_item, and the end of a story or forum element signals status_last. The version,
 * total and ctime tags store into static fields instead.
 */
package com.valtatix.net;

import com.valtatix.comm.Const;
import com.valtatix.comm.NetCallBack;
import com.valtatix.comm.Story;
import org.kxml2.io.KXmlParser;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

public class XmlParserManager {
	private KXmlParser parser = null;
	/**
	 * Attribute values by name, cleared once per document and not per tag, so a later tag can
	 * still see an attribute set by an earlier one.
	 */
	private Hashtable hash = new Hashtable();
	private Hashtable hashtext = new Hashtable();
	/**
	 * Text of the most recent text event, read by the end tags: for <id>42</id> the id end tag
	 * sets story.id to "42".
	 */
	private String body = "";
	NetCallBack callback;
	/**
	 * One instance for the parser's lifetime whose fields are never reset, so an item lacking some
	 * tag keeps the previous item's value, and every callback receives this same object.
	 */
	Story story;
	/** 可以定制内容来源 */
	public int parserAction = Const.parser_next;

	public XmlParserManager(NetCallBack incallback) {
		callback = incallback;
		story = new Story();
	}

	/** xml解析开始 */
	public void ParserXml(InputStream stream) throws Exception {

		// A new parser on each call, so each stream is parsed from its start.
		parser = new KXmlParser();
		int type;
		hash.clear();
		parser.setInput(new InputStreamReader(stream));
		type = parser.getEventType();
		while (type != XmlPullParser.END_DOCUMENT) {
			if (type == XmlPullParser.START_DOCUMENT) {
				System.out.println("=================startdoc."
						+ parser.getName());
			} else if (type == XmlPullParser.END_DOCUMENT) {
				System.out.println("=================enddoc." + parser.getName());

			} else if (type == XmlPullParser.START_TAG) {
				parserStartTag(parser);

			} else if (type == XmlPullParser.END_TAG) {
				parserEndTag(parser);
				System.out.println("end_tag." + parser.getName());

			} else if (type == XmlPullParser.TEXT) {
				body = parser.getText() + "";
			}
			type = parser.next();
		}
	}

	/** 开始标签处理 */
	private void parserStartTag(KXmlParser parser) throws Exception {
		int attcount = parser.getAttributeCount();

		for (int i = 0; i < attcount; i++) {
			hash.put(parser.getAttributeName(i), parser.getAttributeValue(i));
		}

		String tag = parser.getName();
		// Attributes of bv and page are only printed; input is matched but nothing is done with
		// it.
		if (tag.equals("bv")) {
			String id = "none";
			String co = "none";
			String name = "none";
			if (hash.containsKey("id")) {
				id = (String) hash.get("id");
			}
			if (hash.containsKey("color")) {
				co = (String) hash.get("color");
			}
			if (hash.containsKey("name")) {
				name = (String) hash.get("name");
			}
			System.out.println("id." + id + " color." + co + " name." + name);

		} else if (tag.equals("page")) {
			String id = "none";
			String title = "none";
			if (hash.containsKey("id")) {
				id = (String) hash.get("id");
			}
			if (hash.containsKey("title")) {
				title = (String) hash.get("title");
			}
			System.out.println("id." + id + " title." + title);
		} else if (tag.equals("input")) {

		}

	}

	/** 结束标签处理 */
	private void parserEndTag(KXmlParser parser) throws Exception {

		String tag = parser.getName();
		if (tag.equals("version")) {
			Story.version = body;

		} else if (tag.equals("total")) {
			Story.total = body;

		} else if (tag.equals("item")) {

			// parserType is called at the first item, and parserAction then drops to parser_next,
			// so later items skip it until a caller sets parser_home again.
			if (callback != null) {
				if (parserAction == Const.parser_home) {
					callback.parserType(parserAction);
					parserAction = Const.parser_next;
				}
				callback.netcallback(story,Const.status_item);
			}

		} else if (tag.equals("id")) {
			story.id = body;
		} else if (tag.equals("title")) {
			story.title = body;
		} else if (tag.equals("body1")) {
			story.body1 = body;
		} else if (tag.equals("url")) {
			story.url = body;
		} else if (tag.equals("imgurl")) {
			story.imgurl = body;
		} else if (tag.equals("like")) {
			story.like = body;
		} else if (tag.equals("info")) {
			story.info = body;
		} else if (tag.equals("author")) {
			story.author = body;
		} else if (tag.equals("date")) {
			story.date = body;
		} else if (tag.equals("idx")) {
			story.idx = body;
		} else if (tag.equals("content")) {
			story.content = body + "";
		} else if (tag.equals("username")) {
			story.username = body;
		} else if (tag.equals("story")) {
			// Signals the end of the list with a null message and status_last.
			callback.netcallback(null,Const.status_last);
		} else if (tag.equals("forum")) {
			callback.netcallback(null,Const.status_last);
		}else if (tag.equals("forumnums")) {
			story.forumnums=body;
		}else if (tag.equals("ctime")) {
			try {
				// A non-numeric value is logged, and Const.ctime keeps its previous value.
				Const.ctime=Integer.parseInt(body);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
}
