package sydavo.database;

import org.json.JSONObject;

/**
 * Base of the rows that can be built from the job server's JSON. A missing key gives 0 or "".
 */
public class DatabaseTable {

	public Integer _id = 0;

	public DatabaseTable() {
	}

	public DatabaseTable(JSONObject JsonData) {
		_id = getJsonInteger(JsonData, "_id");
	}

	protected Integer getJsonInteger(JSONObject JsonData, String key) {
		return JsonData.optInt(key);
	}

	protected String getJsonString(JSONObject JsonData, String key) {
		return JsonData.optString(key);
	}

	protected Float getJsonFloat(JSONObject JsonData, String key) {
		return (float) JsonData.optDouble(key, 0);
	}
}
