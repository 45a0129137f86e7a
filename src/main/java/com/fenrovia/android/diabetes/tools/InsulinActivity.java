/*
 * Computes carbohydrates, bread units and an insulin dose from four input fields when the button
 * is pressed. The carbohydrates are kh * quantity / basis, the bread units are the carbohydrates
 * divided by 10, and the insulin is the bread units times the factor, each rounded to one decimal.
 */
package com.fenrovia.android.diabetes.tools;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrovia.android.diabetes.BaseActivity;
import com.fenrovia.android.diabetes.R;

public class InsulinActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.insulin_calculator);

		setTitleImage(R.drawable.title_tools);

		EditText basis_weightEditText = (EditText) findViewById(R.id.basis_weight);
		// A basis of 100 means kh is entered per 100 units of food.
		basis_weightEditText.setText("100");

		Button calc = (Button) findViewById(R.id.insulin_calculate);
		calc.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				calculate();
			}
		});
	}

	private void calculate() {
		// Input
		EditText basis_weightEditText = (EditText) findViewById(R.id.basis_weight);
		EditText khEditText = (EditText) findViewById(R.id.kh_zucker);
		EditText quantityEditText = (EditText) findViewById(R.id.quantity);
		EditText iFactorEditText = (EditText) findViewById(R.id.ifactor);

		// Output
		TextView totalKHTextView = (TextView) findViewById(R.id.textViewKH);
		TextView totalBETextView = (TextView) findViewById(R.id.textView_totalBE);
		TextView insulinTextView = (TextView) findViewById(R.id.insulin_answer);

		double kh = 0;
		try {
			// Text that does not parse leaves the value at 0, which the check below treats as
			// missing.
			kh = Double.parseDouble(khEditText.getText().toString());
		} catch (NumberFormatException e) {
		}
		double quantity = 0;
		try {
			quantity = Double.parseDouble(quantityEditText.getText().toString());
		} catch (NumberFormatException e) {
		}

		double basis = 0;
		try {
			basis = Double.parseDouble(basis_weightEditText.getText().toString());
		} catch (NumberFormatException e) {
		}

		double iFactor = 0;
		try {
			iFactor = Double.parseDouble(iFactorEditText.getText().toString());
		} catch (NumberFormatException e) {
		}

		double valueKH = 0;
		double valueBE = 0;
		double ergebnis = 0;

		// Die Variabeln müssen > 0 sein
		// Also auch der Basiswert muss vorhanden sein.
		if ((kh > 0) && (quantity > 0) && (basis > 0)) {
			// Berechnung
			valueKH = kh * quantity / basis;
			// The bread units come from the unrounded carbohydrates and are then rounded on their
			// own.
			valueBE = valueKH / 10;

			// Round auf eine Nachkommastelle
			valueKH = Math.round(valueKH * 10.0) / 10.0;
			valueBE = Math.round(valueBE * 10.0) / 10.0;

			// BE Faktor vorhanden
			if (iFactor > 0) {
				ergebnis = valueBE * iFactor;
				ergebnis = Math.round(ergebnis * 10.0) / 10.0;
			}
		}

		// Anzeigen
		totalKHTextView.setText(valueKH + "");
		totalBETextView.setText(valueBE + "");
		insulinTextView.setText(ergebnis + "");
	}
}
