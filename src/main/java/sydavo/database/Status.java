/*
 * Holds one row of the Status table. The defaults, isReady 1 and a null date, match what
 * StatusService.clear writes to every row.
 */
package sydavo.database;

public class Status {

	public Integer _id = 0;
	public String key = null;
	public Integer isReady = 1;
	public String date = null;

	public Status(int _id, String key, int isReady) {
		this._id = _id;
		this.key = key;
		this.isReady = isReady;
	}

	public Status(int _id, String key, int isReady, String date) {
		this._id = _id;
		this.key = key;
		this.isReady = isReady;
		this.date = date;
	}
}
