/*
 * Saves one filled-in form for a point of sale into the local database on a background thread and
 * closes the screen on success. doInBackground refuses to run unless GPS is enabled. save then
 * clears earlier images for the same pdv, form and category, reads each field's current value from
 * the activity's views by its id_tag, and builds one Checkout per field. It finally replaces the
 * earlier checkouts for that pdv, form and category with the new list. A message left in
 * responseString is shown as a toast and keeps the activity open; a null one finishes the
 * activity.
 */
package obrato.zenda.pyg.sync;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import obrato.zenda.pyg.database.ImagesDbAdapter;
import obrato.zenda.pyg.database.RelevosDbAdapter;
import obrato.zenda.pyg.main.MainActivity;
import obrato.zenda.pyg.model.Checkout;
import obrato.zenda.pyg.model.Form;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SaveForm extends AsyncTask<String, String, String> {

	public ProgressDialog dialog;	
	public String responseString = null;
	public String category = null;
	
	private int pdv_id;
	private int route_id;
	private int id_usuario;
	private int form_id;
	private int type;
	/**
	 * Indexed by the spinner's selected position; position 0 is treated as no choice.
	 */
	private int[] spinner_values;
	private Context context;
	private Activity activity;
	
	private ArrayList<Form> forms;
	
	public SaveForm(Context c, ArrayList<Form> forms, int form_id, int pdv_id, int id_ruta, String category, int id_usuario, int[] spinner_values) {	
		this.context = c;
		activity = (Activity) c;
		this.forms = forms;
		this.form_id = form_id;
		this.pdv_id = pdv_id;
		this.id_usuario = id_usuario;
		this.category = category;
		this.spinner_values = spinner_values;
		this.route_id = id_ruta;
	}
	
	@Override
	protected String doInBackground(String... uri) {
		
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		
		if (!isGPSEnabled) {
			// Returning a message here also makes onPostExecute show it as a toast and keep the
			// screen open.
			this.responseString = "Debe activar el GPS para poder guardar los relevamientos.";
            return this.responseString;       	
		}
		else {
        	
        	try {
        		this.save();
        	}
        	catch(Exception e) {
        		e.printStackTrace();
                this.responseString = e.getMessage();
                return this.responseString;
        	}        	    	
            
        	return this.responseString;
		}  
		
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dialog = ProgressDialog.show(context, "Guardando datos...", "Por favor espere...", true);
	}
	
	@Override
	protected void onPostExecute(String result) {
		
		dialog.dismiss();
		
		if (this.responseString != null)
			Toast.makeText(this.context, this.responseString, Toast.LENGTH_LONG).show();
		else {
			activity.finish();
		}
		
	}
	
	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}
	
	@Override
	protected void onCancelled() {
		dialog.dismiss();
	}
	
	private void save() throws Exception {

		ImagesDbAdapter dbimg = new ImagesDbAdapter(this.context);
		
		try {
	        dbimg.open();
	        // Old images for this pdv, form and category are removed first, so that file fields
	        // inserted again further down don't leave duplicates.
	        dbimg.deleteByPdvIdAndFormIdAndCategory(this.pdv_id, this.form_id, this.category); // Borro posibles imagenes previas
	
        } catch (Exception e) {
            Logger.getLogger(this.context.getPackageName()).log(Level.SEVERE, null, e);
            // The cause is logged and replaced with a generic message, which becomes the toast
            // text.
            throw new Exception("Se produjo un error al actualizar relevamientos");
            
        } 
        finally {
            dbimg.close();        	
        }		
		
		ArrayList<Checkout> checkouts = new ArrayList<Checkout>();    	
    	EditText element;
    	CheckBox checkbox;
    	Spinner spinner;
    	Button button;
    	
    	for (Form obj : forms) {
       		Checkout checkout = new Checkout();
    		checkout.active = !obj.inactive;
    		checkout.categoria = obj.categoria;
    		checkout.id_formulario = this.form_id;
    		checkout.id_pdv = this.pdv_id;
    		checkout.id_ruta = this.route_id;
    		checkout.id_tag = obj.id_tag;
    		checkout.id_usuario = this.id_usuario;
    		// Every checkout takes lat and lng straight from the shared session, whatever they
    		// hold at save time.
    		checkout.lat = MainActivity.session.get("lat");
    		checkout.lng = MainActivity.session.get("lng");
    		checkout.tipo = obj.tipo;
    		
    		if (obj.tipo == 3 || obj.tipo == 8) {
    			
    			// Campos de tipo checkbox
    			checkbox = (CheckBox) activity.findViewById(obj.id_tag);
    			checkout.valor = 0.0;
    			if (checkbox.isChecked()) {
        			checkout.valor = 1.0;
        		}
    			
    		}
    		else if (obj.tipo == 2) {
    			
    			// Campo numerico: si esta vacio no se guarda
    			element = (EditText) activity.findViewById(obj.id_tag);
        		String v = element.getText().toString();
        		// Commas become dots, so a value typed as 3,5 parses as 3.5; a non-numeric entry
        		// makes parseDouble throw and aborts the whole save.
        		v = v.replace(",", ".");
        		
        		// Unlike the other types, an empty numeric field skips its checkout altogether
        		// rather than adding one with no value.
        		if (v.equals("")) continue;
        		
        		checkout.valor = Double.parseDouble(v);
        		
        	}
    		else if (obj.tipo == 5) {
    			
    			// Type 5 parses like type 2, but an empty field still adds a checkout with valor
    			// left unset.
    			element = (EditText) activity.findViewById(obj.id_tag);
    			if (!element.getText().toString().equals("")) {
    				String v = element.getText().toString();
            		v = v.replace(",", ".");
            		checkout.valor = Double.parseDouble(v);    				
    			}
        		
        	}
    		else if (obj.tipo == 1) {
    			
    			element = (EditText) activity.findViewById(obj.id_tag);
    			if (!element.getText().toString().equals("")) {
    				checkout.texto = element.getText().toString();
    			}
        		
        	}
    		else if (obj.tipo == 4 || obj.tipo == 9) {
    			
    			// Campos de archivo: el boton muestra la ruta del archivo
    			button = (Button) activity.findViewById(obj.id_tag);
    			// A non-empty button label is taken as a file path: it becomes the checkout text
    			// and is also inserted as a new image row, with null as the second argument and
    			// this field's tag.
    			if (!button.getText().toString().equals("")) {
    				checkout.texto = button.getText().toString();
    				
    				try {
    					dbimg.open();
    					dbimg.insert(checkout.texto, null, checkout.categoria, this.form_id, obj.id_tag, this.pdv_id);
                    }
                    catch (Exception e) {
                        throw e;
                        
                    } finally {
                        dbimg.close();
                    } 
    				
    			}
        		
        	}
    		else if (obj.tipo == 6 || obj.tipo == 7) {
    			
    			spinner = (Spinner) activity.findViewById(obj.id_tag);
    			int selected_position = spinner.getSelectedItemPosition();
    			// A value is set only for a position past 0 whose mapped value is positive; e.g.
    			// position 2 with spinner_values[2] = 15 stores 15.0, while a mapped 0 leaves
    			// valor unset.
    			if (selected_position > 0 && this.spinner_values[selected_position] > 0) {
        			checkout.valor = this.spinner_values[selected_position];
        		}
        		
        	}
    		
    		checkouts.add(checkout);
    		
    	}
    	
    	RelevosDbAdapter dbr = new RelevosDbAdapter(this.context);
		
    	try {
    		dbr.open();
    		// Deleting before inserting replaces the earlier checkouts for this pdv, form and
    		// category, so saving the same form twice leaves one set.
    		dbr.deleteByPdvIdAndFormIdAndCategory(this.pdv_id, this.form_id, this.category);
    		dbr.insert(checkouts);
    		
        } catch (Exception e) {
            throw e;
            
        } finally {
            dbr.close();
        } 
    	
    }

}
