/*
 * Holds one row of the Beacons table. It is built either from positional column values that
 * BeaconsService reads, or from a JSON object through the inherited JSON helpers. Field order
 * matches the table's column order, which BeaconsService relies on when it binds values and reads
 * cursor columns by index.
 */
package sydavo.database;

import org.json.JSONObject;

public class Beacons extends DatabaseTable {

	public Integer bID = 0;
	public String category = "";
	public String name = "";
	public Integer major = null;
	public String action = null;
	public String triggerProximity = null;
	public Integer dwell = 0;
	public Integer windowID = 0;
	public String message = "";
	public String log_message = "";
	public Float clearance = 0f;
	public Integer active = 0;

	/**
	 * Every numeric argument is a primitive int or float, so major and the other numbers can never
	 * be null through this constructor, even though the major column allows NULL.
	 */
	public Beacons(int _id, int bID, String category, String name, int major,
			String action, String triggerProximity, int dwell, int windowID,
			String message, String log_message, float clearance, int active) {
		this._id = _id;
		this.bID = bID;
		this.category = category;
		this.name = name;
		this.major = major;
		this.action = action;
		this.triggerProximity = triggerProximity;
		this.dwell = dwell;
		this.windowID = windowID;
		this.message = message;
		this.log_message = log_message;
		this.clearance = clearance;
		this.active = active;
	}

	public Beacons(JSONObject JsonData) {
		super(JsonData);
		bID = getJsonInteger(JsonData, "bID");
		category = getJsonString(JsonData, "category");
		name = getJsonString(JsonData, "name");
		major = getJsonInteger(JsonData, "major");
		action = getJsonString(JsonData, "action");
		triggerProximity = getJsonString(JsonData, "triggerProximity");
		dwell = getJsonInteger(JsonData, "dwell");
		windowID = getJsonInteger(JsonData, "windowID");
		message = getJsonString(JsonData, "message");
		log_message = getJsonString(JsonData, "log_message");
		clearance = getJsonFloat(JsonData, "clearance");
		active = getJsonInteger(JsonData, "active");
	}
}
