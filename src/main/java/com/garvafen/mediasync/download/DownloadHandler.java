/*
 * Downloads web content over HTTP and either returns it in memory or stores it under the
 * external-storage media folder. downloadArticle saves an article for offline reading. It picks a
 * folder from preferences and mount state, names the file, and hands off to downloadToFile for
 * pages or downloadBinaryFile for audio and video, then records the outcome on the Article.
 * downloadAsString and downloadFeedAsBytes fetch a URI in memory through NetworkClient with the
 * configured user agent. They accept only HTTP 200 and wrap any failure in SystemException.
 */
package com.garvafen.mediasync.download;

import android.content.Context;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.garvafen.mediasync.ApplicationContext;
import com.garvafen.mediasync.R;
import com.garvafen.mediasync.data.Article;
import com.garvafen.mediasync.util.AppLog;
import com.garvafen.mediasync.util.ConnectionException;
import com.garvafen.mediasync.util.PreferencesUtil;
import com.garvafen.mediasync.util.SystemException;
import com.garvafen.util.io.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

public final class DownloadHandler {
   /**
    * Fetches the page as text with WebPageFetcher and writes it to path/filename, encoding it with
    * the platform default charset through getBytes(). Returns 0 once written; any fetch or write
    * error is logged and rethrown as SystemException, so callers never get a non-zero return from
    * here.
    */
   private static int downloadToFile(final URI webPageLink, final String path, final String filename) throws SystemException {
      AppLog.debug("DownloadHandler", "download url:" + webPageLink + " path:" + path + " filename:" + filename);
      FileOutputStream writer = null;

      try {
         WebPageFetcher webPageFetcher = new WebPageFetcher();
         String result = webPageFetcher.fetch(webPageLink.toASCIIString());
         // The file is opened only after the fetch has succeeded, so a failed fetch creates no
         // empty file.
         writer = new FileOutputStream(path + "/" + filename);
         writer.write(result.getBytes());
         writer.flush();
      } catch (Exception e) {
         AppLog.errorWithCause("DownloadHandler", "Download failed, caused by ", e);
         throw new SystemException("File download failed with HTTP Error:");
      } finally {
         // Close runs whether or not the write failed; a close error is ignored so it cannot
         // replace the SystemException already being thrown.
         if (writer != null) {
            try {
               writer.close();
            } catch (IOException ignored) {
               ;
            }
         }
      }

      return 0;
   }

   /**
    * Returns the last slash-separated segment of a URL path, which becomes the local file name of
    * a cached binary; for "/media/ep12.mp3" the segment is "ep12.mp3".
    */
   private static String getBaseName(final String path) {
      String[] tokens = path.split("\\/");
      String last = tokens[tokens.length - 1];
      String base = last.split("\\.", 1)[0];
      return base;
   }

   /**
    * Streams a URL straight to path/filename in 1 KiB chunks without holding the whole body in
    * memory, which suits large audio and video files. Returns 0 on completion; an IOException from
    * connecting, reading or writing becomes a ConnectionException that names the URL.
    */
   private static int downloadBinaryFile(final URI originalUrl, final String path, final String filename) throws ConnectionException {
      AppLog.debug("DownloadHandler", "downloadBinaryFile url:" + originalUrl + " path:" + path + "/" + filename);
      HttpURLConnection conn = null;
      FileOutputStream fos = null;
      InputStream is = null;

      try {
         URL url = originalUrl.toURL();
         conn = (HttpURLConnection)url.openConnection();
         conn.setRequestMethod("GET");
         conn.setDoInput(true);
         conn.connect();
         // This is -1 when the server sends no Content-Length; it is used only in the progress
         // message.
         int lengthOfFile = conn.getContentLength();
         fos = new FileOutputStream(new File(path + "/" + filename));
         is = conn.getInputStream();
         byte[] buffer = new byte[1024];
         int lastupdate = 0;

         int len;
         // read returns -1 at end of stream, which ends the loop; lastupdate counts the chunks
         // written so far.
         while(is != null) {
            len = is.read(buffer);
            if (len <= 0) {
               break;
            }

            fos.write(buffer, 0, len);
            // progress is logged every 1000 buffers
            if (AppLog.isDebugEnabled() && lastupdate % 1000 == 0) {
               AppLog.debug("DownloadHandler", "downloadBinaryFile url:" + originalUrl + " size:" + lastupdate * 1024 / 1024 / 1024 + " Mb of " + lengthOfFile / 1024 / 1024 + " Mb");
            }

            ++lastupdate;
         }

         return 0;
      } catch (IOException e) {
         AppLog.error("DownloadHandler", "downloadBinaryFile failed");
         throw new ConnectionException("url:" + originalUrl + " caused by " + e.getMessage());
      } finally {
         // The output file and the connection are closed in separate try blocks, so a failure
         // while closing the file still lets the connection be released.
         try {
            if (fos != null) {
               fos.close();
            }
         } catch (IOException ignored) {
            ;
         }

         try {
            if (is != null) {
               is.close();
            }

            if (conn != null) {
               conn.disconnect();
            }
         } catch (IOException ignored) {
            ;
         }

      }

   }

   /**
    * Fetches a URI with a GET through NetworkClient and returns the body decoded with the platform
    * default charset. A non-200 status throws SystemException inside the try, and the catch wraps
    * it again, so callers get SystemException for both HTTP and I/O failures.
    */
   public static String downloadAsString(final URI toDownload) throws SystemException {
      AppLog.verbose("DownloadHandler", "download:" + toDownload);
      HttpResponse response = null;
      NetworkClient client = null;
      String resultString = null;
      ByteArrayOutputStream outstream = null;

      try {
         String userAgent = PreferencesUtil.getUserAgent();
         client = NetworkClient.open(ApplicationContext.getContext(), toDownload, userAgent);
         HttpGet getRequest = new HttpGet(toDownload);
         response = client.execute(getRequest);
         int result = response.getStatusLine().getStatusCode();
         if (result != HttpURLConnection.HTTP_OK) {
            AppLog.warn("DownloadHandler", "Response code=" + String.valueOf(result));
            throw new SystemException("File download failed with HTTP Error:" + String.valueOf(result));
         }

         HttpEntity entity = response.getEntity();
         outstream = new ByteArrayOutputStream();
         entity.writeTo(outstream);
         resultString = outstream.toString();
      } catch (Exception e) {
         AppLog.warn("DownloadHandler", "Exception: " + e.getMessage() + " " + e);
         throw new SystemException(e);
      } finally {
         // The buffer and the client are released on success and on failure; a close error is only
         // logged, so it does not replace the result or the original exception.
         try {
            if (outstream != null) {
               outstream.close();
            }

            if (client != null) {
               client.close();
            }
         } catch (IOException e) {
            AppLog.warn("DownloadHandler", "download " + e.getMessage());
         }

      }

      return resultString;
   }

   /**
    * Shared cleanup for downloadFeedAsBytes; close errors are swallowed so cleanup never replaces
    * the method's result or exception.
    */
   private static void closeStreams(final ByteArrayOutputStream outstream, final NetworkClient client) {
      try {
         if (outstream != null) {
            outstream.close();
         }

         if (client != null) {
            client.close();
         }
      } catch (IOException ignored) {
         ;
      }

   }

   /**
    * Downloads a feed and returns its raw bytes, leaving charset handling to whatever parses them.
    * The response must be HTTP 200 with an XML, RSS, Atom or HTML content type. Every other
    * outcome, including the ConnectionException for a bad status, is wrapped in a SystemException
    * whose message names the URL.
    */
   public final byte[] downloadFeedAsBytes(final URI toDownload) throws SystemException {
      AppLog.debug("DownloadHandler", "downloadFeedAsByteArray url:" + toDownload);
      HttpResponse response = null;
      NetworkClient client = null;
      byte[] resultBytes = null;
      ByteArrayOutputStream outstream = null;

      try {
         String userAgent = PreferencesUtil.getUserAgent();
         client = NetworkClient.open(ApplicationContext.getContext(), toDownload, userAgent);
         HttpGet getRequest = new HttpGet(toDownload);
         response = client.execute(getRequest);
         int result = response.getStatusLine().getStatusCode();
         if (result != HttpURLConnection.HTTP_OK) {
            String message = "Feed download url:" + toDownload + " failed with HTTP Error:" + String.valueOf(result);
            AppLog.warn("DownloadHandler", message);
            throw new ConnectionException(message);
         }

         // The header is looked up under both capitalizations tried here; a response with neither
         // is rejected.
         Header contentType;
         if (response.containsHeader("Content-Type")) {
            contentType = response.getFirstHeader("Content-Type");
         } else {
            if (!response.containsHeader("content-type")) {
               throw new SystemException("response missing Content-Type response:" + response.getAllHeaders());
            }

            contentType = response.getFirstHeader("content-type");
         }

         String value = contentType.getValue();
         // Parameters after the semicolon are dropped before the comparison, so
         // "application/rss+xml; charset=UTF-8" becomes "application/rss+xml" and is accepted.
         if (value.contains(";")) {
            value = value.substring(0, value.indexOf(";"));
         }

         AppLog.verbose("DownloadHandler", "contentType:" + value);
         if ("text/xml".equalsIgnoreCase(value) || "application/rss+xml".equalsIgnoreCase(value) || "text/xml".equalsIgnoreCase(value) || "text/html".equalsIgnoreCase(value) || "application/xml".equalsIgnoreCase(value) || "application/atom+xml".equalsIgnoreCase(value)) {
            HttpEntity entity = response.getEntity();
            outstream = new ByteArrayOutputStream();
            entity.writeTo(outstream);
            resultBytes = outstream.toByteArray();
         } else {
            throw new SystemException("response contains invalid Content-Type value:" + contentType.getValue());
         }
      } catch (Exception e) {
         String message = "Feed download url:" + toDownload + " failed with Exception: " + e.getMessage();
         AppLog.debug("DownloadHandler", message + " " + e.getMessage());
         throw new SystemException(message, e);
      } finally {
         // Runs after both success and failure, so the client is released before the bytes are
         // returned.
         closeStreams(outstream, client);
      }

      AppLog.debug("DownloadHandler", "download successful url:" + toDownload);
      return resultBytes;
   }

   /**
    * Saves an article for offline reading and returns a status code: 0 when the file was written,
    * 2 for podcasts (not downloaded here), and 3 when an exception occurred. On 0 the article gets
    * the file path and the offline flag. On 2, or on SystemException, its path is cleared, offline
    * is set to false and status is set to 2.
    */
   public final int downloadArticle(final Article urlItem) {
      int result = -1;
      AppLog.debug("DownloadHandler", "downloadArticle article" + urlItem.getTitle());

      String baseFilename;
      try {
         String basePath = null;
         Context context = ApplicationContext.getContext();
         // The SD-card preference defaults to true. When it is off, or storage is not mounted,
         // basePath stays null and the download fails below with result 3.
         boolean storeSD = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.pref_key_store_sdcard), true);
         if (storeSD) {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
               basePath = this.getMediaDirectory();
               // getMediaDirectory ends with a slash, so this yields ".../MediaSync/web-cache".
               basePath = basePath + "web-cache";
               // The folders are created before any file is opened in them, because
               // FileOutputStream does not create missing parent folders.
               FileUtil.ensureDirectory("/data/data/com.garvafen.mediasync/cache");
               FileUtil.ensureDirectory(this.getMediaDirectory());
               FileUtil.ensureDirectory(this.getMediaDirectory() + "web-cache");
               FileUtil.ensureDirectory(basePath);
            } else {
               AppLog.warn("DownloadHandler", "Media state is not mounted");
            }
         }

         if (basePath == null) {
            throw new SystemException("offline path is null, insert sdcard");
         }

         // Web pages are named by the URL's hash code, e.g. a hash of -12345 gives "-12345.html";
         // equal URLs map to the same name, so a second download overwrites the first file.
         baseFilename = "" + urlItem.getUrl().hashCode();
         baseFilename = baseFilename + ".html";
         // Audio and video are stored as binaries only when their cache preference is on (both
         // default to false). Otherwise the item falls through to the podcast check and then to
         // the plain page download.
         if (urlItem.isAudio() && PreferenceManager.getDefaultSharedPreferences(ApplicationContext.getContext()).getBoolean("pref_key_binary_cache_audio_enabled", false)) {
            baseFilename = getBaseName(urlItem.getUri().toURI().getPath());
            result = downloadBinaryFile(urlItem.getUri().toURI(), basePath, baseFilename);
         } else if (urlItem.isVideo() && PreferenceManager.getDefaultSharedPreferences(ApplicationContext.getContext()).getBoolean("pref_key_binary_cache_video_enabled", false)) {
            baseFilename = getBaseName(urlItem.getUri().toURI().getPath());
            result = downloadBinaryFile(urlItem.getUri().toURI(), basePath, baseFilename);
         } else if (urlItem.isPodcast()) {
            result = 2;
         } else {
            result = downloadToFile(urlItem.getUri().toURI(), basePath, baseFilename);
         }

         if (result == 0) {
            AppLog.debug("DownloadHandler", "Download successful path:" + basePath + "/" + baseFilename);
            urlItem.setPath(basePath + "/" + baseFilename);
            urlItem.offline = true;
         } else {
            urlItem.path = "";
            urlItem.offline = false;
            urlItem.setStatus(2);
         }
      } catch (SystemException e) {
         AppLog.error("DownloadHandler", "Download of url:" + urlItem.url + " failed with error: " + e.getMessage());
         urlItem.path = "";
         urlItem.offline = false;
         urlItem.setStatus(2);
         result = 3;
      } catch (Exception e) {
         AppLog.errorWithCause("DownloadHandler", "Download of url:" + urlItem.url + " failed with error: " + e.getMessage(), e);
         result = 3;
      }

      return result;
   }

   /**
    * Returns the app folder on external storage with a trailing slash, creating it if needed.
    * Returns null when external storage is not mounted, so callers must check the mount state or
    * handle null.
    */
   public final String getMediaDirectory() {
      String userDefinedPath = null;
      if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
         File f = new File(Environment.getExternalStorageDirectory().getPath());
         userDefinedPath = f.getAbsolutePath() + "/MediaSync/";
         FileUtil.ensureDirectory(userDefinedPath);
      } else {
         AppLog.warn("DownloadHandler", "Media state is not mounted");
      }

      return userDefinedPath;
   }
}
