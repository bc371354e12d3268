// Stand-in for the valvadex agent, the host program that loads this plugin: settings from Java system properties (-Dkey=value).
package valvadex.agent;

public class Configure {
	private static final Configure instance = new Configure();

	public static Configure getInstance() {
		return instance;
	}

	public String getValue(String key, String def) {
		return System.getProperty(key, def);
	}

	public int getInt(String key, int def) {
		return Integer.getInteger(key, def);
	}

	public boolean getBoolean(String key, boolean def) {
		String value = getValue(key, null);
		return value == null ? def : Boolean.parseBoolean(value.trim());
	}
}
