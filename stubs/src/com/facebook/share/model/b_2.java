// Stand-in for the Facebook SDK's hashtag builder (b_2 is the name the app's code calls: a(String)
// sets the hashtag, a() builds it for c_2). Facebook sharing needs a sign-in/share service, so the
// SDK is not rebuilt.
package com.facebook.share.model;

public final class b_2
{
	public static final class Hashtag
	{
		Hashtag()
		{
		}
	}
	
	public b_2 a(String hashtag)
	{
		return this;
	}
	
	public Hashtag a()
	{
		return new Hashtag();
	}
}
