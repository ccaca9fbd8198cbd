/*
 * Downloads the user's routes from a server and replaces the local routes table with them, while
 * driving the screen's loading, error and success panels. The constructor casts the context to an
 * Activity, shows the loading panel and looks up the screen's buttons; onPreExecute disables them
 * and onPostExecute enables them again. doInBackground posts to the URL given as the first execute
 * argument and splits the body on <br />. After deleting all rows, it runs each piece through
 * RoutesDbAdapter in one transaction. Results reach onPostExecute through error and
 * response_length, and a successful sync refreshes the route picker.
 */
package obrato.zenda.pyg.sync;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tmt.zenda.pyg.R;

import obrato.zenda.pyg.database.RoutesDbAdapter;
import obrato.zenda.pyg.main.MainActivity;
import obrato.zenda.pyg.picker.RoutePicker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class SyncCheckin extends AsyncTask<String, String, String> {
	
	/**
	 * Holds the raw body, then its trimmed form; returned from doInBackground but not read by
	 * onPostExecute.
	 */
	public String responseString = null;
	public String error = null;
	/**
	 * The number of pieces the response split into; it stays 0 if the request fails before
	 * splitting, which onPostExecute reports as no routes downloaded.
	 */
	private int response_length = 0;
	
	private Button btn_sincronizar;
	private Button btn_logout;
	private Button btn_clear;
	private Button btn_rutas;
	private Button btn_gallery;
	private Button btn_performance;
	private Button btn_ayuda;
	private Button btn_transmitir;
	private Button btn_clave;
	
	private LinearLayout loadingField;
	private TextView loadingText;
	private TextView errorText;
	private LinearLayout errorField;
	private TextView successText;
	private LinearLayout successField;
	
	private Context context;
	private Activity activity;
	
	public SyncCheckin(Context c, int id_boca) {	
		this.context = c;
		activity = (Activity) c;
		
		loadingField = (LinearLayout) activity.findViewById(R.id.loadingField);
		loadingField.setVisibility(View.VISIBLE);
		loadingText = (TextView) activity.findViewById(R.id.loadingText);
		errorText = (TextView) activity.findViewById(R.id.errorText);
		errorField = (LinearLayout) activity.findViewById(R.id.errorField);
		successText = (TextView) activity.findViewById(R.id.successText);
		successField = (LinearLayout) activity.findViewById(R.id.successField);
		
		btn_sincronizar = (Button) activity.findViewById(R.id.btn_sincronizar);
		btn_logout = (Button) activity.findViewById(R.id.btn_logout);
		btn_clear = (Button) activity.findViewById(R.id.btn_clear);
		btn_rutas = (Button) activity.findViewById(R.id.btn_rutas);
		btn_gallery = (Button) activity.findViewById(R.id.btn_gallery);
		btn_performance = (Button) activity.findViewById(R.id.btn_performance);
		btn_ayuda = (Button) activity.findViewById(R.id.btn_ayuda);
		btn_transmitir = (Button) activity.findViewById(R.id.btn_transmitir);
		btn_clave = (Button) activity.findViewById(R.id.btn_clave);
	}
	
	@Override
	protected String doInBackground(String... uri) {
			
		ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
        // The request carries the routes insert statement from RoutesDbAdapter and the session
        // user id as form fields.
        postParameters.add(new BasicNameValuePair("ins", RoutesDbAdapter.insertStatement()));
        postParameters.add(new BasicNameValuePair("user_id", MainActivity.session.get("id")));
        
        try {
        	
        	HttpParams httpParameters = new BasicHttpParams();
        	
        	// Set the timeout in milliseconds until a connection is established.
            int timeoutConnection = 15000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            
            // Set the default socket timeout (SO_TIMEOUT) 
            // in milliseconds which is the timeout for waiting for data.
            int timeoutSocket = 180000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
        	
        	HttpClient httpclient = new DefaultHttpClient(httpParameters);        	
            // uri[0] must be supplied to execute; with no argument this throws, and the generic
            // catch stores the message.
            HttpPost httppost = new HttpPost(uri[0]);         
            httppost.setEntity(new UrlEncodedFormEntity(postParameters));
            
            HttpResponse resp = httpclient.execute(httppost);
                        
            // Any status below 300 counts as success; 300 and above report a connection error.
            if(resp.getStatusLine().getStatusCode() < 300) {
            	
            	BufferedReader in = new BufferedReader(new InputStreamReader(resp.getEntity().getContent()));            			
            	StringBuffer sb = new StringBuffer("");
    			String line = "";
    			String NL = System.getProperty("line.separator");
    			try {
    				while ((line = in.readLine()) != null) {
    					// Each line is rejoined with the platform line separator, so a non-empty
    					// body ends with a separator that the trim below removes.
    					sb.append(line + NL);
    				}
    			} finally {
    				in.close();
    			}
    			
    			this.responseString = sb.toString();
    			
    			// An empty body is treated as no routes being available.
    			if (this.responseString.equals("")) {
    				this.error = "No hay rutas disponibles";
    				return this.responseString;
    			}
    			else if (this.responseString == null) {
    				this.error = "Se produjo un error al intentar sincronizar rutas";
    				return this.responseString;
    			}
    			
    			this.responseString = this.responseString.trim();    			
    			// Rows are separated by the HTML break tag, so a body a<br />b gives two rows, and
    			// a body with no tag gives one.
    			String[] rows = this.responseString.split("<br />");
    			this.response_length = rows.length;
    			
    			RoutesDbAdapter dba = new RoutesDbAdapter(this.context);
    			
    			try {
					
                    dba.open();
                    // Deleting and inserting inside one transaction means that a failing row rolls
                    // back the delete as well, leaving the previous routes in place.
                    dba.getWritableDatabase().beginTransaction();
                    try {
                    	// Borro todas las rutas previamente almacenadas
                    	dba.deleteAll();
                    	
                    	// Inserto las rutas
                    	for (String row : rows) {
                    		// Each row is handed to queryValues as is; an exception from any row
                    		// ends the loop before setTransactionSuccessful, so endTransaction
                    		// rolls back.
                    		dba.queryValues(row);
                    	}
                    	dba.getWritableDatabase().setTransactionSuccessful();
                    } finally {
                    	dba.getWritableDatabase().endTransaction();
                    }
			
                } catch (Exception e) {  
                	Log.i("ERROR", e.toString());      	
					// toString is used here so the shown error includes the exception class.
					this.error = e.toString();
					return this.responseString;
				} finally {
					dba.close();
				}
            	
            } else {
            	this.error = "No se pudo conectar al servidor";
				return this.responseString;
            }
            
        }
        catch(ClientProtocolException e) {
            // These catches store only getMessage, which may be null; a null error skips the error
            // branch in onPostExecute, and response_length then decides what is shown.
            this.error = e.getMessage();
            return this.responseString;
        }
        catch (IOException e) {
        	this.error = e.getMessage();
            return this.responseString;
        }
        catch(Exception e) {
            this.error = e.getMessage();
            return this.responseString;
        }
        
        return this.responseString;
		
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		loadingText.setText("Cargando...");
		// Buttons stay disabled until onPostExecute, so no other action on the screen can start
		// during the sync.
		setButtonsEnabled(false);
	}
	
	private void setButtonsEnabled(boolean v) {
		// Habilito o deshabilito los botones de la pantalla
		btn_sincronizar.setEnabled(v);
        btn_logout.setEnabled(v);
        btn_clear.setEnabled(v);
        btn_rutas.setEnabled(v);
        btn_gallery.setEnabled(v);
        btn_performance.setEnabled(v);
        btn_ayuda.setEnabled(v);
        btn_transmitir.setEnabled(v);
        btn_clave.setEnabled(v);
	}
	
	@Override
	protected void onPostExecute(String result) {
		
		loadingField.setVisibility(View.GONE);
		setButtonsEnabled(true);
		
		// A non-empty error takes precedence over the row count.
		if (this.error != null && !this.error.equals("")) {
    		errorField.setVisibility(View.VISIBLE);
    		errorText.setText(this.error);
	    }
		else if (this.response_length < 1) {
    		errorField.setVisibility(View.VISIBLE);
    		errorText.setText("No se pudieron descargar rutas. Intente nuevamente.");
	    }
	    else {
	    	
	    	successField.setVisibility(View.VISIBLE);
    		successText.setText("Rutas descargadas exitosamente!");
    		
    		// Actualizo el picker para que refleje la nueva data
	    	new RoutePicker(context).execute();
	    	
	    }
		
	}
	
	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
		loadingText.setText(values[0]);
	}
	
	@Override
	protected void onCancelled() {
		loadingField.setVisibility(View.GONE);
		errorField.setVisibility(View.VISIBLE);
		errorText.setText("No se ha podido completar la operación. Intente nuevamente.");
	}	
	
}
