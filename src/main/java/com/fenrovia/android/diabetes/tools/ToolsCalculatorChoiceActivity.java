/*
 * Shows a choice screen with the tools icon and two buttons, each opening a calculator through an
 * OnBaseClickListener that wraps its Intent: first the insulin calculator, then the BMI
 * calculator.
 */
package com.fenrovia.android.diabetes.tools;

import android.content.Intent;
import android.os.Bundle;

import com.fenrovia.android.diabetes.BaseChoiceActivity;
import com.fenrovia.android.diabetes.R;

public class ToolsCalculatorChoiceActivity extends BaseChoiceActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setImage(R.drawable.ic_menu_tools);

    // Insulin
    add(this.createButton(this, this.getString(R.string.calculator_insulin), new OnBaseClickListener(
        new Intent(this, InsulinActivity.class))));

    // BMI
    add(this.createButton(this, this.getString(R.string.calculator_bmi),
        new OnBaseClickListener(new Intent(this, BmiActivity.class))));

  }

}
