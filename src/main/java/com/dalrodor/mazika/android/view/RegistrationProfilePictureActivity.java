/*
 * Registration step that lets the user choose a profile picture from the gallery or take one with
 * the camera, shows it as a rounded preview, then uploads it and moves on to the home screen.
 * doOnCreate binds the views, sets locale-dependent text and fonts, and wires the click handlers.
 * The picker and camera handlers start activities for a result, and onActivityResult resolves the
 * image file. It then decodes a downsampled bitmap through decodeSampledBitmapFromFile and
 * calculateInSampleSize, corrects the EXIF rotation and switches the layout to its confirmation
 * state. mCameraImageFile is set before the camera starts and read when it returns, and
 * selectedPicture is set on a resolved result and read by the start button's upload.
 */
package com.dalrodor.mazika.android.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talravia.mazika.android.R;
import com.dalrodor.mazika.android.controller.LogManager;
import com.dalrodor.mazika.android.controller.backend.SignupProfilePictureOperation;
import com.dalrodor.mazika.android.controller.managers.UserManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.cysalix.android.common.helper.Utilities;

public class RegistrationProfilePictureActivity extends MazikaBaseActivity
{
	TextView textViewRegistrationprofilePictureTitle, textViewRegistrationProfilePictureFormGetReady, textViewRegistrationProfilePictureFormTap, 
	textViewRegistrationProfilePictureFormLookGreat, textViewRegistrationProfilePictureFormEnjoyMazika;

	Button buttonRegistrationProfilePictureFormCancel, 
	      buttonRegistrationProfilePictureFormSelectExistingPhoto
	      ,buttonRegistartionProfilePictureFormUseCamera
	      ,buttonRegistrationProfilePictureFormStartUsingMazika
	      ,buttonRegistartionProfilePictureFormSkip;

	ImageView imageViewRegistrationProfilePictureFormCorrect,imageViewRegistrationProfilePicturePicLogo;
	
	/**
	 * Request codes for startActivityForResult; both share one result path, and the code only
	 * matters when the result carries no Uri.
	 */
	private static final int ACTIVITY_SELECT_IMAGE = 1;
	private static final int ACTIVITY_SELECT_CAMERA = 2;

	LinearLayout linearLayoutRegistrationProfilePictureAction, linearLayoutRegistrationProfilePictureFormLookGoodEnjoy;

	/**
	 * Overwritten with the logo view's measured size on every pre-draw pass.
	 */
	int imageHeight, imageWidth;
	/**
	 * Output file handed to the camera app; assigned just before the capture starts and read back
	 * in onActivityResult.
	 */
	private File mCameraImageFile;
	/**
	 * Last picture file resolved from a result; stays null until a pick succeeds, and is what the
	 * start button uploads.
	 */
	private File selectedPicture;

	public RegistrationProfilePictureActivity(){
		super(R.layout.registration_profile_picture, false);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void doOnCreate(Bundle savedInstanceState)
	{
		// Initialize Registration Profile Picture Form
		{
			// initialize form LinearLayout
			this.linearLayoutRegistrationProfilePictureAction = (LinearLayout) findViewById(R.id.linearLayoutRegistrationProfilePictureAction);			
			this.linearLayoutRegistrationProfilePictureFormLookGoodEnjoy = (LinearLayout) findViewById(R.id.linearLayoutRegistrationProfilePictureFormLookGoodEnjoy);

			// initialize form States (LinearLayout, ImageView)
			this.imageViewRegistrationProfilePicturePicLogo = (ImageView) findViewById(R.id.imageViewRegistrationProfilePicturePicLogo);			
			this.imageViewRegistrationProfilePictureFormCorrect = (ImageView) findViewById(R.id.imageViewRegistrationProfilePictureFormCorrect);

			// initialize form buttons
			this.buttonRegistrationProfilePictureFormCancel = (Button) findViewById(R.id.buttonRegistrationProfilePictureFormCancel);			
			this.buttonRegistartionProfilePictureFormSkip = (Button) findViewById(R.id.buttonRegistartionProfilePictureFormSkip);
			this.buttonRegistrationProfilePictureFormStartUsingMazika = (Button) findViewById(R.id.buttonRegistrationProfilePictureFormStartUsingMazika);			
			this.buttonRegistrationProfilePictureFormSelectExistingPhoto = (Button) findViewById(R.id.buttonRegistrationProfilePictureFormSelectExistingPhoto);
			this.buttonRegistartionProfilePictureFormUseCamera = (Button) findViewById(R.id.buttonRegistartionProfilePictureFormUseCamera);			

			// initialize form TextViews
			this.textViewRegistrationprofilePictureTitle = (TextView) findViewById(R.id.textViewRegistrationprofilePictureTitle);
			
			this.textViewRegistrationProfilePictureFormTap = (TextView) findViewById(R.id.textViewRegistrationProfilePictureFormTap);			
			this.textViewRegistrationProfilePictureFormGetReady = (TextView) findViewById(R.id.textViewRegistrationProfilePictureFormGetReady);
			this.textViewRegistrationProfilePictureFormLookGreat = (TextView) findViewById(R.id.textViewRegistrationProfilePictureFormLookGreat);
			this.textViewRegistrationProfilePictureFormEnjoyMazika = (TextView) findViewById(R.id.textViewRegistrationProfilePictureFormEnjoyMazika);

			// Defaults to empty so the greeting still builds when no account is loaded, leaving
			// only the phrase plus a space.
			String username = "";
			if(UserManager.getInstance().getUserAccount() != null)
				username = UserManager.getInstance().getUserAccount().getName();

			// Arabic puts the name after the phrase and uses the GE SS fonts; every other language
			// puts the name first and uses Maven Pro.
			if (getResources().getConfiguration().locale.getLanguage().equals("ar"))
			{
				// Replace the get ready message
				this.textViewRegistrationProfilePictureFormGetReady.setText(getResources().getString(R.string.registration_profile_picture_get_ready) + " " + username);			

				// Set fonts of all views in registration form
				this.textViewRegistrationprofilePictureTitle.setTypeface(UiEngine.Fonts.GE_SS_TEXT_MEDIUM);
				this.textViewRegistrationProfilePictureFormGetReady.setTypeface(UiEngine.Fonts.GE_SS_TEXT_LIGHT);
				this.buttonRegistartionProfilePictureFormSkip.setTypeface(UiEngine.Fonts.GE_SS_TEXT_BOLD);
				this.buttonRegistrationProfilePictureFormStartUsingMazika.setTypeface(UiEngine.Fonts.GE_SS_TEXT_BOLD);
				this.textViewRegistrationProfilePictureFormLookGreat.setTypeface(UiEngine.Fonts.GE_SS_TEXT_LIGHT);
				this.textViewRegistrationProfilePictureFormEnjoyMazika.setTypeface(UiEngine.Fonts.GE_SS_TEXT_BOLD);
				
			}

			else
			{
				// Replace the get ready message
				this.textViewRegistrationProfilePictureFormGetReady.setText(username + " " + getResources().getString(R.string.registration_profile_picture_get_ready));			

				// Set fonts of all views in registration form
				this.textViewRegistrationprofilePictureTitle.setTypeface(UiEngine.Fonts.MAVEN_PRO_MEDIUM);
				this.textViewRegistrationProfilePictureFormGetReady.setTypeface(UiEngine.Fonts.MAVEN_PRO_REGULAR);
				this.buttonRegistartionProfilePictureFormSkip.setTypeface(UiEngine.Fonts.MAVEN_PRO_BOLD);
				this.buttonRegistrationProfilePictureFormStartUsingMazika.setTypeface(UiEngine.Fonts.MAVEN_PRO_BOLD);
				this.textViewRegistrationProfilePictureFormLookGreat.setTypeface(UiEngine.Fonts.MAVEN_PRO_REGULAR);
				this.textViewRegistrationProfilePictureFormEnjoyMazika.setTypeface(UiEngine.Fonts.MAVEN_PRO_BOLD);
				
			}
				
			// These four views get the same font whatever the language.
			this.textViewRegistrationProfilePictureFormTap.setTypeface(UiEngine.Fonts.HELVETICA_NEUE_LIGHT);		
			this.buttonRegistrationProfilePictureFormCancel.setTypeface(UiEngine.Fonts.HELVETICA_NEUE_MEDIUM);
			this.buttonRegistrationProfilePictureFormSelectExistingPhoto.setTypeface(UiEngine.Fonts.HELVETICA_NEUE);			
			this.buttonRegistartionProfilePictureFormUseCamera.setTypeface(UiEngine.Fonts.HELVETICA_NEUE);


			// The listener is never removed, so it runs before every frame; returning true lets
			// each draw go ahead.
			ViewTreeObserver vto = this.imageViewRegistrationProfilePicturePicLogo.getViewTreeObserver(); 
			vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

				@SuppressWarnings("deprecation")
				@Override
				public boolean onPreDraw() {	
					imageHeight = imageViewRegistrationProfilePicturePicLogo.getMeasuredHeight();
					imageWidth = imageViewRegistrationProfilePicturePicLogo.getMeasuredWidth();
					return true;
				}
			});
			
			// Handlers are attached only after all fields are bound, because they dereference
			// those fields.
			this.handleButtonsEvents();
		}


	}

	/**
	 * Creates a new bitmap through a rotation matrix with filtering on; 90 degrees turns a 400x300
	 * source into a 300x400 result.
	 */
	public static Bitmap RotateBitmap(Bitmap source, float angle)
	{
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed pick leaves the screen and selectedPicture untouched.
        if (resultCode == RESULT_OK) {

            Bitmap yourSelectedImage = null;

            switch (requestCode) {
			case ACTIVITY_SELECT_CAMERA:
			case ACTIVITY_SELECT_IMAGE:
            	try
            	{
            		// A gallery pick returns a content Uri in data; when data or its Uri is null,
            		// the camera case falls back to mCameraImageFile.
            		Uri selectedImage = data != null ? data.getData() : null;
                    String filemanagerstring = null;
                    String selectedImagePath = null;
                    if(selectedImage != null){
                    // MEDIA GALLERY
                    String[] filePathColumn = { MediaStore.Images.Media.DATA };
    				// Asks the media provider for the DATA column to turn the content Uri into a
    				// file path, reading only the first row.
    				Cursor cursor = getContentResolver().query(selectedImage,
    						filePathColumn, null, null, null);
    				try {
    				cursor.moveToFirst();
    				int columnIndex = cursor
    						.getColumnIndex(filePathColumn[0]);
    				filemanagerstring = cursor.getString(columnIndex);
    				} finally {
    				// Closed in finally so the cursor is released even when reading the column
    				// throws.
    				cursor.close();
    				}

    				selectedImagePath = filemanagerstring;
    				
    				// For a gallery result with no Uri, neither branch runs, so selectedPicture
    				// keeps its previous value; if that is null, the getAbsolutePath call below
    				// throws into the catch.
    				selectedPicture = new File(selectedImagePath);
                    }else if (requestCode == ACTIVITY_SELECT_CAMERA) {
                        // camera: the picture was written to the requested output file
                        selectedPicture = mCameraImageFile;
                    }
            
    				// Decodes downsampled toward the logo view's current on-screen size, not the
    				// full camera resolution.
    				yourSelectedImage = decodeSampledBitmapFromFile(selectedPicture.getAbsolutePath(), imageViewRegistrationProfilePicturePicLogo.getWidth(), imageViewRegistrationProfilePicturePicLogo.getHeight());
    				// The orientation tag defaults to NORMAL when absent; flip and transpose
    				// values match no case and leave the bitmap as decoded.
    				int orientation = new ExifInterface(selectedPicture.getAbsolutePath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

    				switch(orientation) {
    				    case ExifInterface.ORIENTATION_ROTATE_90:
    				    	yourSelectedImage = RotateBitmap(yourSelectedImage, 90);
    				    	break;
    				    case ExifInterface.ORIENTATION_ROTATE_180:
    				    	yourSelectedImage = RotateBitmap(yourSelectedImage, 180);
    				    	break;
    				    case ExifInterface.ORIENTATION_ROTATE_270:
    				    	yourSelectedImage = RotateBitmap(yourSelectedImage, 270);
    				    	break;
    				}
    				
    				// Crops to a round shape sized by the view's width.
    				yourSelectedImage = Utilities.getRoundedShape(yourSelectedImage, imageViewRegistrationProfilePicturePicLogo.getWidth());
    				// This break leaves the switch only on success; after an exception the catch
    				// runs and control falls out of the switch with whatever bitmap was assigned
    				// before the failure.
    				break;
    				
    			} catch (Exception e){
    				// Catches any failure (query, missing file, decode or EXIF read), prints it
    				// and shows an alert with the exception messages.
    				e.printStackTrace();
    				AlertDialog.Builder alertBuilder =
    						new AlertDialog.Builder(this);
    				alertBuilder.setTitle(R.string.attention);
    				alertBuilder.setMessage("Unexpected error while loading picture.\n"+e.getMessage()+" : "+e.getLocalizedMessage());
    				alertBuilder.setNegativeButton(android.R.string.ok, null);
    				alertBuilder.show();
    			}
    		
            }
            // Confirmation state: hides the chooser panel, prompts and skip button, and shows the
            // check mark, the closing message panel and the start button.
            if(yourSelectedImage != null)
            {
            	imageViewRegistrationProfilePicturePicLogo.setImageBitmap(yourSelectedImage);
        		imageViewRegistrationProfilePicturePicLogo.setScaleType(ImageView.ScaleType.CENTER_CROP);

        		 this.linearLayoutRegistrationProfilePictureAction.setVisibility(View.GONE);        	
         		this.textViewRegistrationProfilePictureFormGetReady.setVisibility(View.GONE);
         		this.textViewRegistrationProfilePictureFormTap.setVisibility(View.GONE);
         		this.buttonRegistartionProfilePictureFormSkip.setVisibility(View.GONE);
         		
            	this.imageViewRegistrationProfilePictureFormCorrect.setVisibility(View.VISIBLE);	
            	
             	this.linearLayoutRegistrationProfilePictureFormLookGoodEnjoy.setVisibility(View.VISIBLE);
             	this.buttonRegistrationProfilePictureFormStartUsingMazika.setVisibility(View.VISIBLE);
            	
            }
        }
    }
	
	

	/**
	 * Returns a power of two, 1 when the image already fits. Example: 4000x3000 with a 400x300
	 * request gives halves 2000 and 1500; the loop doubles 1, 2, 4, 8 and stops when 1500/8=187 is
	 * not above 300. Then 12,000,000/64=187,500 pixels is under the 240,000 cap, so 8 is returned.
	 */
	public static int calculateInSampleSize(

			BitmapFactory.Options options, int reqWidth, int reqHeight) {

		// Raw height and width of image

		final int height = options.outHeight;

		final int width = options.outWidth;

		int inSampleSize = 1;


		if (height > reqHeight || width > reqWidth) {


			// Calculate ratios of height and width to requested height and width

			final int halfHeight = height / 2;

			final int halfWidth = width / 2;


			// Calculate the largest inSampleSize value that is a power of 2 and keeps both

			// height and width larger than the requested height and width.

			while ((halfHeight / inSampleSize) > reqHeight

					&& (halfWidth / inSampleSize) > reqWidth) {

				inSampleSize *= 2;

			}



			// This offers some additional logic in case the image has a strange

			// aspect ratio. For example, a panorama may have a much larger

			// width than height. In these cases the total pixels might still

			// end up being too large to fit into the memory allocation limit follow

			// will avoid that.

			long totalPixels = (long) width * height / (inSampleSize * inSampleSize);

			// Cap is twice the requested area. Each extra doubling of inSampleSize quarters the
			// running pixel count, and the loop stops once that count is at or below the cap.
			final long totalReqPixelsCap = reqWidth * reqHeight * 2;

			// Example: 8000x1000 with a 100x100 request ends the first loop at 8, leaving 125,000
			// pixels against a 20,000 cap; doubling goes to 16 (31,250) and 32 (7,812), so 32 is
			// returned.
			while (totalPixels > totalReqPixelsCap) {

				inSampleSize *= 2;

				totalPixels /= 4;

			}

		}

		return inSampleSize;

	}


	/**
	 * Two passes: a bounds-only decode fills outWidth and outHeight without allocating pixels,
	 * then the real decode applies the computed sample size.
	 */
	public static Bitmap decodeSampledBitmapFromFile(String imagePath, int reqWidth, int reqHeight) {



		// First decode with inJustDecodeBounds=true to check dimensions

		final BitmapFactory.Options  options = new BitmapFactory.Options();

		options.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(imagePath, options);





		// Raw height and width of image

		final int height = options.outHeight;

		final int width = options.outWidth;

		// Stretches the request to the image's aspect ratio along its longer side. Example:
		// 4000x3000 with 400x400 gives reqWidth=400*4000/3000=533; portrait and square images keep
		// the width and scale the height.
		if(width>height) {

			reqWidth=(reqHeight*width)/height;

		} else {

			reqHeight=(reqWidth*height)/width;

		}



		// Calculate inSampleSize

		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);



		// Decode bitmap with inSampleSize set

		options.inJustDecodeBounds = false;

		// The sample size keeps both sides at or above the request, so the bitmap is usually
		// larger than the view and is not resized to it here.
		Bitmap bm = BitmapFactory.decodeFile(imagePath, options);

		return bm;

	}
	
	private void handleButtonsEvents(){
		this.imageViewRegistrationProfilePicturePicLogo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Picker is limited to images in the external-storage media collection, the same
				// as the "select existing" button.
				Intent i =  new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(i, ACTIVITY_SELECT_IMAGE);

			}
		});
		
		this.buttonRegistrationProfilePictureFormCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel only hides the chooser panel; no picture state is reset.
				linearLayoutRegistrationProfilePictureAction.setVisibility(View.GONE);

			}
		});
		
		this.buttonRegistrationProfilePictureFormSelectExistingPhoto.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				Intent i =  new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(i, ACTIVITY_SELECT_IMAGE);

			}
		});
		
		this.buttonRegistartionProfilePictureFormUseCamera.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		        // Camera output folder under the external storage root; mkdirs creates any missing
		        // folders and does nothing when they exist.
		        File root = new File(Environment.getExternalStorageDirectory() + File.separator + "Maizka" + File.separator);

		        root.mkdirs();

		        // File name holds day, month, two-digit year, then hour, minute and second.
		        final SimpleDateFormat sdf = new SimpleDateFormat("ddMMyy-hhmmss");

		        final String fname = String.format("mazika_%s.jpg", sdf.format(new Date()));

		        // Kept in a field because the camera result may carry no Uri, and onActivityResult
		        // then reads the file from here.
		        mCameraImageFile = new File(root, fname);

		        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		        // EXTRA_OUTPUT asks the camera app to write the full-size image to this file
		        // instead of returning a thumbnail.
		        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCameraImageFile));

		        startActivityForResult(intent, ACTIVITY_SELECT_CAMERA);
				
			}
		});
		
		this.buttonRegistartionProfilePictureFormSkip.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// Home is opened only when handleShouldSubscribe returns false; this activity
				// finishes in either case.
				if(!UserManager.getInstance().handleShouldSubscribe(RegistrationProfilePictureActivity.this)){
					Intent intent = new Intent(RegistrationProfilePictureActivity.this, HomeActivity.class);
					// NEW_TASK with CLEAR_TASK makes home the root of a fresh task, so Back cannot
					// return to registration.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
				}
			
				finish();			  		
			}
		});
		
		this.buttonRegistrationProfilePictureFormStartUsingMazika.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			
				// Uploads only when a picture was resolved; navigation below goes ahead without
				// waiting on the operation's outcome.
				if(selectedPicture != null){
					// Given the application context rather than this activity, which finishes
					// right after.
					SignupProfilePictureOperation upd = new SignupProfilePictureOperation(selectedPicture, MazikaApplication.getContext());
					upd.execute();
				}

				if(!UserManager.getInstance().handleShouldSubscribe(RegistrationProfilePictureActivity.this)){
					Intent intent = new Intent(RegistrationProfilePictureActivity.this, HomeActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);					
					}
					finish();
			}
		});
		
	}
	
    /**
     * Reads the thumbnail bitmap from the intent's "data" extra, writes it as JPEG into a new temp
     * file in the app cache, and returns that file's Uri. On an IOException it logs and returns
     * currentUri unchanged.
     */
    protected static Uri createUriFromPhotoIntentForHtcDesireHD(Activity activity, Intent data, Uri currentUri) {
        Bitmap originalBitmap = (Bitmap) data.getExtras().get("data");
        // over-write the returned uri
        FileOutputStream outStream = null;
        File photo;
        try {
            File outputDir = activity.getCacheDir();
            photo = File.createTempFile("Photo-", ".jpg", outputDir);
            outStream = new FileOutputStream(photo);
            // JPEG quality 90 on the 0 to 100 scale.
            originalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outStream);
            currentUri = Uri.fromFile(photo);
        } catch (IOException e) {
            LogManager.warning("error while capture image [" + e.getClass().getSimpleName() + "]");
        } finally {
            if (outStream != null) {
                try {
                    // Closed in finally so the file handle is released whether or not compression
                    // succeeded.
                    outStream.close();
                } catch (IOException e) {
                    LogManager.warning("Error closing temp file for HTC Desire HD");
                }
            }
        }
        return currentUri;

    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Hands the root container to the base class helper to drop drawable references once the
    	// activity is gone.
    	unbindDrawables(findViewById(R.id.layoutMainContainerReg));
    }
    
}
