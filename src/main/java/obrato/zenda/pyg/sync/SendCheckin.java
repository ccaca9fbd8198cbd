/*
 * Records a check-in or check-out at a point of sale, optionally sending it to the server first,
 * then moves on to the next screen. doInBackground calls transmitSingleCheckin, which posts a JSON
 * payload and throws on any code other than 200. Only when that succeeds does it update the local
 * pdv row, the session's last check-in date and the stored location. onPostExecute shows any error
 * as a toast. Otherwise it finishes the activity, opening PDVDataActivity first unless the event
 * is a check-out.
 */
package obrato.zenda.pyg.sync;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.tmt.zenda.pyg.R;

import obrato.zenda.pyg.database.PDVDbAdapter;
import obrato.zenda.pyg.main.MainActivity;
import obrato.zenda.pyg.main.PDVDataActivity;
import obrato.zenda.pyg.model.Pdv;
import obrato.zenda.pyg.user.JSONParser;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SendCheckin extends AsyncTask<String, String, String> {
	
	public ProgressDialog dialog;
	public String responseString = null;
	public String error = null;	
	
	private String user_id = null;
	private String node_id = null;
	private String route_id = null;
	private int type;
	/**
	 * When false, transmitSingleCheckin returns at once and only the local update runs.
	 */
	private boolean hasToTransmit;	
	public double lati = 0.0;
	public double longi = 0.0;	
	
	private Pdv pdv;
	private Context context;
	private Activity activity;
	
	public SendCheckin(Context c, String user_id, String node_id, String route_id, int type, boolean hasToTransmit) {	
		this.context = c;
		activity = (Activity) c;
		this.user_id = user_id;
		this.node_id = node_id;		
		this.route_id = route_id;
		this.type = type;
		this.hasToTransmit = hasToTransmit;
		// Coordinates are read from the session once, at construction; a missing value becomes 0,
		// and a non-numeric string makes Double.valueOf throw in the constructor.
		this.lati =  MainActivity.session.get("lat") != null ? Double.valueOf(MainActivity.session.get("lat")) : 0;
		this.longi =  MainActivity.session.get("lng") != null ? Double.valueOf(MainActivity.session.get("lng")) : 0;		
	}
	
	@Override
	protected String doInBackground(String... uri) {
		
		try {
			transmitSingleCheckin();
		}
		catch(Exception e) {
			// Falls back to toString so that an exception without a message still yields a
			// non-null error, which blocks the local update below.
			this.error = e.getMessage() != null ? e.getMessage() : e.toString();
		}
		
		if (this.error == null) {
			
			PDVDbAdapter dba = new PDVDbAdapter(this.context);
			
			try {
		
				dba.open();
				
				// The pdv row is fetched for every event but only written back on the check-out
				// branch.
				this.pdv = dba.fetchObj(Integer.valueOf(this.node_id));				
				
				if (this.type == Pdv.EVENT_CHECKOUT_EN_PUNTO_DE_VENTA) {
					Date now = new Date();
					// The check-out time is stored as epoch milliseconds in text form.
					this.pdv.checked_out_at = String.valueOf(now.getTime());
					dba.update(this.pdv);
				}
				else {
					dba.checkin(Integer.valueOf(this.node_id));
				}
				
				DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				Date date = new Date();
				// The yyyy-MM-dd pattern keeps only the day, not the time.
				MainActivity.session.set("last_checkin_date", dateFormat.format(date));
				dba.setLocation(Integer.valueOf(this.node_id), this.lati, this.longi);				    			
				
			}
			catch(Exception e) {
				this.error = e.getMessage() != null ? e.getMessage() : e.toString();
			}
			finally {
				dba.close();
			}
			
		}
		
		return this.responseString;
		
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dialog = ProgressDialog.show(this.context, "Registrando evento...", "Por favor espere...", true);
	}
	
	@Override
	protected void onPostExecute(String result) {
		
		dialog.dismiss();
		
		if (this.error != null && !this.error.equals("")) {
			Toast.makeText(this.context, this.error, Toast.LENGTH_LONG).show();
	    }
	    else {
	    	
	    	if (this.type == Pdv.EVENT_CHECKOUT_EN_PUNTO_DE_VENTA) {
	    		this.activity.finish();
	    	}
	    	else {
	    		this.context.startActivity(new Intent(this.context, PDVDataActivity.class));
	    		this.activity.finish();
	    	}
	    	
	    }
		
	}
	
	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}
	
	@Override
	protected void onCancelled() {
		
	}		
	
	public void transmitSingleCheckin() throws Exception {
		
		if (!this.hasToTransmit) {
			return;
		}
		
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();

		JSONObject jsonObject = new JSONObject();	
		jsonObject.put("user_id", MainActivity.session.get("id"));
		// The payload takes user, node and route from the session, not from the constructor
		// arguments.
		jsonObject.put("node_id", MainActivity.session.get("node_id"));
		jsonObject.put("route_id", MainActivity.session.get("route_id"));
		jsonObject.put("visited_at", dateFormat.format(date));
		jsonObject.put("lat", this.lati);
		jsonObject.put("lng", this.longi);		
		
		ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
	        postParameters.add(new BasicNameValuePair("user_id", MainActivity.session.get("id")));
	        postParameters.add(new BasicNameValuePair("data",  jsonObject.toString()));
    
        JSONParser jParser = new JSONParser();		
		JSONObject json = jParser.getJSONFromUrl(this.context.getString(R.string.url_transmit_single_checkin), postParameters);
        
		// Any code other than 200 is raised with the server's msg text, which becomes the toast.
		if (json.getInt("code") == 200) {
			
		} else {
			throw new Exception(json.getString("msg"));
	    }		
		
	}
	
}
