// Stand-in for the Facebook SDK's ShareHashtag and its Builder (setHashtag sets the hashtag, build
// makes it for ShareLinkContent.Builder). Facebook sharing needs a sign-in/share service, so the
// SDK is not rebuilt; nothing reads the hashtag, so it keeps nothing.
package com.facebook.share.model;

public final class ShareHashtag
{
	ShareHashtag()
	{
	}
	
	public static final class Builder
	{
		public Builder setHashtag(String hashtag)
		{
			return this;
		}
		
		public ShareHashtag build()
		{
			return new ShareHashtag();
		}
	}
}
