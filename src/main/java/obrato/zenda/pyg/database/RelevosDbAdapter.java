/*
 * Keeps the answers to forms in relevos. insert writes one row per Checkout, a form's earlier
 * answers can be removed by stop, form and category, photo paths in texto are swapped for their
 * upload names, and fetchAllByPdvId turns one stop's rows into JSON for sending.
 */
package obrato.zenda.pyg.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import obrato.zenda.pyg.model.Checkout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RelevosDbAdapter extends DbHelper {

	public RelevosDbAdapter(Context c) {
		super(c);
	}

	/**
	 * An empty list writes nothing; ContentValues stores the boolean active as 1 or 0.
	 */
	public void insert(ArrayList<Checkout> checkouts) {
		for (Checkout c : checkouts) {
			ContentValues values = new ContentValues();
			values.put("id_usuario", c.id_usuario);
			values.put("id_ruta", c.id_ruta);
			values.put("id_pdv", c.id_pdv);
			values.put("id_formulario", c.id_formulario);
			values.put("categoria", c.categoria);
			values.put("id_tag", c.id_tag);
			values.put("tipo", c.tipo);
			values.put("valor", c.valor);
			values.put("texto", c.texto);
			values.put("lat", c.lat);
			values.put("lng", c.lng);
			values.put("active", c.active);
			db.insert("relevos", null, values);
		}
	}

	public void deleteByPdvIdAndFormIdAndCategory(int pdv_id, int form_id, String category) {
		deleteByPdvIdAndFormIdAndCategory("relevos", pdv_id, form_id, category);
	}

	/**
	 * Reemplaza la ruta local de un archivo por el nombre con el que se transmite
	 */
	public void updateFilename(String src, String filename) {
		ContentValues values = new ContentValues();
		values.put("texto", filename);
		// Only rows whose texto equals src exactly change, e.g. a texto holding the photo's local
		// path becomes the given filename.
		db.update("relevos", values, "texto = ?", new String[] { src });
	}

	/**
	 * Every value is read with getString, so valor 4.5 arrives as "4.5"; JSONObject.put with a
	 * null value removes the key, so null columns are left out of their row.
	 */
	public JSONArray fetchAllByPdvId(String pdv_id) throws JSONException {
		JSONArray rows = new JSONArray();
		Cursor cur = db.query("relevos", null, "id_pdv = ?", new String[] { pdv_id }, null, null, "_id");
		while (cur.moveToNext()) {
			JSONObject row = new JSONObject();
			for (int i = 0; i < cur.getColumnCount(); i++) {
				row.put(cur.getColumnName(i), cur.getString(i));
			}
			rows.put(row);
		}
		cur.close();
		return rows;
	}

}
