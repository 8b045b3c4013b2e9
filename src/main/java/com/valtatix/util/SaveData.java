/*
 * Static helpers for small stored data: strings and string lists written with DataOutputStream
 * into app-private files, raw byte files, pictures saved under a storyread folder on external
 * storage after a free-space check, stream copying, and int values in per-key shared preferences.
 * List files share one layout: an int count followed by that many writeUTF strings, written by
 * writePhonumList and read back by both list readers. Most methods swallow exceptions. The readers
 * report failure as null or as an empty or partial result, so callers must check what they get.
 */
package com.valtatix.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;

public class SaveData {

	public static void writeString(Context context, String name, String phonenum) {
		FileOutputStream stream = null;
		try {
			ByteArrayOutputStream bou = new ByteArrayOutputStream();
			DataOutputStream dou = new DataOutputStream(bou);
			// writeUTF puts a two-byte length before the string, so the file must be read back
			// with readUTF, not as plain text.
			dou.writeUTF(phonenum);
			byte[] da = bou.toByteArray();
			// MODE_PRIVATE replaces any existing file of that name rather than appending.
			stream = context.openFileOutput(name,
					Context.MODE_PRIVATE);
			stream.write(da);
			stream.flush();
			bou.close();
			dou.close();
		} catch (Exception e) {
		} finally {
			try {
				// Has its own try because stream is still null if opening the file failed.
				stream.close();
			} catch (Exception ee) {
			}
		}
	}

	public static void write(Context context, String name, byte[] da) {
		FileOutputStream stream = null;
		try {
			stream = context.openFileOutput(name,
					Context.MODE_PRIVATE);
			stream.write(da);
			stream.flush();
		} catch (Exception e) {
		} finally {
			try {
				stream.close();
			} catch (Exception ee) {
			}
		}
	}

	public static void writePhonumList(Context context, String name,
			Vector<String> phonumlist) {
		FileOutputStream stream = null;
		try {
			ByteArrayOutputStream bou = new ByteArrayOutputStream();
			DataOutputStream dou = new DataOutputStream(bou);
			// For example, ["a","bc"] is written as the count 2, then each string with its own
			// length prefix.
			dou.writeInt(phonumlist.size());
			for (int i = 0; i < phonumlist.size(); i++) {
				dou.writeUTF(phonumlist.elementAt(i));
			}
			byte[] da = bou.toByteArray();
			stream = context.openFileOutput(name,
					Context.MODE_PRIVATE);
			stream.write(da);
			stream.flush();
			bou.close();
			dou.close();
		} catch (Exception e) {
		} finally {
			try {
				stream.close();
			} catch (Exception ee) {
			}
		}
	}

	public static void addPhoneNum(Context context, String name, String phonenum) {
		try {
			// Reads the whole list, appends one entry and rewrites the file. A missing file reads
			// as an empty list, so the first call creates a one-element file.
			Vector<String> vec = readPhoNumlistvec(context, name);
			vec.add("" + phonenum);
			writePhonumList(context, name, vec);
		} catch (Exception e) {

		}
	}

	public static Vector<String> readPhoNumlistvec(Context context, String name) {
		Vector<String> vec = new Vector<String>();
		FileInputStream stream = null;
		try {
			stream = context.openFileInput(name);
			DataInputStream din = new DataInputStream(stream);
			// A missing file or truncated data jumps to the catch, and any entries already read
			// are still returned.
			int num = din.readInt();
			for (int i = 0; i < num; i++) {
				String s = "" + din.readUTF();
				vec.add(s);
			}
		} catch (Exception e) {
		} finally {
			try {
				stream.close();
			} catch (Exception ee) {
			}
		}
		return vec;
	}

	public static String[] readPhoNumlist(Context context, String name) {
		String[] ss = null;
		FileInputStream stream = null;
		try {
			stream = context.openFileInput(name);
			DataInputStream din = new DataInputStream(stream);
			int num = din.readInt();
			String[] phonum = new String[num];
			for (int i = 0; i < num; i++) {
				phonum[i] = din.readUTF();
			}
			return phonum;
		} catch (Exception e) {
		} finally {
			try {
				stream.close();
			} catch (Exception ee) {
			}
		}

		// Reached only on failure, so callers get null rather than a partial array.
		return ss;
	}

	public static byte[] read(Context context, String name) {
		byte[] da = null;
		FileInputStream stream = null;
		try {
			stream = context.openFileInput(name);
			DataInputStream din = new DataInputStream(stream);
			// For a local file stream, available() is taken as the remaining length, so the array
			// is sized to the whole file before readFully fills it.
			da = new byte[stream.available()];
			din.readFully(da);

		} catch (Exception e) {
			da = null;
		} finally {
			try {
				stream.close();
			} catch (Exception ee) {
			}
		}
		return da;
	}

	public static boolean delDatabase(Context context, String dbname) {
		boolean suc = false;
		try {
			// suc only means no exception was thrown; deleteFile's own boolean result is not used.
			context.deleteFile(dbname);
			suc = true;
		} catch (Exception e) {

		}
		return suc;
	}

	public static void writefile(Context con, String name, byte[] b) {
		FileOutputStream stream = null;
		try {
			stream = con.openFileOutput(name,
					Context.MODE_PRIVATE);
			stream.write(b);
			stream.flush();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} finally {
			try {
				stream.close();
			} catch (Exception ee) {
			}
		}
	}

	public static byte[] readFileForSd(String name) {
		FileInputStream fis = null;
		byte[] result = null;
		try {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				String sdroot = Environment.getExternalStorageDirectory()
						.getAbsolutePath();
				// Files are read from a storyread folder at the external storage root; when
				// storage is not mounted, null is returned.
				String sdcardpath = sdroot + "/storyread/" + name;
				fis = new java.io.FileInputStream(sdcardpath);
				result = getByte(fis);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				fis.close();
			} catch (Exception ee) {
			}

		}

		return result;
	}

	public static boolean savePic(String name, byte[] imgcontent) {
		boolean isSuc = false;
		try {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				String sdroot = Environment.getExternalStorageDirectory()
						.getAbsolutePath();
				String sdcardpath = sdroot + "/storyread/";
				File f1 = new File(sdcardpath);
				if (!f1.exists()) {
					// mkdir creates only the last path element, which is enough because the
					// storage root already exists.
					f1.mkdir();
				}
				if (f1.canRead() && f1.canWrite()) {
					// Keeps one megabyte in reserve. With 5,000,000 bytes available, freeSpace is
					// 5,000,000 − 1,048,576 = 3,951,424, and a picture is written only if it is
					// smaller than that. When storage is unmounted, readSDCard_space returns -1,
					// freeSpace goes negative, and nothing is written.
					long protectSpace = 1024 * 1024L;
					long freeSpace = readSDCard_space() - protectSpace;
					if (freeSpace > imgcontent.length) {
						String filename = name;
						FileOutputStream fos = new FileOutputStream(sdcardpath
								+ filename);
						fos.write(imgcontent);
						fos.close();
						Log.v("web", "writepic." + filename + " len="
								+ imgcontent.length);
						isSuc = true;
					} else {
						Log.v("web",
								"sdcard is full dont write pic."
										+ imgcontent.length);
					}
				}

			} else {
				Log.v("web",
						"none sd card " + Environment.getExternalStorageState());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return isSuc;
	}

	public static long readSDCard_space() {
		// 未插入SDCard卡时返回-1
		long SD_free_space = -1;
		String flag = Environment.getExternalStorageState();
		if (android.os.Environment.MEDIA_MOUNTED.equals(flag)) {

			// 获取SDCard的根目录
			File SD_path = Environment.getExternalStorageDirectory();

			// 创建一个StatFs对象实例
			StatFs sf = new StatFs(SD_path.getPath());
			// 获取SDCard上一个扇区的大小（B)
			long size = sf.getBlockSize();
			// 获取SDCard上扇区的总个数
			long totalNum = sf.getBlockCount();
			// 获取SDCard上可用扇区的个数
			long availNum = sf.getAvailableBlocks();

			P.debug("web", "sd free space=" + (availNum * size));

			// For example, 1000 available blocks of 4096 bytes give 4,096,000 bytes.
			SD_free_space = availNum * size;

		}

		return SD_free_space;

	}

	public static long getSDcardSpace(File f) {
		StatFs stat = new StatFs(f.getPath());
		// Holds back four blocks, and casting to long before multiplying keeps the product from
		// overflowing int. For example, 4096 × (1004 − 4) = 4,096,000.
		long nAvailableCount = (long) stat.getBlockSize() * (stat
				.getAvailableBlocks() - 4L);

		Log.v("web", "free. " + nAvailableCount);

		return nAvailableCount;
	}

	public static long getSDcardTotalSpace() {

		String dir = Environment.getExternalStorageDirectory().getPath();

		File f = new File(dir);

		StatFs stat = new StatFs(f.getPath());
		// Applies the same four-block reserve to the total block count, so this is capacity, not
		// free space.
		long nAvailableCount = (long) stat.getBlockSize() * (stat
				.getBlockCount() - 4L);

		return nAvailableCount;
	}

	/**
	 * Reads in 1 KB chunks until end of stream and closes the input in every case, so the caller
	 * must not reuse it. Returns null if reading fails.
	 */
	public static byte[] copy(InputStream in) {
		byte[] da = null;
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[1024];
			while (true) {
				int bytesRead = in.read(buffer);
				if (bytesRead == -1) {
					break;
				}
				bout.write(buffer, 0, bytesRead);
			}
			da = bout.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				bout.close();
				in.close();
			} catch (Exception ioe) {
			}
		}
		return da;
	}

	public static byte[] getByte(InputStream ins) {
		return copy(ins);
	}

	/**
	 * The only instance method. Reads the URL's response into memory one byte at a time and
	 * returns null on a bad URL or an I/O error.
	 */
	public byte[] getByte(String urlstr) {
		byte[] da = null;
		InputStream input = null;

		try {
			URL ur = new URL(urlstr);
			URLConnection conn = ur.openConnection();
			input = conn.getInputStream();
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			DataOutputStream dou = new DataOutputStream(bao);
			while (true) {
				int ch = input.read();
				if (ch == -1) {
					break;
				}
				dou.writeByte(ch);
			}
			da = bao.toByteArray();
			bao.close();
			dou.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				input.close();
			} catch (Exception ee) {
			}
		}
		return da;
	}

	public static void setValue(Context con, String key, int value) {
		try {
			// Each key gets its own preferences file, named after the key, holding one int under
			// that same key.
			SharedPreferences passfile = con.getSharedPreferences(key,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor passfileEditor = passfile.edit();
			passfileEditor.putInt(key, value);
			passfileEditor.commit();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static int getValue(Context con, String key) {
		int value = 0;
		try {
			SharedPreferences sh = con.getSharedPreferences(key,
					Context.MODE_PRIVATE);
			// A missing key or any error reads as 0.
			value = sh.getInt(key, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return value;
	}
}
