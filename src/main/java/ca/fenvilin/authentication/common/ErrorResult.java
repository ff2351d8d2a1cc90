/*
 * Pairs an id with an error code and serializes both into one JSON object under the keys id and
 * errorCode for returning to the web layer.
 */
package ca.fenvilin.authentication.common;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorResult {
	public final String id;
	public final String errorCode;
	
	public ErrorResult(String id, String errorCode) {
		this.id = id;
		this.errorCode = errorCode;
	}
	
	public JSONObject toJson() throws JSONException {
		JSONObject obj = new JSONObject();
		obj.put("id", id);
		obj.put("errorCode", errorCode);
		return obj;
	}
}
