/*
 * Request with no parameters; each call returns a new, empty JSON object.
 */
package cn.uc.gamesdk.api.request;

import org.json.JSONObject;

public class EmptyRequest implements RequestData {

	public EmptyRequest() {

	}

	@Override
	public JSONObject toJsonObject() {
		return new JSONObject();
	}
}
