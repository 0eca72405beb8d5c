/*
 * Reads the bundled waterways asset and flattens it into one list of encoded geometry strings,
 * taken in order from each waterway's geometry array.
 */
package app.download;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.obvetia.ravlib.platform.ui.RavApplication;

public class WaterwayLoader {
	
	public static ArrayList<String> loadWaterways(){
		return readWaterwaysFile();
	}
	
	/**
	 * Needs a top-level waterways array and an integer version, else logs and returns null;
	 * entries that aren't objects or have no geometry array are skipped.
	 */
	private static ArrayList<String> parseWaterways(byte[] bytes){
		
		String bytesString = new String(bytes);
		
		ArrayList<String> geometries = null;
		try {
			JSONObject jsonObj = new JSONObject(bytesString);
			JSONArray array = jsonObj.getJSONArray("waterways");
			// fails the parse when the version is missing
			jsonObj.getInt("version");
			
			geometries = new ArrayList<String>();
			
			for (int i = 0; i < array.length(); i++) {
				JSONObject waterwayObj = array.optJSONObject(i);
				if (waterwayObj != null) {
					JSONArray geometryArray = waterwayObj.optJSONArray("geometry");
					
					if (geometryArray != null) {
						for (int j = 0; j < geometryArray.length(); j++) {
							String encodedGeometry = geometryArray.optString(j);
							geometries.add(encodedGeometry);						
						}
					}								
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return geometries;
	}
	
	private static ArrayList<String> readWaterwaysFile(){
		InputStream in = null;
		BufferedInputStream bis = null;
		ArrayList<String> encodedGeometry = new ArrayList<String>();
		try {
			in = RavApplication.getAppContext().getAssets().open("new_waterways.json");
			bis = new BufferedInputStream(in);
			// available() is treated as the asset's full length and filled by one read.
			byte[] bytes = new byte[bis.available()];
			bis.read(bytes);
			bis.close();
			
			// An IOException leaves the empty list as the result, while a parse failure returns
			// null.
			encodedGeometry = parseWaterways(bytes);
		} catch (IOException e) {
		} finally {
			try {
				if (bis != null) {
					bis.close();
				}
			} catch (IOException ignore) {
			}
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException ignore) {
			}
		}
		return encodedGeometry;
	}
}
