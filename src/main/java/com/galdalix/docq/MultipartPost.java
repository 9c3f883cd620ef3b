package com.galdalix.docq;

import com.galdalix.common.util.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * A multipart/form-data POST: fields and files are collected in order, send() writes them to the
 * URL and getResponse() gives the reply body (also for an error status).
 */
class MultipartPost {

	private final URL url;
	private final boolean followRedirects;
	private final String boundary = "----DocQBoundary" + Long.toHexString(System.nanoTime());
	// name and then either a String value or a ContentSource, in the order they were added
	private final List<Object[]> parts = new ArrayList<Object[]>();
	private String response;

	MultipartPost(URL url, boolean followRedirects) {
		this.url = url;
		this.followRedirects = followRedirects;
	}

	void addField(String name, String value) {
		parts.add(new Object[] { name, value });
	}

	/**
	 * The file is sent under fileName, or under its own name when fileName is empty.
	 */
	void addFile(String name, File file, String fileName) throws FileNotFoundException {
		FileSource source = new FileSource(file);
		if (fileName != null) {
			source.fileName = fileName;
		}
		parts.add(new Object[] { name, source });
	}

	void send() throws IOException {
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setInstanceFollowRedirects(followRedirects);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		conn.setChunkedStreamingMode(8192);
		OutputStream os = conn.getOutputStream();
		try {
			for (Object[] part : parts) {
				write(os, "--" + boundary + "\r\n");
				if (part[1] instanceof ContentSource) {
					ContentSource source = (ContentSource) part[1];
					write(os, "Content-Disposition: form-data; name=\"" + part[0] + "\"; filename=\""
							+ source.getFileName().replace("\"", "") + "\"\r\n");
					write(os, "Content-Type: " + source.getContentType() + "\r\n\r\n");
					source.writeTo(os);
				} else {
					write(os, "Content-Disposition: form-data; name=\"" + part[0] + "\"\r\n\r\n");
					write(os, (String) part[1]);
				}
				write(os, "\r\n");
			}
			write(os, "--" + boundary + "--\r\n");
		} finally {
			os.close();
		}
		InputStream is = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
		response = "";
		if (is != null) {
			response = new String(Utils.readAll(is), "UTF-8");
			is.close();
		}
		conn.disconnect();
	}

	/**
	 * The whole reply body, read by send().
	 */
	Reader getResponse() {
		return new StringReader(response);
	}

	private static void write(OutputStream os, String s) throws IOException {
		os.write(s.getBytes("UTF-8"));
	}
}
