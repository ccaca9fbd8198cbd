/*
 * Records each photo taken for a form under its local path in imagenes. New rows start with
 * uploaded 0 from the column default; fetchAllNotUploadedByNodeId lists a stop's pending rows and
 * setUploaded marks one as sent under its new name.
 */
package obrato.zenda.pyg.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class ImagesDbAdapter extends DbHelper {

	public ImagesDbAdapter(Context c) {
		super(c);
	}

	public void insert(String src, String filename, String categoria, int form_id, int id_tag, int pdv_id) {
		ContentValues values = new ContentValues();
		values.put("src", src);
		values.put("filename", filename);
		values.put("categoria", categoria);
		values.put("id_formulario", form_id);
		values.put("id_tag", id_tag);
		values.put("id_pdv", pdv_id);
		db.insert("imagenes", null, values);
	}

	public void deleteByPdvIdAndFormIdAndCategory(int pdv_id, int form_id, String category) {
		deleteByPdvIdAndFormIdAndCategory("imagenes", pdv_id, form_id, category);
	}

	/**
	 * node_id is matched against id_pdv; rows come in _id order and the caller must close the
	 * cursor.
	 */
	public Cursor fetchAllNotUploadedByNodeId(String node_id) {
		return db.query("imagenes", null, "id_pdv = ? AND uploaded = 0", new String[] { node_id }, null, null, "_id");
	}

	/**
	 * Matches by src, so every row with that path changes; a path that is not stored changes
	 * nothing.
	 */
	public void setUploaded(String src, String filename) {
		ContentValues values = new ContentValues();
		values.put("filename", filename);
		values.put("uploaded", 1);
		db.update("imagenes", values, "src = ?", new String[] { src });
	}

}
