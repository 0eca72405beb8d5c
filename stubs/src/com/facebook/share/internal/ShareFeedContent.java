// Stand-in for the Facebook SDK's ShareFeedContent (a feed post to a page, built by ae_2). Facebook
// sharing needs a sign-in/share service, so the SDK is not rebuilt; nothing reads the post, so it
// keeps nothing.
package com.facebook.share.internal;

public final class ShareFeedContent
{
	ShareFeedContent()
	{
	}
}
