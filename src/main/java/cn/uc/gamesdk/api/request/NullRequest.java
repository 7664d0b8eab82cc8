/*
 * Request whose toJsonObject returns null rather than an object, unlike EmptyRequest.
 */
package cn.uc.gamesdk.api.request;

import org.json.JSONObject;

public class NullRequest implements RequestData {

	public NullRequest() {

	}

	@Override
	public JSONObject toJsonObject() {
		return null;
	}

}
