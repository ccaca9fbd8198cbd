/*
 * Wipes the local database back to empty on a background thread while switching the screen's
 * loading, success and error panels. The constructor casts the context to an Activity and shows
 * the loading panel straight away. onPreExecute sets the loading text, doInBackground calls
 * DbCleaner.clean, and onPostExecute swaps the loading panel for the success panel. A cancelled
 * task shows the error panel instead.
 */
package obrato.zenda.pyg.sync;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tmt.zenda.pyg.R;

import obrato.zenda.pyg.database.DbCleaner;

/**
 * This class is responsible for resetting the database
 * to default empty content
 */
public class Clear extends AsyncTask<String, String, String> {

	/**
	 * Returned as the task result, but onPostExecute ignores its argument, so this value has no
	 * effect on what the screen shows.
	 */
	public String responseString = null;
	
	private LinearLayout loadingField;
	private TextView loadingText;
	private TextView errorText;
	private LinearLayout errorField;
	private TextView successText;
	private LinearLayout successField;
	
	private Context context;
	private Activity activity;
	
	public Clear(Context c) {	
		this.context = c;
		activity = (Activity) c;
    	
    	// The loading panel becomes visible as soon as the task is constructed, before execute is
    	// called, so building a task that is never run still leaves it showing.
    	loadingField = (LinearLayout) activity.findViewById(R.id.loadingField);
    	loadingField.setVisibility(View.VISIBLE);
        loadingText = (TextView) activity.findViewById(R.id.loadingText);
    	errorText = (TextView) activity.findViewById(R.id.errorText);
    	errorField = (LinearLayout) activity.findViewById(R.id.errorField);
    	successText = (TextView) activity.findViewById(R.id.successText);
    	successField = (LinearLayout) activity.findViewById(R.id.successField);
	}
	
	@Override
	protected String doInBackground(String... uri) {
        DbCleaner.clean(this.context);
        return responseString;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		loadingText.setText("Borrando datos...");		
	}
	
	@Override
	protected void onPostExecute(String result) {
		loadingField.setVisibility(View.GONE);
		successField.setVisibility(View.VISIBLE);
		successText.setText("Todos los datos han sido borrados");
	}
	
	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected void onCancelled() {
		loadingField.setVisibility(View.GONE);
		errorField.setVisibility(View.VISIBLE);
		errorText.setText("No se ha podido completar la operación. Intente nuevamente.");
	}
	
}
