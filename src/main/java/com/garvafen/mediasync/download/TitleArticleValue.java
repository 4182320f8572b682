/*
 * Holds the articles that share one title word, together with a count kept by the caller; it is
 * the map value used in duplicate detection.
 */
package com.garvafen.mediasync.download;

import com.garvafen.mediasync.data.Article;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public final class TitleArticleValue {
   /**
    * Keeps insertion order, so the first article added stays first during iteration, and the
    * duplicate check uses it as the reference.
    */
   private Set articles = new LinkedHashSet();
   /**
    * Not derived from the set size; callers update it through setCount.
    */
   private Integer count = 0;

   public final Integer getCount() {
      return this.count;
   }

   public final void setCount(final Integer count) {
      this.count = count;
   }

   public final Set getArticles() {
      return this.articles;
   }

   public final void addArticle(final Article article) {
      this.articles.add(article);
   }

   @Override
   public final String toString() {
      String links = "";

      for(Iterator tavIter = this.articles.iterator(); tavIter.hasNext(); links = links + " " + ((Article)tavIter.next()).getId()) {
         ;
      }

      return "TitleArticleValue [getCount()=" + this.count + " articles " + links + "]";
   }
}
