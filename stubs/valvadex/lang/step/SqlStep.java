// Stand-in for the valvadex agent, the host program that loads this plugin: an SQL step of a transaction.
package valvadex.lang.step;

public class SqlStep {
	public int start_time;
	public String sql;
	public int elapsed;
	public Throwable error;

	@Override
	public String toString() {
		return "SQL +" + start_time + "ms " + elapsed + "ms " + sql + (error != null ? " error=" + error : "");
	}
}
