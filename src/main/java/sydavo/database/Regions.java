/*
 * Holds one row of the Regions table. It is filled either from cursor columns by RegionsService or
 * from a JSON object through the inherited helpers.
 */
package sydavo.database;

import org.json.JSONObject;

public class Regions extends DatabaseTable {

	public String name = "";
	public String uuid = "";
	public Integer major = 0;
	public Integer exitLog = 0;

	public Regions(int _id, String name, String uuid, int major, int exitLog) {
		this._id = _id;
		this.name = name;
		this.uuid = uuid;
		this.major = major;
		this.exitLog = exitLog;
	}

	public Regions(JSONObject JsonData) {
		super(JsonData);
		name = getJsonString(JsonData, "name");
		uuid = getJsonString(JsonData, "uuid");
		major = getJsonInteger(JsonData, "major");
		exitLog = getJsonInteger(JsonData, "exitLog");
	}
}
