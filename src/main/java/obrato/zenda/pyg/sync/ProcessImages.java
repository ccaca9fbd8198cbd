/*
 * Renames every pending image of one node before upload, then hands off to the next sync step.
 * doInBackground loads the non-empty src paths of the node's not-yet-uploaded images into
 * images_originals. For each one it builds a new filename, records the rename in the relevos table
 * and appends the new name to images_generated, so the two lists stay index-aligned. onPostExecute
 * then shows the error, starts Transmit when no images were found, or starts Upload with both
 * lists. A modal progress dialog covers the work and shows which image is being handled.
 */
package obrato.zenda.pyg.sync;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import obrato.zenda.pyg.database.ImagesDbAdapter;
import obrato.zenda.pyg.database.RelevosDbAdapter;
import obrato.zenda.pyg.main.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class ProcessImages extends AsyncTask<String, String, String> {
	
	ProgressDialog dialog;
	
	public String responseString = null;
	/**
	 * Holds the exception message on failure; onPostExecute treats any non-empty value as failure
	 * and starts neither follow-up task.
	 */
	public String error = null;
	
	private Context context;
	String node_id = null;
	String message = "Procesando imágenes. Por favor espere...";
	int progress = 0;
	
	private ArrayList<String> images_originals;
	private ArrayList<String> images_generated;
	
	public ProcessImages(Context c, int n_id) {
		this.context = c;
		this.node_id = String.valueOf(n_id);
		this.images_originals = new ArrayList<String>();
		this.images_generated = new ArrayList<String>();
	}
	
	@Override
	protected String doInBackground(String... uri) {
		
		try {
        	
        	setImagesArray();       	        	
        	Date now = new Date();
        	// One-based counter appended to each name, so files that share the same timestamp
        	// still get distinct names.
        	int c = 1;
        	
        	for (String src : images_originals) {

        		Log.i("PROCESS IMAGES", "Procesando imagen \"" + src + "\"");
        		publishProgress("Procesando imagen \"" + src + "\"");
        		
        		// The extension is the text after the last dot of the file name, e.g. photo.2.jpg
        		// gives jpg; a name with no dot yields the whole name.
        		String[] filenameArray = new File(src).getName().split("\\.");
    	        String extension = filenameArray[filenameArray.length - 1];
    	        // The new name joins the session id, a millisecond time captured once before the
    	        // loop, and the counter; e.g. user 42, time T and the third image give 42_T_3.jpg.
    	        String generated_filename = MainActivity.session.get("id") + "_" + now.getTime() + "_" + c + "." + extension;

    	        RelevosDbAdapter dbr = new RelevosDbAdapter(this.context);
    	        dbr.open();
    	        dbr.updateFilename(src, generated_filename);
    	        dbr.close();
    	        
    	        images_generated.add(generated_filename);
        		
    	        c ++;
        	}        	
        
        	return this.responseString;
        	
        }
        catch(Exception e) {
            this.error = e.getMessage();
            return this.error;
        }  
		
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dialog = ProgressDialog.show(this.context, "Cargando...", message, true);
	}
	
	@Override
	protected void onPostExecute(String result) {		
		dialog.dismiss();
		
		if (this.error != null && !this.error.equals("")) {
	    	Transmit.showMessage(this.context, this.error);
	    }
		else if (images_originals.size() == 0) {
	    	new Transmit(this.context, this.node_id).execute((String) null);
		}
		else {
	    	Log.i("PROCESS IMAGES", "Preparando envío");    		
	    	new Upload(this.context, this.node_id, images_originals, images_generated).execute((String) null);
		}
    	
	}
	
	@Override
	protected void onProgressUpdate(String... values) {
		dialog.setMessage(values[0]);
	}
	
	@Override
	protected void onCancelled() {
		dialog.dismiss();
		Toast.makeText(this.context, "No se ha podido completar la operación. Intente nuevamente", Toast.LENGTH_LONG).show();
	}
	
	private void setImagesArray() throws Exception {
    	
    	Cursor cur = null;
    	ImagesDbAdapter dba = new ImagesDbAdapter(this.context);
    	
    	try {
    		dba.open();
    		cur = dba.fetchAllNotUploadedByNodeId(this.node_id);
    		
    		if (cur.moveToFirst()) {
    			
    			int srcColumnIndex = cur.getColumnIndex("src");
    	        
    	        do {
    	        	// Rows with an empty src are skipped, so they are never renamed or passed to
    	        	// Upload.
    	        	if (!cur.getString(srcColumnIndex).equals("")) {
    	        		images_originals.add(cur.getString(srcColumnIndex));
    	        	}
    	        }
    	        while (cur.moveToNext());
    			
    		}
    		    		
    	}
    	catch(Exception e) {
    		throw e;
    	}
    	finally {
    		if (cur != null) {
    			cur.close();
    		}
    		dba.close();
    	}
    	
    }

}
