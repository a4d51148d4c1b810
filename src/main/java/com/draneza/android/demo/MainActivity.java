package com.draneza.android.demo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.draneza.android.unibox.UniBoxFragment;
import com.draneza.android.unibox.UniBoxListener;

import org.json.JSONObject;

/**
 * Demo screen of the UniBox widget: guid, secret key, reference and the goods (the string arrays
 * "amounts" and "descriptions", one denomination per pair) come from the launch Intent's extras,
 * and the widget's result is shown in a dialog.
 */
public class MainActivity extends Activity implements UniBoxListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The container is built in code, so it gets a generated id; the transaction at the end
		// needs that id to add the fragment into it.
		FrameLayout content = new FrameLayout(this);
		content.setId(View.generateViewId());
		setContentView(content);

		Intent intent = getIntent();
		UniBoxFragment fragment = UniBoxFragment.newInstance(intent.getStringExtra("guid"),
				intent.getStringExtra("secret_key"), this);
		fragment.setReference(intent.getStringExtra("reference"));
		String[] amounts = intent.getStringArrayExtra("amounts");
		String[] descriptions = intent.getStringArrayExtra("descriptions");
		// The length of "amounts" sets how many pairs are added, so both arrays must be present
		// and "descriptions" at least as long.
		for (int i = 0; i < amounts.length; i++) {
			fragment.addDenomination(amounts[i], descriptions[i]);
		}
		getFragmentManager().beginTransaction().add(content.getId(), fragment).commit();
	}

	@Override
	public void delUniBoxWidget(JSONObject dataJson) {
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setTitle("UniBox");
		// The widget's result appears as its JSON text.
		dialog.setMessage(dataJson.toString());
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogDismissListener(this, dialog));
		dialog.show();
	}
}
