/*
 * Loads images for a URL off the calling thread and hands them back through a Handler.
 * loadDrawable returns a still-held cached Drawable at once; otherwise it queues an Exce job. The
 * worker thread runs jobs in order through loadImageFromUrl, which tries the SD card file named by
 * the URL's MD5 first and the network second. The result is stored as a soft reference and posted
 * to the handler, which calls ImageCallback.imageLoaded. The hash map marks queued URLs so that
 * repeated requests add no duplicates.
 */
package com.valtatix.comm;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.valtatix.util.MD5;
import com.valtatix.util.P;
import com.valtatix.util.SaveData;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class AsyncImageLoader extends Thread {
	/**
	 * Pending jobs, always taken from index 0 so they run in the order added; also the monitor the
	 * worker waits on.
	 */
	Vector<Exce> vec = new Vector<Exce>();
	private Map<String, SoftReference<Drawable>> imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());
	private HashMap<String, String> hash = new HashMap<String, String>();

	/**
	 * The worker is a new Thread wrapping this object, so run executes on it while this Thread
	 * instance itself is never started.
	 */
	public AsyncImageLoader() {
		new Thread(this).start();
	}

	public void addAction(Exce exce) {
		vec.add(exce);
		synchronized (vec) {
			if (vec.size() > 0) {
				vec.notify();
			}
		}

	}

	public void run() {
		while (true) {
			synchronized (vec) {
				if (vec.size() > 0) {

				} else {
					try {
						// With no jobs the worker blocks until addAction notifies, then rechecks
						// the queue from the top.
						vec.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					continue;
				}
			}
			if (vec.size() > 0) {

				Exce e = vec.elementAt(0);
				e.fire();
				vec.removeElementAt(0);

			}
		}
	}

	public Drawable loadDrawable(final String imageUrl,
			final ImageCallback imageCallback) {
		if (imageCache.containsKey(imageUrl)) {
			SoftReference<Drawable> softReference = imageCache.get(imageUrl);
			Drawable drawable = softReference.get();
			if (drawable != null) {
				return drawable;
			}
			// The garbage collector cleared the soft reference, so the URL's queued mark is
			// dropped and the image is queued again below.
			hash.remove(imageUrl);
		}

		// The Handler binds to the thread calling loadDrawable, so imageLoaded runs there and not
		// on the worker.
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				imageCallback.imageLoaded((Drawable) message.obj, imageUrl);
			}
		};
		if (hash.containsKey(imageUrl)) {

		} else {
			addAction(new Exce(imageUrl, handler));
		}
		// Null means the image will arrive later through the callback, or is already queued.
		return null;
	}

	public static Drawable loadImageFromUrl(String url) {
		Drawable d = null;
		String rl = "";
		try {
			rl += MD5.toMD5(url);
			byte[] msgby = SaveData.readFileForSd(rl);
			// A stored file of one byte or less counts as absent and falls through to the
			// download.
			if (msgby != null && msgby.length > 1) {
				Bitmap bi = BitmapFactory.decodeByteArray(msgby, 0,
						msgby.length);
				d = new BitmapDrawable(bi);
				msgby = null;
			}
			P.debug("cmd", "read local=" + rl);
			if (d != null) {
				return d;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		InputStream sm = null;
		try {
			sm = (InputStream) new URL(url).getContent();
		} catch (Exception e) {
			e.printStackTrace();
		}
		byte[] imgdata = SaveData.getByte(sm);
		if (imgdata != null && imgdata.length > 0) {
			// Saved under the MD5 name so the next call reads the image from the SD card instead
			// of the network.
			SaveData.savePic(rl, imgdata);
			Bitmap bi = BitmapFactory
					.decodeByteArray(imgdata, 0, imgdata.length);
			d = new BitmapDrawable(bi);
			P.debug("cmd", "read http=" + rl);
		}

		return d;
	}

	public class Exce {
		private Handler handler;
		private String imageUrl = "";

		public Exce(String url, Handler h) {
			imageUrl = url;
			handler = h;
			// The mark stays set after loading; only loadDrawable removes it, when it finds the
			// cached reference cleared.
			hash.put(imageUrl, "have image");
		}

		public void fire() {
			Drawable d = loadImageFromUrl(imageUrl);

			// When loading fails nothing is cached or sent, so the callback is not called for that
			// URL.
			if (d != null) {
				imageCache.put(imageUrl, new SoftReference<Drawable>(d));
				Message message = handler.obtainMessage(0, d);
				handler.sendMessage(message);
			}
		}
	}

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}
}
