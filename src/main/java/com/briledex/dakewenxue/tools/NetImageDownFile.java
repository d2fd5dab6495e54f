/*
 * Runs on AsyncTask's worker thread. It fetches the first URL passed to execute and copies the
 * response body into the file given at construction, creating the parent directories first. The
 * result is true only when a 200 response was copied through to the end of the stream.
 */
package com.briledex.dakewenxue.tools;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Downloads an image to a file (the user's avatar). */
public class NetImageDownFile extends AsyncTask<String, Void, Boolean> {
	private final String filePath;

	public NetImageDownFile(String filePath) {
		this.filePath = filePath;
	}

	@Override
	protected Boolean doInBackground(String... urls) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(urls[0]).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			// Any other status returns false before the file is opened.
			if (conn.getResponseCode() != 200) {
				return false;
			}
			File file = new File(filePath);
			file.getParentFile().mkdirs();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
			return true;
		} catch (Exception e) {
			// A timeout, I/O error or bad URL also ends as false.
			return false;
		}
	}
}
