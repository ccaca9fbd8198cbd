/*
 * String store in private SharedPreferences named session; get returns null for unset keys, and
 * set commits before returning.
 */
package obrato.zenda.pyg.user;

import android.content.Context;
import android.content.SharedPreferences;

public class Session {

	private SharedPreferences prefs;

	public Session(Context c) {
		prefs = c.getSharedPreferences("session", Context.MODE_PRIVATE);
	}

	public String get(String key) {
		return prefs.getString(key, null);
	}

	public void set(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

}
