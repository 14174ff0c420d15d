package newsfeed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the news feed host that NewsFeed downloads its RSS from. NewsFeed's URL stays fixed;
 * a run points the JVM's http.proxyHost/http.proxyPort at this server on the loopback address, so
 * the proxied GET for the feed path is answered with the RSS file kept in stubs/newsfeed (read on
 * every request). Any other path gets 404, any other method 405.
 */
public class NewsFeedServer {
	public static final String FEED_PATH = "/feeds/posts/default";
	public static final String DEFAULT_FEED = "stubs/newsfeed/feed.rss";

	private final HttpServer server;
	private final File feed;

	public NewsFeedServer(int port, File feed) throws IOException {
		this.feed = feed;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** Sets this JVM's HTTP proxy to this server. */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", server.getAddress().getAddress().getHostAddress());
		System.setProperty("http.proxyPort", Integer.toString(getPort()));
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		// A proxied request carries the absolute URL; only its path is matched.
		String path = exchange.getRequestURI().getPath();
		byte[] body;
		int status;
		if (!"GET".equals(exchange.getRequestMethod())) {
			status = 405;
			body = new byte[0];
		} else if (FEED_PATH.equals(path) && feed.isFile()) {
			status = 200;
			body = Files.readAllBytes(feed.toPath());
			exchange.getResponseHeaders().set("Content-Type", "application/rss+xml; charset=UTF-8");
		} else {
			status = 404;
			body = new byte[0];
		}
		exchange.sendResponseHeaders(status, body.length > 0 ? body.length : -1);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
