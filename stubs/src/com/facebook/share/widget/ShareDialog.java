// Stand-in for the Facebook SDK's ShareDialog (ShareDialog.canShow(type) asks whether the dialog
// can show that content type; show(content) shows it). Facebook sharing needs a sign-in/share
// service, so the SDK is not rebuilt; this dialog shows nothing.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.internal.ShareFeedContent;
import com.facebook.share.model.ShareLinkContent;

public final class ShareDialog
{
	public ShareDialog(Activity activity)
	{
	}
	
	/**
	 * Link and feed posts can be shown.
	 */
	public static boolean canShow(Class<?> contentType)
	{
		return contentType == ShareLinkContent.class || contentType == ShareFeedContent.class;
	}
	
	public void show(ShareLinkContent content)
	{
	}
	
	public void show(ShareFeedContent content)
	{
	}
}
