/*
 * Builds a survey screen from the raw JSON resource formulario. Each entry in campos adds a label
 * and an input whose view id is its id_tag and whose tipo picks checkbox, photo button, spinner or
 * text field, while a parallel Form list keeps each field's data in the same order. The shared
 * opciones list fills every spinner, and spinner_values holds the number for each choice. A photo
 * button starts the camera with a file path kept in the button's tag and shows that path once the
 * photo is taken. Guardar passes the forms, form id, category, session ids and spinner values to
 * SaveForm.
 */
package obrato.zenda.pyg.main;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.tmt.zenda.pyg.R;

import obrato.zenda.pyg.model.Form;
import obrato.zenda.pyg.sync.SaveForm;

import java.io.File;
import java.util.ArrayList;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Formulario de relevamiento armado desde res/raw/formulario.json: cada vista lleva el id_tag de su campo
 */
public class FormActivity extends Activity implements View.OnClickListener {

	/**
	 * forms.get(i) describes the i-th field, whose view id is forms.get(i).id_tag.
	 */
	private ArrayList<Form> forms = new ArrayList<Form>();
	private int form_id;
	private String categoria;
	/**
	 * Index i holds the value of spinner label i, so a spinner's selected position maps straight
	 * to its number.
	 */
	private int[] spinner_values;
	private Button photoButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		ScrollView scroll = new ScrollView(this);
		scroll.addView(layout);
		setContentView(scroll);

		try {
			// The \A delimiter makes next() return the whole resource as one string.
			JSONObject data = new JSONObject(new Scanner(getResources().openRawResource(R.raw.formulario), "UTF-8").useDelimiter("\\A").next());
			form_id = data.getInt("id");
			categoria = data.getString("categoria");

			JSONArray opciones = data.getJSONArray("opciones");
			String[] labels = new String[opciones.length()];
			spinner_values = new int[opciones.length()];
			for (int i = 0; i < labels.length; i++) {
				// Each option is a two-item array: label first, numeric value second.
				labels[i] = opciones.getJSONArray(i).getString(0);
				spinner_values[i] = opciones.getJSONArray(i).getInt(1);
			}

			JSONArray campos = data.getJSONArray("campos");
			for (int i = 0; i < campos.length(); i++) {
				JSONObject campo = campos.getJSONObject(i);
				Form form = new Form();
				form.inactive = campo.optBoolean("inactive");
				form.categoria = categoria;
				form.id_tag = campo.getInt("id_tag");
				form.tipo = campo.getInt("tipo");
				forms.add(form);

				TextView label = new TextView(this);
				label.setText(campo.getString("label"));
				layout.addView(label);

				View view;
				// Types 3 and 8 get checkboxes, 4 and 9 photo buttons, 6 and 7 spinners; any other
				// tipo gets a text field.
				if (form.tipo == 3 || form.tipo == 8) {
					view = new CheckBox(this);
				}
				else if (form.tipo == 4 || form.tipo == 9) {
					// Campo de archivo: toma una foto y muestra la ruta del archivo
					Button button = new Button(this);
					button.setHint("Tomar foto");
					button.setOnClickListener(this);
					view = button;
				}
				else if (form.tipo == 6 || form.tipo == 7) {
					Spinner spinner = new Spinner(this);
					spinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, labels));
					view = spinner;
				}
				else {
					view = new EditText(this);
				}
				// With two fields sharing an id_tag, findViewById would reach only the first.
				view.setId(form.id_tag);
				layout.addView(view);
			}
		}
		catch (Exception e) {
			// A missing key or malformed JSON stops the activity from being created.
			throw new RuntimeException(e);
		}

		Button save = new Button(this);
		save.setText("Guardar");
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new SaveForm(FormActivity.this, forms, form_id, Integer.valueOf(MainActivity.session.get("node_id")),
						Integer.valueOf(MainActivity.session.get("route_id")), categoria,
						Integer.valueOf(MainActivity.session.get("id")), spinner_values).execute();
			}
		});
		layout.addView(save);
	}

	@Override
	public void onClick(View v) {
		// The millisecond timestamp gives each photo its own file name.
		File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "relevo_" + System.currentTimeMillis() + ".jpg");
		// Only the last tapped button is remembered, and onActivityResult writes the path onto it.
		photoButton = (Button) v;
		photoButton.setTag(file.getPath());
		startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file)), 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// If the camera is cancelled the button keeps its previous text.
		if (resultCode == RESULT_OK) {
			photoButton.setText((String) photoButton.getTag());
		}
	}

}
