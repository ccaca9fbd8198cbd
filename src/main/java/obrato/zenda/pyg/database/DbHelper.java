/*
 * Opens the app's SQLite file zenda.db at schema version 1 and creates its three tables the first
 * time that file is made. Subclasses share the protected db handle, which open() sets and the
 * caller must close. TABLES names the same three tables that SCHEMA creates, which lets DbCleaner
 * empty them all.
 */
package obrato.zenda.pyg.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {

	public static final String[] TABLES = { "rutas", "relevos", "imagenes" };

	private static final String[] SCHEMA = {
		"CREATE TABLE rutas (_id INTEGER PRIMARY KEY, id_ruta INTEGER, id_pdv INTEGER, nombre TEXT, "
			+ "checked_in_at TEXT, checked_out_at TEXT, lat REAL, lng REAL)",
		"CREATE TABLE relevos (_id INTEGER PRIMARY KEY, id_usuario INTEGER, id_ruta INTEGER, id_pdv INTEGER, "
			+ "id_formulario INTEGER, categoria TEXT, id_tag INTEGER, tipo INTEGER, valor REAL, texto TEXT, lat TEXT, lng TEXT, active INTEGER)",
		"CREATE TABLE imagenes (_id INTEGER PRIMARY KEY, src TEXT, filename TEXT, categoria TEXT, "
			+ "id_formulario INTEGER, id_tag INTEGER, id_pdv INTEGER, uploaded INTEGER DEFAULT 0)"
	};

	/**
	 * Null until open() runs; every adapter method dereferences it, so open() must come first.
	 */
	protected SQLiteDatabase db;

	public DbHelper(Context c) {
		super(c, "zenda.db", null, 1);
	}

	public void open() {
		db = getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String sql : SCHEMA) {
			db.execSQL(sql);
		}
	}

	/**
	 * Empty because the version passed to super stays 1; raising it would leave existing tables
	 * unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * All three conditions must hold; the ints are bound as strings and SQLite converts them to
	 * match the INTEGER columns.
	 */
	protected void deleteByPdvIdAndFormIdAndCategory(String table, int pdv_id, int form_id, String category) {
		db.delete(table, "id_pdv = ? AND id_formulario = ? AND categoria = ?",
				new String[] { String.valueOf(pdv_id), String.valueOf(form_id), category });
	}

}
