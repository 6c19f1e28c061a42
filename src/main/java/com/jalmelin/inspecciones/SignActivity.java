package com.jalmelin.inspecciones;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.jalmelin.inspecciones.util.CommonSettings;
import com.jalmelin.inspecciones.util.CommonUtils;
import com.jalmelin.inspecciones.util.DatabaseHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Captures a finger-drawn signature on a white, screen-sized bitmap and saves it as a PNG. The
 * "isInspectorSign" extra decides whether the inspector's or the target's sign path is replaced.
 */
public class SignActivity extends Activity implements View.OnTouchListener{
 
	private ImageView imageView;
	private Canvas canvas;
	private Paint paint;
	private Bitmap bitmap;
	private float startX =0;
	private float startY =0;
 
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    CommonUtils.switchTheme(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    
	    setContentView(R.layout.activity_sign);
	    imageView = (ImageView)this.findViewById(R.id.signFile);
	    
	    Display currentDisplay = getWindowManager().getDefaultDisplay();
		// The bitmap matches the display in pixels. At ARGB_8888, 4 bytes per pixel, a 1080x1920
		// screen takes 1080*1920*4 = 8,294,400 bytes.
		float dw = currentDisplay.getWidth();
		float dh = currentDisplay.getHeight();
		
		//Create a new image bitmap and attach a brand new canvas to it
		bitmap = Bitmap.createBitmap((int) dw, (int) dh, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(bitmap);
	    
	    //Fill the canvas with white
	    canvas.drawARGB( 255, 255, 255, 255);
	    
	    
	    //Create a paint object for drawing with
	    paint = new Paint();
	    paint.setColor(Color.BLACK);
	    // Stroke width 20. The circles drawn in onTouch use radius 10, half of this, to round the
	    // joints between segments.
	    paint.setStrokeWidth(20);

		//Set the image in imageview for display
		imageView.setImageBitmap(bitmap);

		//Set the onTouch listener now
		imageView.setOnTouchListener(this);
				
				Button buttonOk = (Button) findViewById(R.id.buttonOk);
				Button buttonBack = (Button) findViewById(R.id.buttonBack);
				
				buttonOk.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The extra must be present, since getExtras() is dereferenced directly.
						boolean isInspectorSign = getIntent().getExtras().getBoolean("isInspectorSign");
						File path = saveImage(isInspectorSign);
						// Non-null means the sign was saved. The inspection, now holding the new
						// sign path, is written before closing.
						if (path != null) {
							DatabaseHelper dbh = new DatabaseHelper(SignActivity.this);
							dbh.updateInspection(MainApplication.getData());
							dbh.closeDB();
							
							finish();
						}
					}
				});
				buttonBack.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
	}
	
 
	@Override
	public boolean onTouch(View v, MotionEvent event) {
	    // ACTION_DOWN only records a start point, so a tap without movement draws nothing. Each
	    // move draws from the last point and then advances it.
	    switch(event.getAction()) {
	    	case MotionEvent.ACTION_DOWN:
	    		startX = event.getX();
		    	startY = event.getY();
	    		break;
	    	case MotionEvent.ACTION_MOVE:
	    		//Get the current location
				float currentX = event.getX();
				float currentY = event.getY();
				
				//Draw a line from the previous location to the current location
				canvas.drawLine(startX, startY, currentX, currentY, paint);
				
				//Draw a circle at the previous location
				canvas.drawCircle(startX, startY, 10, paint);

				//Invalidate the imageview forcing a redraw
				imageView.invalidate();
				
				startX = currentX;
				startY = currentY;
	    		break;
	    }
	// Return true from the event handler to indicate that the event
	// was handled and doesn't need to be processed further.
	return true;

	}
	
	/**
	 * Returns the storage folder, not the file. It is null when checkStorage or writing the file
	 * throws; in that case the message is shown and the stored sign path is left unchanged.
	 */
	private File saveImage(boolean isInspectorSign) {
		String storagePath = CommonSettings.getStorageFolder() + "/" + CommonSettings.getSignFolder() + "/" + MainApplication.getData().toFolderName();
		String path = "";
		File mediaStorageDir = null;
		
		try {
			mediaStorageDir = CommonUtils.checkStorage(storagePath, SignActivity.this);
			
			// Create a media file name
			try {
				// Names have one-second resolution, so two saves in the same second map to the
				// same file name.
				String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
				path = mediaStorageDir + "/SIGN_" + timeStamp + ".png";

				
				FileOutputStream out = new FileOutputStream(path);
			    // PNG is lossless, so the quality value 10 has no effect.
			    boolean saved = bitmap.compress(Bitmap.CompressFormat.PNG, 10, out);
			    out.close();
			    // A failed write, such as on a full storage, is only reported by compress's result.
			    if (!saved)
			    	throw new IOException(getResources().getString(R.string.error_noSave));
			} 
			catch (Exception e) {
				e.printStackTrace();
				// Handled below like a storage failure: the message is shown and nothing is replaced.
				throw e;
			}
			
			if (isInspectorSign)
			{
				// The signer's previous file is deleted before the new path is stored, so one file
				// per signer remains. A null or empty path means nothing was saved before.
				if (MainApplication.getData().getInspectorSignPath() != null && !MainApplication.getData().getInspectorSignPath().equals(""))
					deleteSignFromStorage(MainApplication.getData().getInspectorSignPath());
				MainApplication.getData().setInspectorSignPath(path);
			}
			else
			{
				if (MainApplication.getData().getTargetSignPath() != null && !MainApplication.getData().getTargetSignPath().equals(""))
					deleteSignFromStorage(MainApplication.getData().getTargetSignPath());
				MainApplication.getData().setTargetSignPath(path);
			}
		}
		catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
			mediaStorageDir = null;
		}
		
		return mediaStorageDir;
	}
	
	/**
	 * Deletes only the file in this inspection's sign folder whose full path equals the given one.
	 * A missing or unreadable folder gives a null list, and then nothing is deleted.
	 */
	private void deleteSignFromStorage(String path){
		File mediaStorageDir = new File(
		Environment.getExternalStorageDirectory(), CommonSettings.getStorageFolder() + "/" + CommonSettings.getSignFolder() + "/" + MainApplication.getData().toFolderName());
		
		File[] mediaStorageDirList = mediaStorageDir.listFiles();
		
		if (mediaStorageDirList != null)
		{
			for(File mediaFile : mediaStorageDirList)
			{
				if(mediaFile.getPath().equals(path)){
					if (!mediaFile.delete())
						Toast.makeText(SignActivity.this, getResources().getString(R.string.error_noSave), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
