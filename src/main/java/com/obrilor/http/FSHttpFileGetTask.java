package com.obrilor.http;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * A GET whose body goes to dir/fileName; FSHttpResponse.getLocalFile() names that file.
 * With reget, an existing file is continued from its end (Range request) instead of downloaded
 * again.
 */
public class FSHttpFileGetTask extends FSHttpGetTask {
	private File file;
	private boolean reget;

	/** path is the local file to write. */
	public FSHttpFileGetTask(String url, String path, int times, FSHttpHandler handler) {
		this(url, new File(path).getParent(), new File(path).getName(), false, times, handler);
	}

	public FSHttpFileGetTask(String url, String dir, String fileName, boolean reget, int times, FSHttpHandler handler) {
		super(url, times, handler);
		this.file = new File(dir, fileName);
		this.reget = reget;
	}

	@Override
	protected void send(HttpURLConnection conn) throws IOException {
		if (reget && file.exists()) {
			conn.setRequestProperty("Range", "bytes=" + file.length() + "-");
		}
	}

	@Override
	protected void receive(HttpURLConnection conn, FSHttpResponse resp) throws IOException {
		resp.localFile = file.getAbsolutePath();
		file.getParentFile().mkdirs();
		boolean append = reget && resp.code == HttpURLConnection.HTTP_PARTIAL;
		FileOutputStream out = new FileOutputStream(file, append);
		try {
			copy(conn.getInputStream(), out);
		} finally {
			out.close();
		}
	}
}
