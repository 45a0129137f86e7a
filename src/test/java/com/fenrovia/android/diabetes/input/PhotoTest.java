/*
 * Tests the photo button of InputChoiceActivity with function_image set to 0 and a stub provider
 * registered under the MediaStore authority. The @Before step sends the camera request and finds
 * the one file it created under Pictures/test, and each test then answers the request as the
 * camera would. The last test calls PhotoData directly to check the two other file-naming modes.
 */
package com.fenrovia.android.diabetes.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.fenrovia.android.diabetes.InputChoiceActivity;
import com.fenrovia.android.diabetes.R;
import com.fenrovia.android.diabetes.Tools;
import com.fenrovia.android.diabetes.data.PhotoData;
import com.fenrovia.mdiab.lite.Screens;
import com.fenrovia.stubs.MediaStoreProvider;

/**
 * B6 photo, behind the edition check function_image (the lite edition shows a notice): the camera
 * app is the host here and answers the request of InputChoiceActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

	private InputChoiceActivity menu;
	private ShadowActivity.IntentForResult request;
	private File photo;

	@Before
	public void askTheCamera() {
		// Saved before the menu starts so that the menu sends the camera request instead of a
		// notice.
		Tools.savePreferences(RuntimeEnvironment.getApplication(), "function_image", 0);
		// The menu's media store calls resolve to this stub provider instead of failing under
		// Robolectric.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		menu = Screens.start(InputChoiceActivity.class);
		InputTests.open(menu, R.string.input_photo);
		request = shadowOf(menu).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
		// the platform created the requested file when it handed it to the media store
		File[] files = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "test").listFiles();
		// Exactly one file, so each request creates a single file in the "test" folder.
		assertEquals(1, files.length);
		photo = files[0];
	}

	@Test
	public void okAddsThePhotoToTheGallery() {
		// The default name is eight digits, an underscore, six digits, then .jpg.
		assertTrue(photo.getName(), photo.getName().matches("\\d{8}_\\d{6}\\.jpg"));

		// The data Intent is null because the camera writes to the file named in the request.
		shadowOf(menu).receiveResult(request.intent, Activity.RESULT_OK, null);
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The most recent broadcast must ask the media scanner to index that same file.
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, sent.get(sent.size() - 1).getAction());
		assertEquals(Uri.fromFile(photo), sent.get(sent.size() - 1).getData());
	}

	@Test
	public void cancelDeletesTheFile() {
		shadowOf(menu).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		// A canceled capture leaves no empty file behind.
		assertFalse(photo.exists());
	}

	@Test
	public void countAndMillisModesNameANewFile() throws Exception {
		// two entries, one of them 3.jpg (2.jpg was deleted): the count alone would give 3.jpg
		new File(photo.getParentFile(), "3.jpg").createNewFile();
		PhotoData data = new PhotoData();
		// With 3.jpg already present, count mode must pick a name that does not exist yet.
		data.takePhoto(PhotoData.Mode.MODE_COUNT, "", "test");
		assertFalse(data.getFile().getName(), data.getFile().exists());
		data.takePhoto(PhotoData.Mode.MODE_TIMEINMILLIS, "", "test");
		// Millis mode names the file by digits only.
		assertTrue(data.getFile().getName(), data.getFile().getName().matches("\\d+\\.jpg"));
	}
}
