// Stand-in for the Facebook SDK's ShareLinkContent (a link post, built by c_2). Facebook sharing
// needs a sign-in/share service, so the SDK is not rebuilt; this plain value class keeps the link,
// place and hashtag.
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent
{
	private final Uri contentUrl;
	private final String placeId;
	private final b_2.Hashtag hashtag;
	
	ShareLinkContent(Uri contentUrl, String placeId, b_2.Hashtag hashtag)
	{
		this.contentUrl = contentUrl;
		this.placeId = placeId;
		this.hashtag = hashtag;
	}
	
	public Uri getContentUrl()
	{
		return contentUrl;
	}
	
	public String getPlaceId()
	{
		return placeId;
	}
	
	public b_2.Hashtag getHashtag()
	{
		return hashtag;
	}
}
