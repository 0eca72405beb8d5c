// Stand-in for the Facebook SDK's ShareDialog (ShareDialog.a(type) asks whether the dialog can show
// that content type; b(content) shows it). Facebook sharing needs a sign-in/share service, so the
// SDK is not rebuilt; this dialog shows nothing and keeps what it was asked to show.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.internal.ShareFeedContent;
import com.facebook.share.model.ShareLinkContent;

public final class ShareDialog
{
	private static Object lastShown;
	private static int shownCount;
	
	public ShareDialog(Activity activity)
	{
	}
	
	/**
	 * Link and feed posts can be shown.
	 */
	public static boolean a(Class<?> contentType)
	{
		return contentType == ShareLinkContent.class || contentType == ShareFeedContent.class;
	}
	
	public void b(ShareLinkContent content)
	{
		show(content);
	}
	
	public void b(ShareFeedContent content)
	{
		show(content);
	}
	
	/**
	 * The content last asked to be shown by any dialog, or null.
	 */
	public static synchronized Object getLastShown()
	{
		return lastShown;
	}
	
	public static synchronized int getShownCount()
	{
		return shownCount;
	}
	
	private static synchronized void show(Object content)
	{
		lastShown = content;
		shownCount++;
	}
}
