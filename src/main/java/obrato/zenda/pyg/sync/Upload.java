/*
 * Posts each local photo file as the raw request body to url_upload, with the matching generated
 * name in the name query parameter, then marks that images row as uploaded. originals and
 * generated are parallel lists: index i of one pairs with index i of the other. The first failure
 * ends the loop and its text is shown; when no upload fails, Transmit then sends the stop's
 * answers.
 */
package obrato.zenda.pyg.sync;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.tmt.zenda.pyg.R;

import obrato.zenda.pyg.database.ImagesDbAdapter;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Sube cada imagen con el nombre generado por ProcessImages y luego transmite los relevamientos
 */
public class Upload extends AsyncTask<String, String, String> {

	ProgressDialog dialog;

	private Context context;
	private String node_id;
	private ArrayList<String> originals;
	private ArrayList<String> generated;

	public Upload(Context c, String node_id, ArrayList<String> originals, ArrayList<String> generated) {
		this.context = c;
		this.node_id = node_id;
		this.originals = originals;
		this.generated = generated;
	}

	@Override
	protected String doInBackground(String... uri) {

		String error = null;
		ImagesDbAdapter dba = new ImagesDbAdapter(this.context);

		try {
			dba.open();
			for (int i = 0; i < originals.size(); i++) {
				// Shown as e.g. "Subiendo imagen 1 de 3" through onProgressUpdate.
				publishProgress("Subiendo imagen " + (i + 1) + " de " + originals.size());

				// The name is URL-encoded so spaces or symbols survive the query string.
				HttpPost httppost = new HttpPost(this.context.getString(R.string.url_upload) + "?name=" + URLEncoder.encode(generated.get(i), "UTF-8"));
				httppost.setEntity(new FileEntity(new File(originals.get(i))));
				HttpResponse resp = new DefaultHttpClient().execute(httppost);

				// Any status of 300 or above counts as failure; photos sent before it stay marked
				// as uploaded.
				if (resp.getStatusLine().getStatusCode() >= 300) {
					throw new Exception("No se pudo subir la imagen \"" + originals.get(i) + "\"");
				}
				// Reached only for a status below 300, so a failed photo stays pending for the
				// next attempt.
				dba.setUploaded(originals.get(i), generated.get(i));
			}
		}
		catch (Exception e) {
			error = e.getMessage() != null ? e.getMessage() : e.toString();
		}
		finally {
			dba.close();
		}

		// Null means no upload failed; an empty list also returns null and goes straight to
		// Transmit.
		return error;

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dialog = ProgressDialog.show(this.context, "Transmitiendo...", "Subiendo imágenes...", true);
	}

	@Override
	protected void onPostExecute(String result) {
		dialog.dismiss();

		if (result != null) {
			Transmit.showMessage(this.context, result);
		}
		else {
			// Transmit ignores its argument, so null is passed.
			new Transmit(this.context, this.node_id).execute((String) null);
		}
	}

	@Override
	protected void onProgressUpdate(String... values) {
		dialog.setMessage(values[0]);
	}

}
