// Stand-in for the Facebook SDK's ShareFeedContent (a feed post to a page, built by ae_2). Facebook
// sharing needs a sign-in/share service, so the SDK is not rebuilt; this plain value class keeps the
// id it posts to.
package com.facebook.share.internal;

public final class ShareFeedContent
{
	private final String toId;
	
	ShareFeedContent(String toId)
	{
		this.toId = toId;
	}
	
	public String getToId()
	{
		return toId;
	}
}
