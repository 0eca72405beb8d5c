// Stand-in for the Facebook SDK's ShareLinkContent and its Builder (setContentUrl sets the link,
// setPlaceId the place id, setShareHashtag the hashtag, build makes the post). Facebook sharing
// needs a sign-in/share service, so the SDK is not rebuilt; nothing reads the post, so it keeps
// nothing.
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent
{
	ShareLinkContent()
	{
	}
	
	public static final class Builder
	{
		public Builder setContentUrl(Uri contentUrl)
		{
			return this;
		}
		
		public Builder setPlaceId(String placeId)
		{
			return this;
		}
		
		public Builder setShareHashtag(ShareHashtag hashtag)
		{
			return this;
		}
		
		public ShareLinkContent build()
		{
			return new ShareLinkContent();
		}
	}
}
