// Stand-in for the Facebook SDK's ShareLinkContent builder (c_2 is the name the app's code calls:
// a(Uri) sets the link, a(String) the place id, a(b_2.Hashtag) the hashtag, a() builds). Facebook
// sharing needs a sign-in/share service, so the SDK is not rebuilt.
package com.facebook.share.model;

import android.net.Uri;

public final class c_2
{
	public c_2 a(Uri contentUrl)
	{
		return this;
	}
	
	public c_2 a(String placeId)
	{
		return this;
	}
	
	public c_2 a(b_2.Hashtag hashtag)
	{
		return this;
	}
	
	public ShareLinkContent a()
	{
		return new ShareLinkContent();
	}
}
