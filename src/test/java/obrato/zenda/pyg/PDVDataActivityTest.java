/*
 * Exercises the screen of stop 10: check-in, check-out, a refused check-in, and transmission of a
 * photo and answers. received() reads back what arrived at a URL, so each test compares counts
 * before and after its tap. STORED sums up the rutas row as check-in set, check-out set, lat and
 * lng.
 */
package obrato.zenda.pyg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tmt.zenda.pyg.R;

import obrato.zenda.pyg.main.PDVDataActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class PDVDataActivityTest extends AppTest {

	/**
	 * Yields e.g. "1 0 -34.6 -58.4": 1 means the time column is set, and '-' means a null
	 * position.
	 */
	private static final String STORED = "SELECT (checked_in_at IS NOT NULL) || ' ' || (checked_out_at IS NOT NULL) || ' ' || ifnull(lat, '-') || ' ' || ifnull(lng, '-') FROM rutas";

	private PDVDataActivity activity;
	private View name;

	@Before
	public void openThePdv() {
		activity = Robolectric.buildActivity(PDVDataActivity.class).setup().get();
		name = activity.findViewById(R.id.pdv_nombre);
		assertEquals("Almacen Don Jose", ((TextView) name).getText().toString());
	}

	/** Check-in, form, transmit, check-out */
	private View button(int n) {
		// Children count from the name at index 0, so 1 is check-in, 3 transmit and 4 check-out.
		return ((ViewGroup) name.getParent()).getChildAt(n);
	}

	@Test
	public void checkinReachesTheServerStoresTimeAndPositionAndReopensThePdv() throws Exception {
		// Counting first lets the test read the new visit at index before, whatever earlier runs
		// left there.
		int before = received(R.string.url_transmit_single_checkin).length();
		tap(button(1));

		JSONArray visits = received(R.string.url_transmit_single_checkin);
		assertEquals(before + 1, visits.length());
		JSONObject visit = visits.getJSONObject(before);
		// The posted visit carries the session's user, stop, route and position.
		assertEquals("7 10 1 -34.6 -58.4", visit.getString("user_id") + " " + visit.getString("node_id") + " "
				+ visit.getString("route_id") + " " + visit.getDouble("lat") + " " + visit.getDouble("lng"));
		// Check-in time and position are stored while check-out stays empty.
		assertEquals("1 0 -34.6 -58.4", sql(STORED));
		// Check-in reopens this same screen and finishes the current one.
		assertEquals(PDVDataActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void checkoutStoresTheTimeAndClosesThePdv() {
		tap(button(4));

		assertEquals("0 1 -34.6 -58.4", sql(STORED));
		// Check-out starts no other screen.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void refusedCheckinShowsTheServersMessageAndChangesNothing() throws Exception {
		// Without route_id the server refuses the visit.
		session.set("route_id", null);
		int before = received(R.string.url_transmit_single_checkin).length();
		tap(button(1));

		// The refusal text shows as a toast, no visit is added and rutas is left as it was.
		assertEquals("Datos de la visita incompletos: route_id", ShadowToast.getTextOfLatestToast());
		assertEquals(before, received(R.string.url_transmit_single_checkin).length());
		assertEquals("0 0 - -", sql(STORED));
		assertFalse(activity.isFinishing());
	}

	private String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void transmitUploadsThePhotoUnderItsNewNameThenTheRelevos() throws Exception {
		// A real three-byte file, so the uploaded bytes can be compared.
		File photo = File.createTempFile("foto", ".jpg");
		Files.write(photo.toPath(), new byte[] { 1, 2, 3 });
		// The relevo's texto holds the local path, which transmitting must swap for the uploaded
		// name.
		sql("INSERT INTO relevos (id_pdv, tipo, texto) VALUES (10, 4, ?)", photo.getPath());
		sql("INSERT INTO imagenes (id_pdv, src) VALUES (10, ?)", photo.getPath());
		int uploads = received(R.string.url_upload).length();
		tap(button(3));

		JSONArray names = received(R.string.url_upload);
		assertEquals(uploads + 1, names.length());
		String name = names.getString(uploads);
		// The name starts with user 7, has digits in the middle and ends in _1.jpg.
		assertTrue(name, name.matches("7_\\d+_1\\.jpg"));
		// The file received under stubs/subidas must hold the same bytes.
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(Paths.get("stubs/subidas", name)));
		// Both tables now point at the new name: texto replaced and the image marked 1.
		assertEquals(name + " 1", sql("SELECT texto || ' ' || (SELECT uploaded FROM imagenes) FROM relevos"));
		JSONArray transmitted = received(R.string.url_transmit);
		// The last transmission's first relevo carries the uploaded name, not the local path.
		assertEquals(name, transmitted.getJSONObject(transmitted.length() - 1).getJSONArray("relevos").getJSONObject(0).getString("texto"));
		assertEquals("Relevamiento recibido: 1 valores", message());

		// A second transmit finds no pending image, so nothing new is uploaded, yet the answers
		// are sent again.
		tap(button(3));
		assertEquals(uploads + 1, received(R.string.url_upload).length());
		assertEquals(transmitted.length() + 1, received(R.string.url_transmit).length());
	}

	@Test
	public void transmitOfAPhotoNeverUploadedShowsTheServersMessage() throws Exception {
		// A type 9 answer naming a file that was never uploaded.
		sql("INSERT INTO relevos (id_pdv, tipo, texto) VALUES (10, 9, 'nunca_subida.jpg')");
		tap(button(3));

		// The server's complaint about the missing image is shown in the dialog.
		assertEquals("No se recibió la imagen \"nunca_subida.jpg\"", message());
	}

}
