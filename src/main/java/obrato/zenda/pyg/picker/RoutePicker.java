/*
 * Reads all rutas rows off the main thread, then fills the activity's list with them on the main
 * thread. Tapping an entry stores that stop's route and id in the session before opening
 * PDVDataActivity.
 */
package obrato.zenda.pyg.picker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tmt.zenda.pyg.R;

import obrato.zenda.pyg.database.RoutesDbAdapter;
import obrato.zenda.pyg.main.MainActivity;
import obrato.zenda.pyg.main.PDVDataActivity;
import obrato.zenda.pyg.model.Pdv;

import java.util.ArrayList;

/**
 * Carga las paradas de las rutas almacenadas en la lista de la pantalla principal
 */
public class RoutePicker extends AsyncTask<String, String, ArrayList<Pdv>> {

	private Activity activity;

	public RoutePicker(Context c) {
		// The context must be an Activity, since the list and the next screen are reached through
		// it; any other Context fails this cast.
		activity = (Activity) c;
	}

	@Override
	protected ArrayList<Pdv> doInBackground(String... uri) {
		RoutesDbAdapter dba = new RoutesDbAdapter(activity);
		dba.open();
		ArrayList<Pdv> pdvs = dba.fetchAll();
		dba.close();
		return pdvs;
	}

	@Override
	protected void onPostExecute(final ArrayList<Pdv> pdvs) {
		ListView list = (ListView) activity.findViewById(R.id.list);
		// ArrayAdapter shows each Pdv through toString, that is its nombre.
		list.setAdapter(new ArrayAdapter<Pdv>(activity, android.R.layout.simple_list_item_1, pdvs));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes the same list the adapter received, so it picks the tapped
				// stop.
				Pdv pdv = pdvs.get(position);
				MainActivity.session.set("route_id", String.valueOf(pdv.id_ruta));
				// Both keys are written before the start, because PDVDataActivity reads node_id in
				// its onCreate.
				MainActivity.session.set("node_id", String.valueOf(pdv.id));
				activity.startActivity(new Intent(activity, PDVDataActivity.class));
			}
		});
	}

}
