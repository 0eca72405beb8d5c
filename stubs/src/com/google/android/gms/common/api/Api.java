// Stand-in for the Google Play services Api (a service a GoogleApiClient is built with, such as
// LocationServices.API). Play services need a device's Play services app, so they are not rebuilt.
package com.google.android.gms.common.api;

public final class Api
{
}
