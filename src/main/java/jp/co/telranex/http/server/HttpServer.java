/*
 * Serves files under a root folder over HTTP using the JDK's com.sun.net.httpserver server. init
 * reads port, root and the mime extension-to-type pairs from a configuration. start creates the
 * server with one context on "/" whose handler forwards each exchange to handle, which gets the
 * file bytes through read and writes them with a content type chosen by extension. read keeps each
 * file's bytes in mapCache under its request path, and the print methods report the settings, the
 * cache and the mime map as text. start and stop are synchronized and treat a null server as the
 * stopped state.
 */
package jp.co.telranex.http.server;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import jp.co.telranex.util.config.IConfiguration;
import jp.co.telranex.util.log.CmnLogFactory;
import jp.co.telranex.util.log.CmnLogger;

/**
 * 静的ファイルを返すHTTPサーバ。
 * 設定の属性 port（既定 8080）と root（既定 カレントフォルダ）、子要素 mime（ext, type）を使う。
 */
public class HttpServer {
	static final CmnLogger logger = CmnLogFactory.getLogger();

	/**
	 * ポート番号。
	 */
	int port = 8080;
	/**
	 * ドキュメントルート。
	 */
	File root = new File(".");
	/**
	 * 拡張子とコンテントタイプ。
	 */
	Map<String, String> mapMime = new TreeMap<String, String>();
	/**
	 * 返したファイルのキャッシュ（パスごと）。
	 */
	Map<String, CacheEntry> mapCache = new TreeMap<String, CacheEntry>();

	com.sun.net.httpserver.HttpServer server;

	/**
	 * キャッシュ。
	 */
	static class CacheEntry {
		byte[] data;
		/**
		 * Set when read builds the entry on the first request for a path, so printCache shows when
		 * each file was first loaded.
		 */
		Date time = new Date();
	}

	/**
	 * 設定。
	 * @param config 設定情報
	 */
	public void init(IConfiguration config) {
		// Missing attributes keep the current values; a port that is not a number throws
		// NumberFormatException here.
		port = Integer.parseInt(config.getAttributes().get("port", String.valueOf(port)));
		root = new File(config.getAttributes().get("root", "."));
		for (IConfiguration mime : config.listChild("mime")) {
			// A later mime element with the same ext replaces an earlier one in the map.
			mapMime.put(mime.getAttributes().get("ext"), mime.getAttributes().get("type"));
		}
	}

	/**
	 * 開始。起動済みの場合は何もしない。
	 * @throws IOException 待ち受けできない場合
	 */
	public synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		// A backlog of 0 lets the JDK server use its system default backlog.
		server = com.sun.net.httpserver.HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				HttpServer.this.handle(ex);
			}
		});
		server.start();
		logger.info(this, "start port=" + port + " root=" + root.getAbsolutePath());
	}

	/**
	 * 停止。停止済みの場合は何もしない。
	 */
	public synchronized void stop() {
		if (server == null) {
			return;
		}
		server.stop(0);
		server = null;
		logger.info(this, "stop port=" + port);
	}

	/**
	 * リクエスト処理（GET, POST 共通）。
	 */
	void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			CacheEntry entry = read(path);
			if (entry == null) {
				// A length of -1 sends the headers with no response body.
				ex.sendResponseHeaders(404, -1);
				return;
			}
			// The extension is the text after the last dot; with no dot lastIndexOf gives -1, so
			// "/README" looks up "/README" itself and falls back to application/octet-stream.
			String ext = path.substring(path.lastIndexOf('.') + 1);
			String type = mapMime.get(ext);
			ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
			// An empty file is sent with -1, because 0 would tell the JDK server to use a chunked
			// body.
			ex.sendResponseHeaders(200, entry.data.length == 0 ? -1 : entry.data.length);
			OutputStream os = ex.getResponseBody();
			os.write(entry.data);
			os.close();
		} finally {
			// Closing in finally ends the exchange on the 404 path as well as when writing throws.
			ex.close();
		}
	}

	/**
	 * ルート下のファイルを読む。読んだことがあればキャッシュを返す。
	 * @param path リクエストパス
	 * @return キャッシュ（ファイルが無い場合null）
	 */
	synchronized CacheEntry read(String path) throws IOException {
		// The request path, which begins with '/', is joined under root; a directory or a missing
		// file gives null and so a 404.
		File file = new File(root, path);
		if (!file.isFile()) {
			return null;
		}
		// The cache is consulted only after the file is found on disk, so a file deleted after its
		// first read gets 404, while a file changed on disk is still served with the bytes first
		// read.
		CacheEntry entry = mapCache.get(path);
		if (entry == null) {
			entry = new CacheEntry();
			entry.data = Files.readAllBytes(file.toPath());
			mapCache.put(path, entry);
		}
		return entry;
	}

	public String printConfig() {
		return "port=" + port + "\nroot=" + root.getAbsolutePath()
				+ "\nrunning=" + (server != null);
	}

	public synchronized String printCache() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, CacheEntry> ent : mapCache.entrySet()) {
			sb.append(ent.getKey()).append("\t").append(ent.getValue().data.length)
					.append("\t").append(ent.getValue().time).append("\n");
		}
		return sb.toString();
	}

	public String printMime() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> ent : mapMime.entrySet()) {
			sb.append(ent.getKey()).append("=").append(ent.getValue()).append("\n");
		}
		return sb.toString();
	}
}
