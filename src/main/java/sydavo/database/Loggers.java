/*
 * Holds one row of the Loggers table as read back by LoggersService.findLastLoggers.
 */
package sydavo.database;

public class Loggers {

	public Integer _id = 0;
	public String date = "";
	public String message = "";

	public Loggers(int _id, String date, String message) {
		this._id = _id;
		this.date = date;
		this.message = message;
	}
}
