package postcode;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.hash.Md5Hasher;
import download.DownloadRequest;

import listeners.DownloadCallback;

public class PostcodeLookup extends DownloadRequest
{
	/**
	 * -180 stays in both fields until parseCoordinates reads exactly two values, so callers can
	 * treat it as "no result".
	 */
	double		latitude	= -180;
	double		longitude	= -180;
	String		postcode;
	
	public PostcodeLookup(String postcode, DownloadCallback listener)
	{
		super(listener);
		this.postcode = postcode;
		
		// Only spaces are stripped, and before hashing, so "SW1A 1AA" and "SW1A1AA" send the same
		// request; the field keeps the caller's form.
		postcode = postcode.replaceAll(" ", "");
		// the "extra" parameter carries a hash of the postcode combined with a shared suffix
		String url = "http://proxy.postcodes.example/services/postcodelookup.php?postcode=" + postcode + "&extra=" + Md5Hasher.md5(postcode + "YOUR_SECRET_SALT");
		setUrl(url);
	}

	// matches UK postcodes, ignoring case, with an optional space before the inward code
	public static boolean isValidPostcode(String p){
		String regex = "(GIR 0AA|[A-PR-UWYZ]([0-9]{1,2}|([A-HK-Y][0-9]|[A-HK-Y][0-9]([0-9]|[ABEHMNPRV-Y]))|[0-9][A-HJKPS-UW])\\ ?[0-9][ABD-HJLNP-UW-Z]{2})";
		Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
		Matcher m = pattern.matcher(p);
		return m.matches(); 
	}
	
	public double getLatitude()
	{
		return latitude;
	}

	public double getLongitude()
	{
		return longitude;
	}

	// expects a response of the form "latitude,longitude"
	public void parseCoordinates()
	{
		byte[] bytes = getBytes();
		String s = new String(bytes);
		if (s != null){
			String[] coords = s.split(",");
			
			// Any other part count leaves the defaults; a non-numeric part throws
			// NumberFormatException.
			if (coords != null && coords.length == 2){
				latitude = Double.valueOf(coords[0]);
				longitude = Double.valueOf(coords[1]);
			}
		}
	}
	
}
