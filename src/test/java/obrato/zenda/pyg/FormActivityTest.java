/*
 * Checks saving of the survey form built from formulario. Setup fills a text field, a numeric one,
 * a checkbox, a spinner and the photo field through their id_tag view ids; the tests then read
 * what lands in relevos and imagenes with the GPS on and with it off.
 */
package obrato.zenda.pyg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import obrato.zenda.pyg.main.FormActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class FormActivityTest extends AppTest {

	private FormActivity activity;
	/**
	 * No file exists at this path; the test only places it in the photo button's text.
	 */
	private static final String PHOTO = "/fotos/relevo_1.jpg";

	@Before
	public void fillTheForm() {
		// setup() runs onCreate and the rest of start-up so the views exist.
		activity = Robolectric.buildActivity(FormActivity.class).setup().get();
		((EditText) activity.findViewById(101)).setText("Buena exhibicion");
		((EditText) activity.findViewById(103)).setText("4,5");
		((CheckBox) activity.findViewById(104)).setChecked(true);
		((Spinner) activity.findViewById(105)).setSelection(2);
		// What the camera's answer shows; the camera itself is the device's
		((Button) activity.findViewById(106)).setText(PHOTO);
	}

	/**
	 * Guardar is the last child added to the layout that holds the fields.
	 */
	private void save() {
		ViewGroup form = (ViewGroup) activity.findViewById(101).getParent();
		tap(form.getChildAt(form.getChildCount() - 1));
	}

	@Test
	public void saveStoresOneRelevoPerFilledFieldAndThePhotoReplacingEarlierOnes() {
		// Saving twice checks that the second save replaces the first answers instead of adding
		// more.
		save();
		save();

		// One row per field: "4,5" becomes valor 4.5 with no texto, the checkbox 1.0, the
		// spinner's choice 2.0, and the photo field keeps its path.
		assertEquals("101 1 0.0 Buena exhibicion, 103 5 4.5 -, 104 3 1.0 -, 105 6 2.0 -, 106 4 0.0 " + PHOTO,
				sql("SELECT group_concat(id_tag || ' ' || tipo || ' ' || valor || ' ' || ifnull(texto, '-'), ', ') FROM relevos"));
		// DISTINCT collapses the rows, so one result shows all of them share user 7, route 1, stop
		// 10, form 1 and the session position.
		assertEquals("7 1 10 1 Exhibicion -34.6 -58.4 1", sql("SELECT group_concat(DISTINCT id_usuario || ' ' || id_ruta || ' ' || id_pdv"
				+ " || ' ' || id_formulario || ' ' || categoria || ' ' || lat || ' ' || lng || ' ' || active) FROM relevos"));
		assertEquals(PHOTO + " 0", sql("SELECT group_concat(src || ' ' || uploaded) FROM imagenes"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void saveWithTheGpsOffStoresNothing() {
		// With the provider off, saving is refused: a toast, no rows, and the screen stays open.
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		save();

		assertEquals("Debe activar el GPS para poder guardar los relevamientos.", ShadowToast.getTextOfLatestToast());
		assertEquals("0", sql("SELECT count(*) FROM relevos"));
		assertFalse(activity.isFinishing());
	}

}
