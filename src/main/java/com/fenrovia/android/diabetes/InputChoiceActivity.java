/*
 * Builds the input menu. Fixed buttons open the assistant, diabetes and blood pressure screens,
 * and InputActivity with one data type each for weight, height and sport. A preference decides
 * whether the photo button works, shows an alert, or is left out. A photo is a round trip: the
 * click asks PhotoData for a camera intent, onActivityResult handles the answer, and mPhotoData
 * survives recreation through the saved instance state.
 */
package com.fenrovia.android.diabetes;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fenrovia.android.diabetes.data.DiabData;
import com.fenrovia.android.diabetes.data.PhotoData;
import com.fenrovia.android.diabetes.input.Assistant1ListActivity;
import com.fenrovia.android.diabetes.input.BloodPressureActivity;
import com.fenrovia.android.diabetes.input.DiabetesActivity;
import com.fenrovia.android.diabetes.input.InputActivity;

public class InputChoiceActivity extends BaseChoiceActivity {

	/**
	 * Holds the pending photo between the camera launch and its result. onRestoreInstanceState
	 * swaps in the saved copy if the activity was recreated in the meantime.
	 */
	private PhotoData mPhotoData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mPhotoData = new PhotoData();
		
		setImage(R.drawable.ic_menu_input);
		
		// Assistent
		{
			add(createButton(this, getString(R.string.assistant), 
					new OnBaseClickListener(new Intent(this, Assistant1ListActivity.class))));
		}
		
		// Eingabe Diabetes
		{
			add(createButton(this, getString(R.string.diabetes), 
					new OnBaseClickListener(new Intent(this, DiabetesActivity.class))));
		}

		// Eingabe Blutdruck
		{
			add(createButton(this, getString(R.string.bloodpressure), 
					new OnBaseClickListener(new Intent(this, BloodPressureActivity.class))));
		}
		
		// Eingabe Gewicht
		{
			// Weight, height and sport all use InputActivity and the diabetes table. They differ
			// only in the one-element types array and the title extra.
			Intent i = new Intent(this, InputActivity.class);
			i.putExtra("tablename", "diabetes");
			i.putExtra("types", new int[] { DiabData.WEIGHT });
			i.putExtra("title", getString(R.string.input_weight));
			add(createButton(this, getString(R.string.weight), new OnBaseClickListener(i)));
		}
		
		// Eingabe Groesse
		{
			Intent i = new Intent(this, InputActivity.class);
			i.putExtra("tablename", "diabetes");
			i.putExtra("types", new int[] { DiabData.BODYSIZE });
			i.putExtra("title", getString(R.string.input_height));
			add(createButton(this, getString(R.string.heigth), new OnBaseClickListener(i)));
		}		
		
		// Eingabe Sport
		{
			Intent i = new Intent(this, InputActivity.class);
			i.putExtra("tablename", "diabetes");
			i.putExtra("types", new int[] { DiabData.SPORT });
			i.putExtra("title", getString(R.string.input_sport));
			add(createButton(this, getString(R.string.sport), new OnBaseClickListener(i)));
		}
		
		// Foto
		int rc = Tools.loadPreferences(this, "function_image", 0); 
		// Preference code 0 enables taking a photo. Codes 2 and 3 show an alert with the
		// functionAvailablePro or functionAvailableFull text. Any other value adds no photo button
		// at all.
		switch (rc) {
			case 0:
				add(createButton(this, getString(R.string.input_photo), new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// The request code must match the check in onActivityResult.
						Intent i = mPhotoData.takePhoto(PhotoData.Mode.MODE_DATETIME, "", mKey);
						
						startActivityForResult(i, PhotoData.TAKE_PICTURE);
					}
				}));
				break;
			case 2:
				add(createButton(this, getString(R.string.input_photo), 
						Tools.getAlertClickListener(this, getString(R.string.functionAvailablePro))));
				break;
			case 3:
				add(createButton(this, getString(R.string.input_photo), 
						Tools.getAlertClickListener(this, getString(R.string.functionAvailableFull))));
				break;
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		// Only the camera request is handled here. Success adds the image to the gallery, while a
		// cancel or failure deletes the photo file so that nothing half-made remains.
		if (requestCode == PhotoData.TAKE_PICTURE) {
			if (resultCode == RESULT_OK) {
				
				mPhotoData.addImageToGallery(this);
			}
			else {
				mPhotoData.deleteFile();
			}
		}
		else {
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saving mPhotoData lets a photo started before the activity was destroyed, for example
		// while the camera app was in front, still be added or deleted afterwards.
		outState.putSerializable("photo_data", mPhotoData);
		
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		mPhotoData = (PhotoData)savedInstanceState.getSerializable("photo_data");
	}	
}
