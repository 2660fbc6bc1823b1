/*
 * Holds one row of the Users table. It is created either from positional values that
 * UsersService.findUser reads, or from a JSON object whose fields are read with the inherited
 * helpers.
 */
package sydavo.database;

import org.json.JSONObject;

public class Users extends DatabaseTable {

	public Integer uID = 0;
	public String uEmail = "";
	public String pin = "";
	public String firstName = "";
	public String lastName = "";
	public String company = "";
	public String title = "";
	public String phone = "";

	/**
	 * Parameter order follows the table's column order, which UsersService uses when it binds
	 * values and reads columns by index.
	 */
	public Users(int _id, int uID, String uEmail, String pin, String firstName,
			String lastName, String company, String title, String phone) {
		this._id = _id;
		this.uID = uID;
		this.uEmail = uEmail;
		this.pin = pin;
		this.firstName = firstName;
		this.lastName = lastName;
		this.company = company;
		this.title = title;
		this.phone = phone;
	}

	public Users(JSONObject JsonData) {
		super(JsonData);
		uID = getJsonInteger(JsonData, "uID");
		uEmail = getJsonString(JsonData, "uEmail");
		pin = getJsonString(JsonData, "pin");
		firstName = getJsonString(JsonData, "firstName");
		lastName = getJsonString(JsonData, "lastName");
		company = getJsonString(JsonData, "company");
		title = getJsonString(JsonData, "title");
		phone = getJsonString(JsonData, "phone");
	}
}
