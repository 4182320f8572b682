/*
 * Groups articles whose titles look like the same story. indexArticleTitle is called once per
 * article and maps each non-stop title word to the articles that use it. findDuplicateArticles
 * then scans that map. For every word shared by several articles, it compares each later article
 * with the first one and records each match as duplicate article mapped to a list holding its
 * reference article. Both maps are raw types supplied by the caller, who owns and reuses them
 * across calls.
 */
package com.garvafen.mediasync.download;

import com.garvafen.mediasync.data.Article;
import com.garvafen.mediasync.util.AppLog;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public final class DuplicateArticleCheck {
   /**
    * Commas become spaces before splitting on spaces, so "Storm, floods" yields "Storm" and
    * "floods"; keys keep their case, so "Storm" and "storm" are indexed separately.
    */
   public final void indexArticleTitle(final Article article, final Map titleToArticleMap) {
      String linkTitle = article.getTitle().replaceAll(",", " ");
      StringTokenizer titleTokens = new StringTokenizer(linkTitle, " ");

      while(titleTokens.hasMoreElements()) {
         TitleArticleValue tav = null;
         String token = ((String)titleTokens.nextElement()).trim();
         if (!isStopWord(token)) {
            if (titleToArticleMap.containsKey(token)) {
               tav = (TitleArticleValue)titleToArticleMap.get(token);
               // The count rises only for an article not yet in the set, so it equals the number
               // of distinct articles sharing the word, even when the word repeats within one
               // title.
               if (!tav.getArticles().contains(article)) {
                  tav.addArticle(article);
                  tav.setCount(tav.getCount() + 1);
               }
            } else {
               tav = new TitleArticleValue();
               tav.addArticle(article);
               tav.setCount(1);
               titleToArticleMap.put(token, tav);
            }
         }
      }

   }

   /**
    * Case-insensitive linear scan of a fixed word list that is rebuilt on each call.
    */
   private static boolean isStopWord(final String word) {
      boolean ret = false;
      String[] stopWordArray = new String[]{"Don't", "on", "", "goes", "in", "that", "and", "or", "to", "up", "-", "of", "VIDEO", "off", "is", "it", "for", "than", "what", "in", "the"};

      for(int i = 0; i < stopWordArray.length; ++i) {
         if (word.equalsIgnoreCase(stopWordArray[i])) {
            ret = true;
            break;
         }
      }

      return ret;
   }

   public final void findDuplicateArticles(final Map titleToArticleMap, final Map finalList) {
      Iterator dIter = titleToArticleMap.keySet().iterator();

      while(dIter.hasNext()) {
         String word = (String)dIter.next();
         TitleArticleValue tav = (TitleArticleValue)titleToArticleMap.get(word);
         // Only words shared by at least two articles can produce duplicates.
         if (tav.getCount() > 1) {
            // the first article of the group is the reference for all following ones
            Article previous = null;
            Iterator articleIter = tav.getArticles().iterator();

            while(articleIter.hasNext()) {
               boolean matched = false;
               Article urlArticle = (Article)articleIter.next();
               if (previous != null) {
                  if (urlArticle.getTitle().equalsIgnoreCase(previous.getTitle())) {
                     matched = true;
                  } else if (urlArticle.getUrl().equals(previous.getUrl())) {
                     matched = true;
                  } else {
                     // Fuzzy match: the share of the candidate's non-stop words that also appear
                     // in the reference title, with commas and apostrophes treated as spaces. For
                     // example, 2 of 5 candidate words found gives 40%, which passes the 30%
                     // threshold; 1 of 5 gives 20% and does not.
                     int matchCount = 0;
                     int totalWordCount = 0;
                     String aTitle = urlArticle.getTitle().replaceAll(",", " ");
                     aTitle = aTitle.replaceAll("'", " ");
                     String bTitle = previous.getTitle().replaceAll(",", " ");
                     bTitle = bTitle.replaceAll("'", " ");
                     StringTokenizer atokenizer = new StringTokenizer(aTitle, " ");

                     while(atokenizer.hasMoreElements()) {
                        String atoken = ((String)atokenizer.nextElement()).trim();
                        if (!isStopWord(atoken)) {
                           ++totalWordCount;
                           StringTokenizer btokenizer = new StringTokenizer(bTitle, " ");

                           while(btokenizer.hasMoreElements()) {
                              String btoken = ((String)btokenizer.nextElement()).trim();
                              if (!isStopWord(btoken) && atoken.equalsIgnoreCase(btoken)) {
                                 ++matchCount;
                              }
                           }
                        }
                     }

                     double percentMatch = 0.0D;
                     if (matchCount > 0 && totalWordCount > 0) {
                        percentMatch = (double)matchCount / totalWordCount * 100.0D;
                     }

                     if (percentMatch > 30.0D) {
                        AppLog.verbose("DuplicateArticleCheck", "title match based on percent title");
                        matched = true;
                     }
                  }

                  if (matched) {
                     boolean found = false;
                     // Skips the candidate if it already appears as a reference in any list in
                     // finalList, so an article used as a reference is not also recorded as a
                     // duplicate.
                     Iterator iter2 = finalList.keySet().iterator();

                     while(iter2.hasNext()) {
                        Article b = (Article)iter2.next();
                        Iterator i2 = ((List)finalList.get(b)).iterator();

                        while(i2.hasNext()) {
                           Article c = (Article)i2.next();
                           if (urlArticle.equals(c)) {
                              found = true;
                              break;
                           }
                        }
                     }

                     if (!found) {
                        List linkedList = new LinkedList();
                        linkedList.add(previous);
                        // A later match for the same candidate, reached through another shared
                        // word, replaces this entry with a new one-item list.
                        finalList.put(urlArticle, linkedList);
                     }
                  }
               } else {
                  previous = urlArticle;
               }
            }
         }
      }

   }
}
