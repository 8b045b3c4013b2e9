/*
 * Flattens a Story into a string map keyed by field name for list rows, with one constructor per
 * row layout.
 */
package com.valtatix.comm;

import java.util.HashMap;

public class ListItemObj {
	public Story story;
	/**存放要显示的数据*/
	public HashMap<String,String> hm=new HashMap<String,String>();
	public ListItemObj(Story st){
		this.story=st;
		hm.put("id", ""+st.id);
		hm.put("title", "#"+st.id+" "+st.title);
		String info=""+st.info;
		// Info longer than 36 characters is cut to its first 35, and "..." is appended in every
		// case: a 40-character info shows 35 characters plus "...", a 36-character one all 36 plus
		// "...". A null field becomes the text "null" through concatenation.
		if (info.length()>36) {
			info=st.info.substring(0,35);
		}
		hm.put("info", info+"...");
		hm.put("body1", ""+st.body1);
		hm.put("imageurl", ""+st.imgurl);
		hm.put("like", ""+st.like);
		hm.put("author", ""+st.author);
		hm.put("date", ""+st.date);
		hm.put("url", ""+st.url);
		
	}
	public ListItemObj(String id, String s1, String comm, String body1,
			String imgurl) {
		hm.put("id", id);
		hm.put("title", s1);
		hm.put("comm",comm);
		hm.put("body1", body1);
		hm.put("imageurl", imgurl);
	}
	/**
	 * Forum-entry layout; the type argument is not read and only selects this overload. Content is
	 * shortened the same way as info.
	 */
	public ListItemObj(Story st,int type){
		this.story=st;
		hm.put("id", ""+st.id);
		hm.put("idx", ""+st.idx);
		String info=""+st.content;
		if (info.length()>36) {
			info=st.content.substring(0,35);
		}
		hm.put("content", info+"...");
		hm.put("username", ""+st.username);
		hm.put("date", ""+st.date);		
	}
}
