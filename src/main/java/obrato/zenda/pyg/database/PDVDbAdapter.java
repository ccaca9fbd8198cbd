/*
 * Reads and writes one stop's rutas row through the query helpers inherited from RoutesDbAdapter,
 * keyed by id_pdv rather than _id. Each writer puts only the columns it changes into
 * ContentValues, so other columns keep their values.
 */
package obrato.zenda.pyg.database;

import android.content.ContentValues;
import android.content.Context;

import obrato.zenda.pyg.model.Pdv;

import java.util.Date;

public class PDVDbAdapter extends RoutesDbAdapter {

	public PDVDbAdapter(Context c) {
		super(c);
	}

	/**
	 * Throws IndexOutOfBoundsException when no row has this id_pdv; with several, the lowest _id
	 * wins.
	 */
	public Pdv fetchObj(int id) {
		return fetch("id_pdv = ?", String.valueOf(id)).get(0);
	}

	public void update(Pdv pdv) {
		ContentValues values = new ContentValues();
		values.put("checked_out_at", pdv.checked_out_at);
		update(pdv.id, values);
	}

	public void checkin(int id) {
		ContentValues values = new ContentValues();
		// Epoch milliseconds, stored as text.
		values.put("checked_in_at", String.valueOf(new Date().getTime()));
		update(id, values);
	}

	public void setLocation(int id, double lat, double lng) {
		ContentValues values = new ContentValues();
		values.put("lat", lat);
		values.put("lng", lng);
		update(id, values);
	}

	/**
	 * Updates every row with that id_pdv, so a stop listed on two routes changes on both.
	 */
	private void update(int id, ContentValues values) {
		db.update("rutas", values, "id_pdv = ?", new String[] { String.valueOf(id) });
	}

}
