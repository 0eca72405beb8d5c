// Stand-in for the Google Play services maps Polyline (a line on the map). The maps library needs a
// device's Play services app, so it is not rebuilt; the stand-in map draws nothing, so the line
// keeps nothing.
package com.google.android.gms.maps.model;

public final class Polyline
{
}
