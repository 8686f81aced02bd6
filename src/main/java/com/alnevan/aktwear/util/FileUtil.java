package com.alnevan.aktwear.util;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * File helpers.
 */
public class FileUtil {

	/** Told whether a download ended with the file saved. */
	public interface OnDownloadComplete {
		void onDownloadComplete(boolean isSuccess);
	}

	/**
	 * Downloads url to savePath over HTTP. Blocking, so call it off the UI thread; the listener
	 * runs on the calling thread. The body is written to a temporary file first and moved over
	 * savePath only on a 200 reply read to the end, so a failure leaves an existing file untouched.
	 * A null url gives false.
	 */
	public static void httpDownload(String url, String savePath, OnDownloadComplete listener) {
		boolean success = false;
		if (url != null) {
			File target = new File(savePath);
			File temp = new File(savePath + ".tmp");
			HttpURLConnection conn = null;
			InputStream in = null;
			OutputStream out = null;
			try {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(5000);
				conn.setReadTimeout(10000);
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					in = conn.getInputStream();
					out = new FileOutputStream(temp);
					byte[] buffer = new byte[4096];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
					out.close();
					out = null;
					target.delete();
					success = temp.renameTo(target);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				close(in);
				close(out);
				if (conn != null) {
					conn.disconnect();
				}
				temp.delete();
			}
		}
		if (listener != null) {
			listener.onDownloadComplete(success);
		}
	}

	private static void close(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// nothing left to do
			}
		}
	}
}
