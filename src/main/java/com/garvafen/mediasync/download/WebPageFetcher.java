/*
 * Each fetch builds its own client, adds an Accept-Encoding gzip header through HeaderInterceptor
 * and runs one GET. It unpacks the body with GzipEntity only when the response declares gzip. Any
 * status but 200 throws, and the client is closed on every path.
 */
package com.garvafen.mediasync.download;

import com.garvafen.mediasync.util.PreferencesUtil;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * Fetches a web page as text, asking for a gzip body and unpacking it.
 */
final class WebPageFetcher {

	String fetch(String url) throws Exception {
		Map headers = new HashMap();
		headers.put("Accept-Encoding", "gzip");
		// Automatic decompression is disabled so the body arrives as sent, and the encoding check
		// below alone decides whether to unpack it.
		CloseableHttpClient client = HttpClients.custom().setUserAgent(PreferencesUtil.getUserAgent())
				.disableContentCompression().addInterceptorFirst(new HeaderInterceptor(this, headers)).build();
		try {
			HttpResponse response = client.execute(new HttpGet(url));
			int status = response.getStatusLine().getStatusCode();
			// Only 200 passes; a 404, for example, throws Exception("HTTP Error:404"), and the
			// finally block still closes the client.
			if (status != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP Error:" + status);
			}
			HttpEntity entity = response.getEntity();
			Header encoding = entity.getContentEncoding();
			if (encoding != null && encoding.getValue().equalsIgnoreCase("gzip")) {
				entity = new GzipEntity(entity);
			}
			// EntityUtils falls back to ISO-8859-1 when the response names no charset.
			return EntityUtils.toString(entity);
		} finally {
			client.close();
		}
	}
}
