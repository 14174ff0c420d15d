package eu.dalnovel;

import java.io.File;
import java.io.IOException;

import newsfeed.NewsFeedServer;

import org.junit.rules.ExternalResource;

/** The news feed stand-in for a test class: NewsFeed's fixed URL reaches it through the JVM's HTTP proxy setting. */
public class FeedHost extends ExternalResource {
	private NewsFeedServer server;

	@Override
	protected void before() throws IOException {
		server = new NewsFeedServer(0, new File(NewsFeedServer.DEFAULT_FEED));
		server.useAsProxy();
	}

	@Override
	protected void after() {
		server.stop();
	}
}
