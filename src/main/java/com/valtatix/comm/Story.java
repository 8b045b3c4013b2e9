/*
 * Holds one story or forum entry as public string fields and carries it between Android components
 * through Parcelable. copy, writeToParcel and createFromParcel each handle the same thirteen
 * instance fields. The static version and total are shared by all instances, set by the parser,
 * and neither copied nor parceled.
 */
package com.valtatix.comm;

import android.os.Parcel;
import android.os.Parcelable;

public class Story implements Parcelable {
	
	public String id=null;
	public String title=null;
	public String body1=null;
	public String url=null;
	public String imgurl=null;
	public String like=null;
	public String info=null;
	public String author=null;
	public String date=null;
	public String idx=null;
	public String content=null;
	public String username=null;
	/**
	 * Defaults to "0" so that a story without a forumnums tag still shows a count.
	 */
	public String forumnums="0";
	public static String version=null;
	public static String total=null;
	/**
	 * Field-by-field copy; the parser overwrites a single Story for every item, and a copy keeps
	 * this item's values.
	 */
	public Story copy(){
		Story story=new Story();
		story.id=id;
		story.title=title;
		story.body1=body1;
		story.url=url;
		story.imgurl=imgurl;
		story.like=like;
		story.info=info;
		story.author=author;
		story.date=date;
		story.idx=idx;
		story.content=content;
		story.username=username;
		story.forumnums=forumnums;
		
		return story;
	}
	/**
	 * 故事的寄存
	 * */
	
	public int describeContents() {
		// 0 because no file descriptors are written.
		return 0;
	}

	/**
	 * Fields are written in a fixed order that createFromParcel reads back exactly; a new field
	 * has to go at the same position in both.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(title);
		dest.writeString(body1);
		dest.writeString(url);
		dest.writeString(imgurl);
		dest.writeString(like);
		dest.writeString(info);
		dest.writeString(author);
		dest.writeString(date);
		dest.writeString(idx);
		dest.writeString(content);
		dest.writeString(username);
		dest.writeString(forumnums);
		
	}

	public static final Parcelable.Creator<Story> CREATOR = new Parcelable.Creator<Story>() {

		public Story createFromParcel(Parcel source) {
			Story st=new Story();
			st.id=source.readString();
			st.title=source.readString();
			st.body1=source.readString();
			st.url=source.readString();
			st.imgurl=source.readString();
			st.like=source.readString();
			st.info=source.readString();
			st.author=source.readString();
			st.date=source.readString();
			st.idx=source.readString();
			st.content=source.readString();
			st.username=source.readString();
			st.forumnums=source.readString();
			return st;
		}

		public Story[] newArray(int size) {
			return new Story[size];
		}
	};
	
	
		

}
