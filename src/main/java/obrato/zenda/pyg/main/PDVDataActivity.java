/*
 * Shows the name of the stop chosen in the session and offers its actions. Check-in and check-out
 * both go through SendCheckin with an event code, with only check-in asking to transmit; the form
 * button opens FormActivity and transmit starts ProcessImages for this stop.
 */
package obrato.zenda.pyg.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tmt.zenda.pyg.R;

import obrato.zenda.pyg.database.PDVDbAdapter;
import obrato.zenda.pyg.model.Pdv;
import obrato.zenda.pyg.sync.ProcessImages;
import obrato.zenda.pyg.sync.SendCheckin;

public class PDVDataActivity extends Activity {

	private String node_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pdv_data);
		// The session must already hold node_id, which choosing a stop in the main list sets.
		node_id = MainActivity.session.get("node_id");
		PDVDbAdapter dba = new PDVDbAdapter(this);
		dba.open();
		// A node_id with no rutas row makes fetchObj throw.
		Pdv pdv = dba.fetchObj(Integer.valueOf(node_id));
		dba.close();
		((TextView) findViewById(R.id.pdv_nombre)).setText(pdv.nombre);
	}

	public void checkin(View v) {
		sendCheckin(Pdv.EVENT_CHECKIN_EN_PUNTO_DE_VENTA, true);
	}

	public void checkout(View v) {
		sendCheckin(Pdv.EVENT_CHECKOUT_EN_PUNTO_DE_VENTA, false);
	}

	private void sendCheckin(int type, boolean hasToTransmit) {
		new SendCheckin(this, MainActivity.session.get("id"), node_id, MainActivity.session.get("route_id"), type, hasToTransmit).execute();
	}

	public void formulario(View v) {
		startActivity(new Intent(this, FormActivity.class));
	}

	public void transmitir(View v) {
		new ProcessImages(this, Integer.valueOf(node_id)).execute();
	}

}
