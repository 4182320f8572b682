/*
 * Wraps one Apache HttpClient built with the given user agent. execute passes a GET straight to it
 * and close shuts it down, so no request should run after close.
 */
package com.garvafen.mediasync.download;

import android.content.Context;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

import java.io.IOException;
import java.net.URI;

/**
 * A plain HTTP client that sends the app's user agent.
 */
final class NetworkClient {
	private final CloseableHttpClient client;

	private NetworkClient(String userAgent) {
		client = HttpClients.custom().setUserAgent(userAgent).build();
	}

	/**
	 * Each call builds a new client, so every open needs its own matching close.
	 */
	static NetworkClient open(Context context, URI uri, String userAgent) {
		return new NetworkClient(userAgent);
	}

	HttpResponse execute(HttpGet request) throws IOException {
		return client.execute(request);
	}

	void close() throws IOException {
		client.close();
	}
}
