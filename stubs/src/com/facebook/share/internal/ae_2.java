// Stand-in for the Facebook SDK's ShareFeedContent builder (ae_2 is the name the app's code calls:
// a(String) sets the id the post goes to, a() builds). Facebook sharing needs a sign-in/share
// service, so the SDK is not rebuilt.
package com.facebook.share.internal;

public final class ae_2
{
	public ae_2 a(String toId)
	{
		return this;
	}
	
	public ShareFeedContent a()
	{
		return new ShareFeedContent();
	}
}
