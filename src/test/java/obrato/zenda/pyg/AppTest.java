package obrato.zenda.pyg;

import static org.robolectric.Shadows.shadowOf;

import android.database.DatabaseUtils;
import android.os.Looper;
import android.view.View;

import obrato.zenda.pyg.database.DbHelper;
import obrato.zenda.pyg.database.RoutesDbAdapter;
import obrato.zenda.pyg.main.MainActivity;
import obrato.zenda.pyg.user.Session;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Tasks run in the test's thread; user 7 is at PDV 10 of route 1. Needs the stand-in running. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected Session session;

	@Before
	public void signedInAtAStop() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		session = MainActivity.session = new Session(RuntimeEnvironment.getApplication());
		String[] values = { "id", "7", "route_id", "1", "node_id", "10", "lat", "-34.6", "lng", "-58.4" };
		for (int i = 0; i < values.length; i += 2) {
			session.set(values[i], values[i + 1]);
		}
		sql(RoutesDbAdapter.insertStatement(), 1, 10, "Almacen Don Jose");
	}

	/** Taps the view and runs what that posts. */
	protected static void tap(View view) {
		view.performClick();
		idle();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs this SQL on the app's database; a query gives its one value. */
	protected static String sql(String sql, Object... args) {
		DbHelper dbh = new DbHelper(RuntimeEnvironment.getApplication());
		try {
			if (sql.startsWith("SELECT")) {
				return DatabaseUtils.stringForQuery(dbh.getReadableDatabase(), sql, null);
			}
			dbh.getWritableDatabase().execSQL(sql, args);
			return null;
		}
		finally {
			dbh.close();
		}
	}

	/** What the stand-in received at the URL of this string resource. */
	protected static JSONArray received(int url) throws Exception {
		String uri = RuntimeEnvironment.getApplication().getString(url);
		return new JSONArray(EntityUtils.toString(new DefaultHttpClient().execute(new HttpGet(uri)).getEntity()));
	}

}
