/*
 * Prints a JSON message and its head object to standard output. It throws JSONException when the
 * text is not valid JSON or has no head object.
 */
package net.alrinex.android.dhqq.util;

import org.json.JSONException;
import org.json.JSONObject;

public class WebsocketJson {
	public static void WebsocketJson(String jsonstr) throws JSONException {
		System.out.println("jsonstr:" + jsonstr);
		JSONObject jsonObject = new JSONObject(jsonstr);
		JSONObject headObj = jsonObject.getJSONObject("head");
		System.out.println("head:" + headObj.toString());

	}
}
