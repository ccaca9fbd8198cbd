/*
 * Main screen: it creates the Session in a static field, writes every GPS fix into it as lat and
 * lng, and fills the list of stored stops through RoutePicker. Its button handlers start the route
 * sync and the clearing of local data, and location updates stop when the activity is destroyed.
 */
package obrato.zenda.pyg.main;

import android.app.Activity;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;

import com.tmt.zenda.pyg.R;

import obrato.zenda.pyg.picker.RoutePicker;
import obrato.zenda.pyg.sync.Clear;
import obrato.zenda.pyg.sync.SyncCheckin;
import obrato.zenda.pyg.user.Session;

public class MainActivity extends Activity implements LocationListener {

	/**
	 * Static so other screens and tasks read it; null until this activity's onCreate runs.
	 */
	public static Session session;

	private LocationManager locationManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		session = new Session(this);
		setContentView(R.layout.main);
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		// At least 10000 ms between updates and a 0 metre minimum distance, so any movement
		// qualifies.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 0, this);
		new RoutePicker(this).execute();
	}

	@Override
	protected void onDestroy() {
		locationManager.removeUpdates(this);
		super.onDestroy();
	}

	public void sincronizar(View v) {
		new SyncCheckin(this, 0).execute(getString(R.string.url_sync_routes));
	}

	public void borrar(View v) {
		new Clear(this).execute();
		// AsyncTask.execute runs tasks one after another, so the list reloads after Clear's
		// background work ends.
		new RoutePicker(this).execute();
	}

	@Override
	public void onLocationChanged(Location location) {
		session.set("lat", String.valueOf(location.getLatitude()));
		session.set("lng", String.valueOf(location.getLongitude()));
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

}
