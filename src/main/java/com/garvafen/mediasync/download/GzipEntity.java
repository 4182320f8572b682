/*
 * Wraps an HTTP entity whose body is gzip-compressed, so readers receive the decompressed bytes.
 */
package com.garvafen.mediasync.download;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

final class GzipEntity extends HttpEntityWrapper {
   public GzipEntity(final HttpEntity entity) {
      super(entity);
   }

   @Override
   public final long getContentLength() {
      // The decompressed size is not known in advance, so -1 signals an unknown length.
      return -1L;
   }

   @Override
   public final InputStream getContent() throws IOException {
      return new GZIPInputStream(this.wrappedEntity.getContent());
   }
}
