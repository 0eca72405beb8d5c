// Stand-in for the Facebook SDK's ShareFeedContent and its Builder (a feed post to a page: setToId
// sets the id the post goes to, build makes it). Facebook sharing needs a sign-in/share service,
// so the SDK is not rebuilt; nothing reads the post, so it keeps nothing.
package com.facebook.share.internal;

public final class ShareFeedContent
{
	ShareFeedContent()
	{
	}
	
	public static final class Builder
	{
		public Builder setToId(String toId)
		{
			return this;
		}
		
		public ShareFeedContent build()
		{
			return new ShareFeedContent();
		}
	}
}
