/*
 * Fetches XML with HTTP GET, gunzips it and feeds it to an XmlParserManager, which reports each
 * parsed item to the NetCallBack given to the constructor. exce and excehome call
 * getInputStreamFormUrl for the decoded text, set the parser's parserAction, then parse that text
 * and return it. The parser overloads instead parse data already held, such as the home cache. A
 * home request also writes the still-compressed response to the homepath file. The Context sits in
 * a static field, so the last constructed instance's context serves all of them.
 */
package com.valtatix.net;

import android.content.Context;

import com.valtatix.comm.Const;
import com.valtatix.comm.NetCallBack;
import com.valtatix.util.P;
import com.valtatix.util.SaveData;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**请求数据或内容和解析模块。主要用于产生下下载情况和解析故事内容*/
public class HttpConnector {
	/**
	 * Replaced on every request and shut down in getInputStreamFormUrl's finally block.
	 */
	HttpClient client = null;
	static Context con;
	XmlParserManager xmlparser;

	public HttpConnector(Context context, NetCallBack callback) {
		xmlparser = new XmlParserManager(callback);
		con = context;
	}

	/**从下载的byte数据流中解析*/
	public void parser(byte[] b) {
		try {
			ByteArrayInputStream bios = new ByteArrayInputStream(b);
			// The bytes must be gzip data, such as the home cache file written by
			// getInputStreamFormUrl; anything else fails in the GZIPInputStream and is only
			// logged.
			GZIPInputStream gin=new GZIPInputStream(bios);
			xmlparser.ParserXml(gin);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**从下载的文件流中解析*/
	public void parser(InputStream ins) {
		try {
			xmlparser.ParserXml(ins);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

   /**用于在请求过程中解析*/
	public String exce(String surl) throws Exception {
		try {
			String responseBody = getInputStreamFormUrl(surl,
					Const.parser_next);
			// Set after the download and before parsing, so the parser applies this action to the
			// whole document.
			xmlparser.parserAction = Const.parser_next;
			ByteArrayInputStream inbyte = new ByteArrayInputStream(
					responseBody.getBytes());
			xmlparser.ParserXml(inbyte);
			return responseBody;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

	}

	/**用于在主页和故事列表中的请求过程*/
	public String excehome(String surl, int parserType) throws Exception {
		try {
			String responseBody = getInputStreamFormUrl(surl, parserType);
			// With parser_home, the parser calls parserType once before the first item and then
			// falls back to parser_next.
			xmlparser.parserAction = parserType;
			ByteArrayInputStream inbyte = new ByteArrayInputStream(
					responseBody.getBytes());
			xmlparser.ParserXml(inbyte);
			return responseBody;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

	}

	/**首页请求过程*/
	public String excehome(String surl) throws Exception {
		try {
			String responseBody = getInputStreamFormUrl(surl, Const.parser_home);
			xmlparser.parserAction = Const.parser_home;
			ByteArrayInputStream inbyte = new ByteArrayInputStream(
					responseBody.getBytes());
			xmlparser.ParserXml(inbyte);
			return responseBody;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**真实的请求过程在这实现*/
	private String getInputStreamFormUrl(String surl, int requesttype)
			throws Exception {
		try {

			HttpParams httpParameters = new BasicHttpParams();
			// Set the timeout in milliseconds until a connection is
			// established.
			int timeoutConnection = 30000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			// Set the default socket timeout (SO_TIMEOUT)
			// in milliseconds which is the timeout for waiting for data.
			int timeoutSocket = 30000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			
			HttpConnectionParams.setSocketBufferSize(httpParameters, 8192);
			ArrayList<BasicHeader> formlist = new ArrayList<BasicHeader>();

			formlist.add(new BasicHeader("Accept", "*/*"));
			formlist.add(new BasicHeader("User-Agent", "Android_2.0"
					+ Const.ua));
			formlist.add(new BasicHeader("Accept-Encoding",
					"x-gzip, gzip, deflate"));

			formlist.add(new BasicHeader("Accept-Language", "zh-cn,zh;q=0.5"));
			formlist.add(new BasicHeader("Accept-Charset",
					"gb2312,utf-8,ISO-8859-1;q=0.7,*;q=0.7"));
			httpParameters.setParameter("http.default-headers", formlist);
			HttpProtocolParams.setUserAgent(httpParameters, "android");

			client = new DefaultHttpClient(httpParameters);

			HttpGet httpGet = new HttpGet(surl + "");
			P.debug("cmd", "start=" + surl);
			HttpResponse response = client.execute(httpGet);
			// Any status other than 200 aborts the request and throws, so callers get an exception
			// instead of a body.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				httpGet.abort();
				// The answer of a failed request is neither parsed nor kept as the home cache.
				throw new IOException("" + response.getStatusLine());
			}

			// Content-Encoding is only logged; the body is always treated as gzip below.
			Header[] headers = response.getHeaders("Content-Encoding");
			for (int i = 0; i < headers.length; i++) {
				P.debug("cmd", "head." + headers[i]);
			}
			HttpEntity entity = response.getEntity();
			response.getFirstHeader("Content-Type");

			InputStream ins = entity.getContent();
			byte[] homexml = null;
			if (requesttype == Const.parser_home) {
				// The home body is read fully into memory so it can be written to the cache and
				// then parsed from the same bytes, since the network stream can be read only once.
				homexml = copy(ins);
				SaveData.write(con, Const.homepath, homexml);
				P.debug("cmd", "homexml len gzip=" + homexml.length);
			}
			if (homexml != null) {
				ins = new ByteArrayInputStream(homexml);
				homexml = null;
			}
			// The returned string is complete before the finally block runs, so shutting the
			// connection manager down there does not cut the read short.
			return extractGZipStreamToString(ins, requesttype);

		} catch (Exception ee) {
			ee.printStackTrace();
			throw ee;
		} finally {
			// Runs on success and failure alike and releases the connections of the client built
			// for this request.
			try {
				if (client!=null) {
					client.getConnectionManager().shutdown();
				}				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Reads the stream to its end in 1024-byte chunks and returns every byte; an empty stream
	 * gives an empty array.
	 */
	public static byte[] copy(InputStream in) throws IOException {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();

		int bytesRead;
		byte[] buffer = new byte[1024];

		while ((bytesRead = in.read(buffer)) != -1) {
			bout.write(buffer, 0, bytesRead);
		}
		return bout.toByteArray();
	}

	/**
	 * Decompresses the whole stream and decodes it as UTF-8; input that is not gzip throws an
	 * IOException to the caller.
	 */
	private static String extractGZipStreamToString(InputStream gzipStream,
			int requesttype) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		InputStream ginput = new GZIPInputStream(gzipStream);
		P.debug("cmd", "ginlen." + ginput.available());
		copyStream(ginput, baos, requesttype);

		return baos.toString("UTF-8");

	}

	private static void copyStream(InputStream in, OutputStream out,
			int requesttype) throws IOException {

		BufferedInputStream bin = new BufferedInputStream(in);

		BufferedOutputStream bout = new BufferedOutputStream(out);

		int bytesRead = -1;
		byte[] buffer = new byte[2048];
		P.debug("cmd", "ins." + in + " t." + bytesRead);
		while ((bytesRead = bin.read(buffer)) != -1) {
			bout.write(buffer, 0, bytesRead);
		}
		// Without this flush, bytes still in the BufferedOutputStream would never reach the byte
		// array and the string would come out short.
		bout.flush();

	}

}
