/*
 * Looks up a row's image, new-mark, title, info and like views once, at construction, and hands
 * them out through getters, so a reused row can be filled without searching its view tree again.
 */
package com.valtatix.comm;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtatix.storyread.R;

/**
 * Holds the views of one main_list_item row, so a reused row is not searched again.
 */
public class ViewCache {
	private ImageView imageView, newimg;
	private TextView title, info, like;

	/**
	 * Any id missing from baseView leaves its field null, and the matching getter then returns
	 * null.
	 */
	public ViewCache(View baseView) {
		imageView = (ImageView) baseView.findViewById(R.id.img);
		newimg = (ImageView) baseView.findViewById(R.id.newimg);
		title = (TextView) baseView.findViewById(R.id.title);
		info = (TextView) baseView.findViewById(R.id.info);
		like = (TextView) baseView.findViewById(R.id.like);
	}

	public ImageView getImageView() {
		return imageView;
	}

	public ImageView getnewimg() {
		return newimg;
	}

	public TextView getTitle() {
		return title;
	}

	public TextView getInfo() {
		return info;
	}

	public TextView getLike() {
		return like;
	}
}
