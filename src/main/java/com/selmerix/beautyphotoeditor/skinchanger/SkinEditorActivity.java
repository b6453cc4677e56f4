/*
 * Shifts the colours of a photo's masked areas toward a chosen tone. A second image serves as the
 * mask, and its black pixels mark what to keep. A swatch or the colour picker supplies the target
 * colour. applySkinColor then runs applyColorCorrection on a worker thread, and the UI thread
 * shows the saved JPEG. saveToGallery and onClickDone use the result file through editedFile.
 */
package com.selmerix.beautyphotoeditor.skinchanger;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.selmerix.beautyphotoeditor.R;
import com.selmerix.beautyphotoeditor.beans.BitmapHolder;
import com.selmerix.beautyphotoeditor.utils.BitmapLoader;
import com.selmerix.beautyphotoeditor.utils.CircularColorView;
import com.selmerix.colorpickerlibrary.ColorPickerDialog;
import com.rennero.adclient.AdManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@SuppressLint("ResourceAsColor")
public class SkinEditorActivity extends Activity{
	ImageView imageView;	
	
	private LinearLayout textureLayout;
	
	/**
	 * This is the path of the mask image. applyColorCorrection also writes its result into this
	 * file's folder.
	 */
	private String outputImagePath;
	/**
	 * The photo is shown on start and decoded again for every correction, so each colour starts
	 * from the unedited image.
	 */
	private String originalImagePath;
	/**
	 * This is the latest result file. applyColorCorrection sets it on the worker thread, and the
	 * UI thread reads it after the handler post.
	 */
	File editedFile;
	
	/**
	 * Crops to the bounding box of pixels that are not 0x00000000. A fully transparent bitmap
	 * leaves max below min, so it is returned unchanged.
	 */
	private Bitmap trimTransparentBorders(Bitmap orgBit){
		// Min starts at the size and max at zero, so the first non-zero pixel sets all four
		// bounds.
		int minX =orgBit.getWidth();
		int minY=orgBit.getHeight();
		int maxY=0;
		int maxX=0;
		
		for(int i=0;i<orgBit.getWidth();i++){
			for(int j=0;j<orgBit.getHeight();j++){				
				if(orgBit.getPixel(i, j)!=0x00000000){					
					if(minY>j){
						minY=j;
					}
					if(maxY<j){
						maxY=j;
					}
					if(minX>i){
						minX=i;
					}
					if(maxX<i){
						maxX=i;
					}
				}				
			}
		}
		// For example, non-zero pixels only in columns 2 to 5 give minX 2, maxX 5 and width 4.
		int width=maxX-minX+1;
		int height=maxY-minY+1;
		if(width>0&&height>0){
			return Bitmap.createBitmap(orgBit, minX, minY,width,height);
		}
		return orgBit;		
	}
	
	@SuppressLint("NewApi")
	private Bitmap loadOriginalBitmap() {
		 Bitmap workingBM = null;
		 if(android.os.Build.VERSION.SDK_INT>10){
			 BitmapFactory.Options options = new BitmapFactory.Options();
			 options.inMutable = true; 
			 workingBM =  BitmapFactory.decodeFile(originalImagePath,options);			 
		 }else{
			 Bitmap bm = BitmapFactory.decodeFile(originalImagePath);
			 workingBM = bm.copy(bm.getConfig(), true);
			 if (bm != workingBM) {
				bm.recycle();
			 }
		 }
       return workingBM;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.changecolors);		

		imageView = (ImageView) findViewById(R.id.changedImage);
		
		
		textureLayout = (LinearLayout) findViewById(R.id.textureLayout);
		
		Intent intent=getIntent();
		if(intent!=null){
			outputImagePath=intent.getStringExtra("output_image_path");
			originalImagePath=intent.getStringExtra("original_image_path");
			File originalImage=new File(originalImagePath);
			Log.v("KM", "Parent Name:"+originalImage.getParentFile().getName());		
			if(!originalImage.getParentFile().getName().equals("skincolor")){
			}
			// setImageURI decodes on the UI thread. An OutOfMemoryError here shows a toast instead
			// of crashing.
			try {
				imageView.setImageURI(Uri.fromFile(originalImage));	
			} catch (OutOfMemoryError e) {
				System.gc();				
				Toast.makeText(SkinEditorActivity.this,
						getString(R.string.loading_fail_message), Toast.LENGTH_SHORT).show();
			}
			
		}
		
		// These eight swatch colours must match the ones setColorCorrectSkin maps from the same
		// ids. Otherwise the tint applied will differ from the swatch shown.
		CircularColorView img1 = (CircularColorView) findViewById(R.id.imageViewColor1);
		img1.setColor(Color.parseColor("#fadeb9"));

		CircularColorView img2 = (CircularColorView) findViewById(R.id.imageViewColor2);
		img2.setColor(Color.parseColor("#fac4a2"));

		CircularColorView img3 = (CircularColorView) findViewById(R.id.imageViewColor3);
		img3.setColor(Color.parseColor("#fcedc7"));
		
				
		CircularColorView img4 = (CircularColorView) findViewById(R.id.imageViewColor4);
		img4.setColor(Color.parseColor("#fabb84"));
		
		
		CircularColorView img5 = (CircularColorView) findViewById(R.id.imageViewColor5);
		img5.setColor(Color.parseColor("#a67156"));
		
		CircularColorView img6 = (CircularColorView) findViewById(R.id.imageViewColor6);
		img6.setColor(Color.parseColor("#9e7c57"));
		
		CircularColorView img7 = (CircularColorView) findViewById(R.id.imageViewColor7);
		img7.setColor(Color.parseColor("#b89b84"));	
		
		CircularColorView img8 = (CircularColorView) findViewById(R.id.imageViewColor8);
		img8.setColor(Color.parseColor("#f59569"));	
		
		if(AdManager.shouldShowAd(getApplication())){
			AdManager.showAd();
		}
		
	}
	
	/**
	 * The picker opens at white. A picked colour goes straight to applySkinColor, and a cancel
	 * does nothing.
	 */
	public void showColorPicker(){		
		ColorPickerDialog picker = new ColorPickerDialog(this, Color.WHITE,false,new SkinColorListener());		
		picker.show();			
	}
	
	class SkinColorListener implements ColorPickerDialog.OnColorPickedListener{
		@Override
		public void onCancel(ColorPickerDialog picker) {		
		}

		@Override
		public void onColorPicked(ColorPickerDialog picker, int color) {			
			applySkinColor(color);
		}		
	}
	
	/**
	 * The Handler binds to the calling thread, so this must run on the UI thread for the posted
	 * results to touch views. The pixel work runs on the new thread while the progress dialog is
	 * shown.
	 */
	public void applySkinColor(int color){
		final ProgressDialog  pg=ProgressDialog.show(this, "",
				getString(R.string.updating_skin_in_photo), true);
		pg.show();
		final Handler handler = new Handler();
		Thread th=new Thread(new Runnable() {
				
			@Override
			public void run() {
				try {
					applyColorCorrection(color);					
					handler.post(new Runnable() {						
						@Override
						public void run() {
							pg.dismiss();
							textureLayout.setVisibility(View.GONE);
							// If editedFile is missing, the preview is skipped, but the dialog and
							// palette are still closed.
							if(editedFile!=null&&editedFile.exists()){									
								WindowManager	wm = (WindowManager) getSystemService(WINDOW_SERVICE);
								Display display = wm.getDefaultDisplay();
								DisplayMetrics outMetrics = new DisplayMetrics();
								display.getMetrics(outMetrics);				    				    
								int imageWidth = outMetrics.widthPixels;
								int imageHeight = outMetrics.heightPixels;
								Bitmap myBitmap = BitmapLoader.loadBitmap(SkinEditorActivity.this, imageWidth, imageHeight, true, null, editedFile.getAbsolutePath());
								
								imageView.setImageBitmap(myBitmap);								
							}	
						}
					});
					
				} catch (IOException e) {
					handler.post(new Runnable() {				
						@Override
						public void run() {
							pg.dismiss();								
							Toast.makeText(SkinEditorActivity.this, R.string.Update_Failed, Toast.LENGTH_LONG).show();
							
						}
					});
				}				
			}
		});
		
		th.start();	
	}
	
	/**
	 * Prefers DCIM/Camera. Otherwise it picks the DCIM subfolder with the most entries: A with 3
	 * and B with 7 gives B, and on a tie the first listed wins. If no subfolder has any entry, the
	 * public Pictures folder is used.
	 */
	public File getCameraFolder(){
		File cameraFolder = null;
		File DCIMFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		cameraFolder = new File(DCIMFolder, "Camera");
		if (!cameraFolder.exists() || !cameraFolder.isDirectory()) {				
			File[] dcimFiles = DCIMFolder.listFiles();
			cameraFolder = null;
			int max = 0;				
			// listFiles gives null for a missing or unreadable folder, which counts as empty.
			for (File file : dcimFiles != null ? dcimFiles : new File[0]) {
				if (file.isDirectory()) {
					File[] entries = file.listFiles();
					int cnt = entries != null ? entries.length : 0;
					if (cnt > max) {
						max = cnt;
						cameraFolder = file;
					}
				}
			}			
			if(cameraFolder==null)cameraFolder=Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		}
		return cameraFolder;
	}

	/**
	 * Each call starts from the original file, so shifts do not pile up over repeated picks. The
	 * mask must be no larger than the original in either dimension, since its coordinates index
	 * editImage directly.
	 */
	public void applyColorCorrection(int currentColor) throws IOException{		
		long t = System.currentTimeMillis();
		Bitmap editImage = loadOriginalBitmap();
		Bitmap skinBitmap=BitmapFactory.decodeFile(outputImagePath);
		Log.v("KM","Updating Color w=: " + editImage.getWidth() +", H="+editImage.getHeight()
				+" is color recycled:"+editImage.isRecycled());
		// Target channels are held as shorts so the later subtraction can go below zero.
		short R = (short) ((currentColor >> 16) & 0xFF);
		short G = (short) ((currentColor >> 8) & 0xFF);
		short B = (short) ((currentColor >> 0) & 0xFF);
		
		long Ra = 0, Ga = 0, Ba = 0;
		int countOther=0;
		int countBlack=0;
		int countWhite=0;
		// First pass. Black mask pixels are left alone, and pure white ones are summed for the
		// average. Any other non-black pixel is recoloured in the second pass but not sampled.
		// countWhite is the divisor, so the mask needs at least one white pixel.
		for (int y = 0; y < skinBitmap.getHeight(); ++y) {
			for (int x = 0; x < skinBitmap.getWidth(); ++x) {
				
				if(skinBitmap.getPixel(x, y)== Color.BLACK){
					countBlack++;
				}
				else if(skinBitmap.getPixel(x, y) == Color.WHITE){
					int col = editImage.getPixel(x, y);
					
					countWhite++;
					
					Ra += (col >> 16) & 0xFF;
					Ga += (col >> 8) & 0xFF;
					Ba += (col >> 0) & 0xFF;
				}
				else {
					countOther++;
				}
				
			}
		}
		// R, G and B now hold the shift from the sampled average to the target. For example, a
		// target red of 250 minus an average red of 200 gives +50.
		R -= (short) (Ra / countWhite);
		G -= (short) (Ga / countWhite);
		B -= (short) (Ba / countWhite);

		// This second pass gives every pixel that is not black in the mask the same shift, whether
		// it is white or another colour.
		for (int y = 0; y < skinBitmap.getHeight(); ++y) {
			for (int x = 0; x < skinBitmap.getWidth(); ++x) {
				if(skinBitmap.getPixel(x, y)!= Color.BLACK){
					int col = editImage.getPixel(x, y);
					short r = (short) ((col >> 16) & 0xFF);
					short g = (short) ((col >> 8) & 0xFF);
					short b = (short) ((col >> 0) & 0xFF);
					// A red of 230 plus 50 is 280, which clamps to 255 below. A short holds
					// results from -255 to 510, so the clamp sees them.
					r += R;
					g += G;
					b += B;
					
					if(r>255)r=255;
					if(g>255)g=255;
					if(b>255)b=255;
					if(r<0)r=0;
					if(g<0)g=0;
					if(b<0)b=0;
					// Color.rgb sets full alpha, so every recoloured pixel becomes opaque.
					editImage.setPixel(x, y, Color.rgb(r, g, b));
				}				
			}
		}

		Log.v("KM", " Time = " + (System.currentTimeMillis() - t) + " ms. AVG"+
				"  R=" + Ra / countWhite + " G=" + Ga / countWhite + " B=" + Ba /countWhite);

        File file=new File(outputImagePath);		
		// The millisecond timestamp gives each result its own name beside the mask file.
		editedFile = new File(file.getParent(), "myedit"+System.currentTimeMillis()+".jpg");
		FileOutputStream out = new FileOutputStream(editedFile);
		editImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
		out.close();
		// Both bitmaps were decoded only for this call, so they are recycled once the JPEG is
		// written.
		editImage.recycle();
		skinBitmap.recycle();
	}
	
	/**
	 * Shows the palette. applySkinColor hides it again once a colour is applied.
	 */
	public void onColorPickClick(View view){
		textureLayout.setVisibility(View.VISIBLE);	
	}
	
	/**
	 * The default swatch opens the picker and skips the direct apply, since its colour arrives
	 * later through the listener. Any other unmatched id reaches applySkinColor with colour 0.
	 */
	public void setColorCorrectSkin(View view) {
		int color=0;
		switch (view.getId()) {
		case R.id.imageViewColor1:
			color = Color.parseColor("#fadeb9");
			break;
		case R.id.imageViewColor2:
			color = Color.parseColor("#fac4a2");
			break;
		case R.id.imageViewColor3:
			color = Color.parseColor("#fcedc7");
			break;
		case R.id.imageViewColor4:
			color = Color.parseColor("#fabb84");
			break;
		case R.id.imageViewColor5:
			color = Color.parseColor("#a67156");
			break;
		case R.id.imageViewColor6:
			color = Color.parseColor("#9e7c57");
			break;
		case R.id.imageViewColor7:
			color = Color.parseColor("#b89b84");
			break;
		case R.id.imageViewColor8:
			color = Color.parseColor("#f59569");
			break;
		case R.id.imageViewColorDefault:
			showColorPicker();
			break;		
		default:
			break;
		}
		if(view.getId()!=R.id.imageViewColorDefault){
			applySkinColor(color);
		}
	}

	/**
	 * Does nothing until an edit exists. Otherwise it moves the edit into the camera folder and
	 * asks the media scanner to register the new path. A failed move keeps the edit where it is.
	 */
	public void saveToGallery(View view) {
		if(editedFile==null||!editedFile.exists()){			
		}
		else{
			File cameraFolder = getCameraFolder();
			File moveFile = new File(cameraFolder, editedFile.getName());
			// renameTo may fail across filesystems. When it fails, the toast is shown and the edit
			// stays where it was.
			if(!editedFile.renameTo(moveFile)){
				Toast.makeText(SkinEditorActivity.this, R.string.Update_Failed, Toast.LENGTH_LONG).show();
				return;
			}
			// editedFile follows the move, so a later onClickDone loads the copy in the gallery
			// folder.
			editedFile = moveFile;
			Intent mediaScanIntent = new Intent(
					"android.intent.action.MEDIA_SCANNER_SCAN_FILE");
			mediaScanIntent.setData(Uri.fromFile(moveFile));
			sendBroadcast(mediaScanIntent);
			getContentResolver().notifyChange(
					Uri.parse("file://" + moveFile.getPath()), null);
			Toast.makeText(SkinEditorActivity.this, R.string.edited_photo_saved_to_gallery, Toast.LENGTH_LONG).show();
		}
	}


	public void onEditAgain(View view) {	
	}
	
	public void onClickCancel(View view) {
		finish();		
	}
	
	/**
	 * This is the same ad check as in onCreate, made before the normal back handling finishes the
	 * activity.
	 */
	@Override
	public void onBackPressed() {
		if(AdManager.shouldShowAd(getApplication())){
			AdManager.showAd();
		}
		super.onBackPressed();
	}
	
	/**
	 * With no edit yet, nothing is stored in BitmapHolder and the activity just finishes.
	 */
	public void onClickDone(View view) {
		DisplayMetrics outMetrics = getResources().getDisplayMetrics();
		int imageWidth = outMetrics.widthPixels;
		int imageHeight = outMetrics.heightPixels;
		if(editedFile!=null){
			Bitmap myBitmap = BitmapLoader.loadBitmap(SkinEditorActivity.this, imageWidth, imageHeight, true, null, editedFile.getAbsolutePath());
			// The cropped bitmap is left in the static BitmapHolder.bitmap for code outside this
			// activity to read.
			BitmapHolder.bitmap=trimTransparentBorders(myBitmap);
		}
		finish();
	}
	
	
	public void onSaveClick(View view) {
	}
}
