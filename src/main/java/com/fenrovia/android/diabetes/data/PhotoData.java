package com.fenrovia.android.diabetes.data;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * mFile is the target of the last capture request; every takePhoto call resets it, and it stays
 * null when no intent was made.
 */
public class PhotoData implements Serializable {

	private static final long serialVersionUID = 1L;
	private File mFile;
	public static final int TAKE_PICTURE = 101;
	
	public File getFile() {
		return mFile;
	}
	
	/**
	 * @param title no intent is created if null
	 * @param key sub folder of the public pictures directory
	 * @return an intent to take a photo or null for an error
	 */
	public Intent takePhoto(Mode mode, String title, String key) {
		Intent intent = null;
		mFile = null;

		if (title != null) {
			// key becomes a sub folder of the public pictures directory. If it cannot be created,
			// no intent is returned.
			File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + key + File.separator);
			Calendar cal = Calendar.getInstance();
			if ((dir.exists()) || (dir.mkdirs())) {
	    		// MODE_COUNT with 3 entries already in dir gives "4.jpg", or the next free number;
	    		// MODE_DATETIME gives year, month and day, an underscore, then hour, minute and second.
	    		String filename = createFileName(dir, mode, cal);
	    		Log.i( "test", "filename is "+filename);
	    		if (filename != null) {
	    			mFile = new File(dir.getPath() + File.separator + filename + ".jpg");
	    			if (mFile != null) {
	    				intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	    				// With EXTRA_OUTPUT the camera writes the full image to mFile instead of
	    				// returning a thumbnail.
	    				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mFile));
	    			}
	    		}
			}
		}
		return intent;
	}

	// scan the photo file to show it directly in the gallery
	public void addImageToGallery(Context context) {
		if (mFile != null) {
			Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		    Uri contentUri = Uri.fromFile(mFile);
		    mediaScanIntent.setData(contentUri);
		    context.sendBroadcast(mediaScanIntent);
		}
	}
	
	// scan all images of the sd card
	public static void scanImagesFromDirectory(Context context) {
	    MediaScannerConnection.scanFile(context, new String[] { Environment.getExternalStorageDirectory().getPath() }, null, null);
	}
	
	/**
	 * Connects to the media scanner, scans the one file once connected and disconnects when the
	 * scan completes.
	 */
	private class SingleMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
	 
	    private MediaScannerConnection mMs;
	    private File mFile;
	 
	    public SingleMediaScanner(Context context, File f) {
	        mFile = f;
	        mMs = new MediaScannerConnection(context, this);
	        mMs.connect();
	    }
	 
	    @Override
	    public void onMediaScannerConnected() {
	        mMs.scanFile(mFile.getAbsolutePath(), null);
	    }
	 
	    @Override
	    public void onScanCompleted(String path, Uri uri) {
	        mMs.disconnect();
	    }
	 
	}
	
	public void addImageToGallery2(Context context) {
		if (mFile != null) {
			new SingleMediaScanner(context, mFile);
		}
	}

	public void addImageToGallery3(Context context) {
		if (mFile != null) {
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(mFile)));
		}
	}
	
	/**
	 * Requires a file from a successful takePhoto call. mFile is kept if the delete fails.
	 */
	public boolean deleteFile() {
		boolean delete = mFile.delete();
		if (delete) mFile = null;
		return delete;
	}

	public enum Mode {
		MODE_DATETIME,
		MODE_TIMEINMILLIS,
		MODE_COUNT
	}

	/**
	 * MODE_COUNT counts every entry in dir, not just photos, and returns null when dir is null.
	 */
	private static String createFileName(File dir, Mode mode, Calendar cal) {
    	SimpleDateFormat sdf;
    	String filename = null;
		switch (mode) {
    	case MODE_DATETIME:
    		sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
    		filename = sdf.format(cal.getTime());
    		break;
    	case MODE_TIMEINMILLIS:
    		filename = cal.getTimeInMillis()+"";
    		break;
    	case MODE_COUNT:
    		if (dir != null) {
    			int len = dir.list().length;
    			if (len < 0) len = 0;
    			// a number freed by a deleted photo is taken by another file: skip to a free one
    			while (new File(dir, (len+1)+".jpg").exists()) len++;
    			filename = (len+1)+"";
    		}
    		break;
    	default:
    		filename = "temp_file";
    		break;
    	}
		return filename;
    }
}
