package com.telnovik.android.jsonparser;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches a URL and parses its body as JSON.
 * 
 */
public class JsonParser {

	/**
	 * Gets the body of url as a JSONObject (isObject true) or a JSONArray
	 * (isObject false). Returns null when the request or the parse fails.
	 */
	public Object getJSONFromUrl(String url, boolean isObject) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			InputStream is = connection.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line).append("\n");
			}
			reader.close();

			String json = sb.toString();
			if (isObject)
				return new JSONObject(json);
			else
				return new JSONArray(json);
		} catch (JSONException e) {
			Log.e("JSON Parser", "Error parsing data " + e.toString());
		} catch (Exception e) {
			Log.e("JSON Parser", "Error fetching " + url + " : " + e.toString());
		} finally {
			if (connection != null)
				connection.disconnect();
		}
		return null;
	}
}
