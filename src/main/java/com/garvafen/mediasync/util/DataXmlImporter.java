/*
 * Loads feeds from an XML export into the database through an ORMLite Dao. importStream parses the
 * stream with FeedParser and creates each feed whose url matches no stored row, stamping it with
 * the current date. Feeds already present are left unchanged. importFile opens the file and, if
 * the import throws, reads the file through and prints the stack trace; either way it closes the
 * input afterwards. Per-feed SQL errors are logged and the loop continues with the next feed.
 */
package com.garvafen.mediasync.util;

import com.garvafen.mediasync.data.Feed;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public final class DataXmlImporter {

  private static String tag = "DataXmlImporter";

  public final void importFile(File filePath, Dao<Feed, Integer> feedDao) throws FileNotFoundException {

    // FileNotFoundException from opening is the only failure passed to the caller; every other
    // exception is caught below.
    InputStream inputStream = new FileInputStream(filePath);
    try {
      importStream(inputStream, feedDao);
    }
    catch (Exception ex) {
      readFileLines(filePath);
      ex.printStackTrace();
    }
    finally {
      try {
        inputStream.close();
      }
      catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  public static void importStream(InputStream is, Dao<Feed, Integer> feedDao)
  {
    FeedParser parser = new FeedParser();
    List<Feed> feeds = parser.parseFeeds(is);
    for (Feed feed : feeds) {
      // check if the rssUrl exists
      Feed existObj = null;
      QueryBuilder<Feed, Integer> feedQB = feedDao.queryBuilder();
      try {
        // Matching is by url only. Since each create runs before the next lookup, a url repeated
        // within the same file is stored once.
        feedQB.where().eq("url", feed.getUrl());
        existObj = feedDao.queryForFirst(feedQB.prepare());
      }
      catch (SQLException ex) {
        // After a failed lookup existObj stays null, so the feed is still created.
        AppLog.error(tag, "Failed during importXmlDB caused by " + ex.getMessage());
      }

      if (existObj == null) {
        feed.setUpdateDate(new Date());
        try {
          feedDao.create(feed);
        }
        catch (SQLException ex) {
          AppLog.error(tag, "Failed during importXmlDB caused by " + ex.getMessage());
        }
      }
    }
  }

  private static void readFileLines(File filePath) {
    try {

      FileInputStream fstream = new FileInputStream(filePath);

      // Get the object of DataInputStream
      BufferedInputStream bstream = new BufferedInputStream(fstream);

      DataInputStream in = new DataInputStream(bstream);

      String strLine = "";
      while (in.available() != 0) {
        strLine = strLine + "\n" + in.readLine();
      }
      fstream.close();
      bstream.close();
      in.close();
    }
    catch (IOException e) {
      e.printStackTrace();
    }
  }
}

// End of DataXmlImporter.java
