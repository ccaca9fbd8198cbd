package obrato.zenda.pyg.database;

import android.content.Context;
import android.database.Cursor;

import obrato.zenda.pyg.model.Pdv;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Rutas del usuario: cada fila es una parada, un punto de venta de una ruta
 */
public class RoutesDbAdapter extends DbHelper {

	public RoutesDbAdapter(Context c) {
		super(c);
	}

	/**
	 * Sentencia que el servidor recibe para armar las filas: una lista JSON
	 * con los valores de sus columnas, en el mismo orden
	 */
	public static String insertStatement() {
		return "INSERT INTO rutas (id_ruta, id_pdv, nombre) VALUES (?, ?, ?)";
	}

	public void deleteAll() {
		db.delete("rutas", null, null);
	}

	public void queryValues(String row) throws JSONException {
		JSONArray values = new JSONArray(row);
		Object[] args = new Object[values.length()];
		for (int i = 0; i < args.length; i++) {
			args[i] = values.get(i);
		}
		db.execSQL(insertStatement(), args);
	}

	public ArrayList<Pdv> fetchAll() {
		return fetch(null);
	}

	protected ArrayList<Pdv> fetch(String selection, String... args) {
		ArrayList<Pdv> pdvs = new ArrayList<Pdv>();
		Cursor cur = db.query("rutas", null, selection, args, null, null, "_id");
		while (cur.moveToNext()) {
			Pdv pdv = new Pdv();
			pdv.id = cur.getInt(cur.getColumnIndex("id_pdv"));
			pdv.id_ruta = cur.getInt(cur.getColumnIndex("id_ruta"));
			pdv.nombre = cur.getString(cur.getColumnIndex("nombre"));
			pdv.checked_out_at = cur.getString(cur.getColumnIndex("checked_out_at"));
			pdvs.add(pdv);
		}
		cur.close();
		return pdvs;
	}

}
