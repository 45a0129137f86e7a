/*
 * Calculates body mass index from weight and height fields, shows it rounded to one decimal, and
 * shows an assessment text picked from a string array by age band and spinner position. onCreate
 * loads the array and wires the button to calculate. calculate parses the inputs and asks
 * getBmiMessage for the text. It then colours the number through getMessageColor, which maps the
 * chosen text back to its array index. So the colour depends on the texts in the array being
 * distinct.
 */
package com.fenrovia.android.diabetes.tools;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenrovia.android.diabetes.BaseActivity;
import com.fenrovia.android.diabetes.R;

public class BmiActivity extends BaseActivity {
	
	/** Liste aller BMI-Meldungen */
	String[] message;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.bmi_calculator);
		setTitleImage(R.drawable.title_tools);
		
		// The array must be loaded before any click, since both helpers index it; getBmiMessage
		// reads indexes 0 to 4, so the array needs at least five entries.
		message = getResources().getStringArray(R.array.bmi_message);
		
		Button calc = (Button) findViewById(R.id.bmi_calculate);
		calc.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				calculate();
			}
		});
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putStringArray("messages", message);	
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// onRestoreInstanceState runs after onCreate, so the copy saved at the state save replaces
		// the array onCreate just loaded.
		message = savedInstanceState.getStringArray("messages");
	}
	
	private void calculate()
	{
		
		EditText ageEditText = (EditText) findViewById(R.id.bmi_age);
		EditText weightEditText = (EditText) findViewById(R.id.bmi_weight);
		EditText heightEditText = (EditText) findViewById(R.id.bmi_heigth);
		Spinner genderSpinner = (Spinner) findViewById(R.id.bmi_gender);
		
		TextView bmiTextView = (TextView) findViewById(R.id.bmi_answer);
		TextView answerTextView = (TextView) findViewById(R.id.bmi_answer_long);
		
		double ergebnis = 0; 
		double valueW;
		double valueH;
		try
		{
			// Empty or non-numeric text throws NumberFormatException and leaves the result 0,
			// which later yields an empty message.
			valueW = Double.parseDouble(weightEditText.getText().toString());
			valueH = Double.parseDouble(heightEditText.getText().toString());

			// Berechnen der BMI
			ergebnis = (valueW * 10000 )/(valueH * valueH); 
			// Division durch 0 liefert keinen gueltigen BMI
			if (Double.isInfinite(ergebnis) || Double.isNaN(ergebnis))
				ergebnis = 0;
			// The factor 10000 gives kg/m² for height in centimetres: 70 and 175 give 22.857...,
			// rounded to 22.9. A height of 0 gives Infinity or NaN, which is reset to 0 above.
			// Negative results skip rounding and later get an empty message.
			if (ergebnis > 0)
				ergebnis = Math.round(ergebnis * 10) / 10.0;	
		} 
		catch (NumberFormatException e)
		{
			// BMI kann nicht berechnet werden; Wert auf 0 setzen
			ergebnis = 0; 
		}
		
		int age = 0;
		try
		{
			// An unparsable age becomes 0, which getBmiMessage replaces with 20.
			age = Integer.parseInt(ageEditText.getText().toString());
		}
		catch (NumberFormatException e)
		{
			// Alter wird auf 0 gesetzt
			age = 0;
		}
		
		
		// Berechnetes Ergebnis ausgeben
		bmiTextView.setText(ergebnis + "");
		
		// Meldung aus der Liste holen
		String bmiMessage = getBmiMessage(genderSpinner.getSelectedItemPosition(), ergebnis, age);
		
		// Textfarbe an die Meldung anpassen
		bmiTextView.setTextColor(getMessageColor(bmiMessage));
		// For a result of 0 this shows an empty message.
		answerTextView.setText(bmiMessage);
		
	}
	
	/**
	 * Ermitteln der Textfarbe
	 * @param messageString String mit der Meldung des BMI Wertes
	 * @return entsprechende Farbe
	 */
	private int getMessageColor(String messageString)
	{
		int color = Color.RED;
		int pos = -1;
		
		for (int i = 0; i < message.length; i++)
		{
			// Matching is by text, and the first equal entry wins. The empty string used for no
			// result matches nothing unless the array holds one, so it ends up white.
			if (messageString.equals(message[i]))
			{
				pos = i;
				break;
			}
		}
		
		switch (pos)
		{
		case 0:	
			color = Color.YELLOW;		// Untergewicht
			break;
		case 1:	
			color = Color.GREEN;		// Normalgewicht
			break;
		case 2:	
			color = Color.rgb(255, 98, 3);	// Uebergewicht
			break;
			
		case 3:	
		case 4:	
			color = Color.RED;			// stark bzw. sehr stark uebergewichtig
			break;
			
		default: color = Color.WHITE;
			break;
		}				
		return color;
	}
	
	
	/**
	 * Compares bmi with the lower and upper bound of the age band, then with the fixed limits 30
	 * and 40. Example: age 40, spinner position 1, bmi 26.5 gives the band 21/26; 26.5 is above 26
	 * and at most 30, so the result is message[2].
	 */
	private String getBmiMessage(int gender, double bmi, int age)
	{
		
		String returnString;
		
		// Kein BMI berechnet (ergebnis 0) leeren String zurückgeben
		if (bmi <= 0)
			return "";

		// Age auf Default 20 setzen
		if (age <= 0)
			age = 20;
		
		double minBmi;
		double normBmi;
		
		// Altersklassen setzen
		if (age <= 24)
		{
			minBmi = 19;
			normBmi = 24;
		}
		else if (age <= 34)
		{
			minBmi = 20;
			normBmi = 25;
		}
		else if (age <= 44)
		{
			minBmi = 21;
			normBmi = 26;
		}
		else if (age <= 54)
		{
			minBmi = 22;
			normBmi = 27;
		}
		else if (age <= 64)
		{
			minBmi = 23;
			normBmi = 28;
		}
		else
		{
			minBmi = 24;
			normBmi = 29;
		}
		
		// Spinner position 0 raises the bounds to at least 20 and 25. This only changes the
		// youngest band (19/24 becomes 20/25), since the older bands already meet both limits.
		if (gender == 0)
		{
			// Mindestwert 20; Normalwert 25
			if (minBmi < 20)
				minBmi = 20;
			if (normBmi < 25)
				normBmi = 25;
			
			if (bmi < minBmi)
				returnString = message[0];
			else if (bmi <= normBmi)
				returnString = message[1];
			else if (bmi <= 30)
				returnString = message[2];
			else if (bmi <= 40)
				returnString = message[3];
			else
				returnString = message[4];		
		}
		else
		{

			if (bmi < minBmi)
				returnString = message[0];
			else if (bmi <= normBmi)
				returnString = message[1];
			else if (bmi <= 30)
				returnString = message[2];
			else if (bmi <= 40)
				returnString = message[3];
			else
				returnString = message[4];		
		}
		
		return returnString;
	}
}
