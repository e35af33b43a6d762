/*
 * Sends one file as a single multipart/form-data part named file. It opens a POST connection with
 * a random UUID boundary, writes the part header and streams the file in 4 KB chunks. It then
 * closes the body with the final boundary and reads the response body as UTF-8. A non-200 status
 * or any exception returns "", and the connection is disconnected in every case.
 */
package com.evritec.mallorder.base;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * 上传图片: 以multipart/form-data把文件POST到requestURL, 返回服务器的应答("1"为成功)
 */
public class FileImageUpload {
	private static final int TIME_OUT = 10 * 1000;
	private static final String CHARSET = "utf-8";
	private static final String LINE_END = "\r\n";
	private static final String PREFIX = "--";

	public static String uploadFile(File file, String requestURL, String fileName) {
		// A random UUID makes it unlikely that the boundary occurs inside the file's bytes.
		String boundary = UUID.randomUUID().toString();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(requestURL).openConnection();
			conn.setReadTimeout(TIME_OUT);
			conn.setConnectTimeout(TIME_OUT);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", CHARSET);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			// The two LINE_ENDs at the end make the blank line that closes the part headers; the
			// file bytes follow at once.
			String head = PREFIX + boundary + LINE_END
					+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"" + LINE_END
					+ "Content-Type: application/octet-stream; charset=" + CHARSET + LINE_END + LINE_END;
			out.write(head.getBytes(CHARSET));
			InputStream in = new FileInputStream(file);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			// The leading CRLF ends the file data, and the trailing -- marks the last part.
			out.write((LINE_END + PREFIX + boundary + PREFIX + LINE_END).getBytes(CHARSET));
			out.flush();
			out.close();

			// Reading the status waits for the reply; anything but 200 returns "" without reading
			// the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			InputStream answer = conn.getInputStream();
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			while ((len = answer.read(buffer)) != -1) {
				text.write(buffer, 0, len);
			}
			answer.close();
			// trim drops surrounding whitespace, so a reply of "1\n" becomes "1".
			return text.toString(CHARSET).trim();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
