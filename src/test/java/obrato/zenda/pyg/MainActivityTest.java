/*
 * Drives the main screen against the URLs in the string resources: syncing routes, picking a stop,
 * keeping the GPS position in the session, syncing for a user without routes, and clearing all
 * data. Each test starts with the one stop the shared setup inserted, so the list holds a single
 * entry.
 */
package obrato.zenda.pyg;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;

import com.tmt.zenda.pyg.R;

import obrato.zenda.pyg.main.MainActivity;
import obrato.zenda.pyg.main.PDVDataActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTest {

	private MainActivity activity;
	private ListView list;

	@Before
	public void start() {
		// setup() runs onCreate, whose RoutePicker fills the list before the count is checked.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		list = activity.findViewById(R.id.list);
		assertEquals(1, list.getCount());
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void syncListsTheUsersStopsAndOpensThePickedOne() {
		tap(activity.findViewById(R.id.btn_sincronizar));

		assertEquals("Rutas descargadas exitosamente!", text(R.id.successText));
		// After syncing, the list holds three stops for user 7.
		assertEquals(3, list.getCount());
		assertEquals("Supermercado Norte", list.getItemAtPosition(2).toString());
		// Clicking position 2 must store its route 2 and stop 12 and open PDVDataActivity.
		list.performItemClick(null, 2, 0);
		assertEquals("2 12", session.get("route_id") + " " + session.get("node_id"));
		assertEquals(PDVDataActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theGpsPositionIsKeptInTheSession() {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(-31.4);
		here.setLongitude(-64.2);
		// simulateLocation hands the fix to the registered listener; idle runs what that posts.
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		idle();
		assertEquals("-31.4 -64.2", session.get("lat") + " " + session.get("lng"));
	}

	@Test
	public void syncForAnUnknownUserSaysThereAreNoRoutes() {
		// User 99 has no routes, so the error shows and the list keeps its one stop.
		session.set("id", "99");
		tap(activity.findViewById(R.id.btn_sincronizar));

		assertEquals("No hay rutas disponibles", text(R.id.errorText));
		assertEquals(1, list.getCount());
	}

	@Test
	public void clearEmptiesTheListAndEveryTable() {
		// An image row is added so clearing has to empty imagenes as well as rutas.
		sql("INSERT INTO imagenes (src, id_pdv) VALUES ('/fotos/a.jpg', 10)");
		tap(activity.findViewById(R.id.btn_clear));

		assertEquals("Todos los datos han sido borrados", text(R.id.successText));
		assertEquals(0, list.getCount());
		// The three table counts must add up to 0.
		assertEquals("0", sql("SELECT (SELECT count(*) FROM rutas) + (SELECT count(*) FROM relevos) + (SELECT count(*) FROM imagenes)"));
	}

}
