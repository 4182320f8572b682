/*
 * Request interceptor that adds a fixed set of default headers, given as a name-to-value map, to
 * each outgoing HTTP request.
 */
package com.garvafen.mediasync.download;

import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

final class HeaderInterceptor implements HttpRequestInterceptor {
   final WebPageFetcher owner;
   final Map headers;

   HeaderInterceptor(WebPageFetcher owner, Map headers) {
      this.owner = owner;
      this.headers = headers;
   }

   /**
    * Map values are cast to String, so the map must hold only String values; any other value
    * throws ClassCastException when a request is processed.
    */
   public final void process(final HttpRequest request, final HttpContext context) {
      Iterator names = this.headers.keySet().iterator();

      while(names.hasNext()) {
         String name;
         // headers already present on the request are left untouched
         if (!request.containsHeader(name = (String)names.next())) {
            request.addHeader(name, (String)this.headers.get(name));
         }
      }

   }
}
