/*
 * Sends all stored answers for one stop to url_transmit and shows the outcome in a dialog. In the
 * background it reads the stop's relevos as a JSON array, posts it with the session user id, and
 * keeps the server's msg field or the error text in responseString. A progress dialog covers the
 * wait and is dismissed before the message shows.
 */
package obrato.zenda.pyg.sync;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.tmt.zenda.pyg.R;

import obrato.zenda.pyg.database.RelevosDbAdapter;
import obrato.zenda.pyg.main.MainActivity;
import obrato.zenda.pyg.user.JSONParser;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class Transmit extends AsyncTask<String, String, String> {

	ProgressDialog dialog;

	/**
	 * Set by doInBackground and read in onPostExecute, which AsyncTask runs afterwards on the main
	 * thread.
	 */
	public String responseString = null;

	private Context context;
	private String node_id;

	public Transmit(Context c, String node_id) {
		this.context = c;
		this.node_id = node_id;
	}

	@Override
	protected String doInBackground(String... uri) {

		RelevosDbAdapter dbr = new RelevosDbAdapter(this.context);

		try {
			dbr.open();
			ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters.add(new BasicNameValuePair("user_id", MainActivity.session.get("id")));
			postParameters.add(new BasicNameValuePair("data", dbr.fetchAllByPdvId(this.node_id).toString()));

			JSONObject json = new JSONParser().getJSONFromUrl(this.context.getString(R.string.url_transmit), postParameters);
			// A response without msg throws JSONException, whose message then becomes what the
			// user sees.
			this.responseString = json.getString("msg");
		}
		catch (Exception e) {
			// Some exceptions have no message, so toString keeps the dialog from being empty.
			this.responseString = e.getMessage() != null ? e.getMessage() : e.toString();
		}
		finally {
			// Runs even when opening or the request fails.
			dbr.close();
		}

		return this.responseString;

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dialog = ProgressDialog.show(this.context, "Transmitiendo...", "Por favor espere...", true);
	}

	@Override
	protected void onPostExecute(String result) {
		dialog.dismiss();
		showMessage(this.context, this.responseString);
	}

	/**
	 * Package-visible so Upload shows its errors the same way.
	 */
	static void showMessage(Context context, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setPositiveButton(context.getString(R.string.msg_ok_btn), null);
		builder.setMessage(message);
		builder.show();
	}

}
