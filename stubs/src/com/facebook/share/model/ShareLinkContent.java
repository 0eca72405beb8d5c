// Stand-in for the Facebook SDK's ShareLinkContent (a link post, built by c_2). Facebook sharing
// needs a sign-in/share service, so the SDK is not rebuilt; nothing reads the post, so it keeps
// nothing.
package com.facebook.share.model;

public final class ShareLinkContent
{
	ShareLinkContent()
	{
	}
}
