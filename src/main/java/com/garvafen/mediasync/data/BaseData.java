/*
 * Holds the content URI under which articles are addressed; Article.CONTENT_URI reads it.
 */
package com.garvafen.mediasync.data;

import android.net.Uri;

public class BaseData
{
		public static final Uri	CONTENT_URI_ARTICLE	= Uri.parse("content://com.garvafen.mediasync.newsprovider/articles");
}
