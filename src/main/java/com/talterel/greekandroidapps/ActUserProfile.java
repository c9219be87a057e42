/*
 * Edits the user's profile (email, name, gender, photo and a show-image flag), starting from
 * values stored through DataHandler. Picking a photo from the gallery resolves its file path, then
 * a background task resizes and rotates the image and uploads it, keeping the returned URL in
 * newPhotoUrl. Save sends all the fields in a second background task and stores them locally only
 * when the server replies with "saved". Both tasks show the pleaseWait overlay while they run.
 */
package com.talterel.greekandroidapps;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talterel.greekandroidapps.Tools.DataHandler;
import com.talterel.greekandroidapps.Tools.Dialogs;
import com.talterel.greekandroidapps.Tools.InternetFetcher;
import com.talterel.greekandroidapps.Tools.StaticTools;
import com.talterel.greekandroidapps.Tools.SysLinks;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class ActUserProfile extends Activity implements View.OnClickListener{
	private static final int SELECT_PICTURE = 1;
	/**
	 * Holds the uploaded photo URL until Save sends it. The URL is stored locally only after a
	 * successful save.
	 */
	private String newPhotoUrl="";
	private String newGender="";
	private boolean newShowImage=true;
	private RelativeLayout pleaseWait;
	private String selectedImagePath;
	private ImageView homeB;
	private ImageView mainHSettings;
	EditText name;
	EditText email;
	ImageView photo;
	RadioButton rmale;
	RadioButton rfemale;
	TextView save;

	CheckBox showImagecheckBox;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act8userprofile);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		pleaseWait = (RelativeLayout) findViewById(R.id.pleasewait);

		homeB = (ImageView) findViewById(R.id.mainHHome);
		homeB.setOnClickListener(this);
		mainHSettings = (ImageView) findViewById(R.id.mainHSettings);
		mainHSettings.setVisibility(View.GONE);
		photo=(ImageView) findViewById(R.id.upphoto);
		photo.setOnClickListener(this);

		showImagecheckBox=(CheckBox) findViewById(R.id.upshowImagecheckBox);
		showImagecheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				newShowImage=isChecked;
				
			}
		});
		name=(EditText) findViewById(R.id.upname);
		email=(EditText) findViewById(R.id.upemail);
		rmale=(RadioButton) findViewById(R.id.radioBmale);
		rmale.setOnClickListener(this);
		rfemale=(RadioButton) findViewById(R.id.radioBfemale);
		rfemale.setOnClickListener(this);
		
		save=(TextView) findViewById(R.id.upsave);
		save.setOnClickListener(this);

	}

	@Override
	public void onResume() {
		super.onResume();

		// The fields are reloaded from the stored profile on every resume, including after
		// returning from the gallery picker.
		email.setText(DataHandler.getUserProfile(this, "email"));
		name.setText(DataHandler.getUserProfile(this, "name"));
		StaticTools.downloadImage(this, DataHandler.getUserProfile(this, "imageUrl"), photo);
		newPhotoUrl=DataHandler.getUserProfile(this, "imageUrl");
		newShowImage=DataHandler.getUserProfileB(this, "showImage");
		showImagecheckBox.setChecked(newShowImage);
		newGender=DataHandler.getUserProfile(this, "gender");
		// Any stored gender containing "f" selects female. Anything else, including an empty
		// value, selects male.
		if (newGender.toLowerCase().contains("f")){
			rmale.setChecked(false);
			rfemale.setChecked(true);
		}else{
			rmale.setChecked(true);
		}

	}


	@Override
	public void onClick(View clickedView) {
		if (clickedView == photo) {
			choosePhotoFromGallery();

		} else if (clickedView == save) {

			// This is only a length check: the email must be longer than 4 characters and the name
			// longer than 3. Nothing checks the format.
			if (email.getText().length() > 4 && name.getText().toString().length()>3) {
				new Save().execute();
				
			} else {
				Dialogs.showDialog(this, getString(R.string.errormsgcheckall));
			}

		} else if (clickedView == rmale) {
			// The two radio buttons are kept mutually exclusive here by unchecking the other one
			// in code.
			rfemale.setChecked(false);
			newGender="male";
			
		} else if (clickedView == rfemale) {
			rmale.setChecked(false);
			newGender="female";
		} else if (clickedView == homeB) {
			StaticTools.goHome(ActUserProfile.this);
			
		

		}}


	private void choosePhotoFromGallery() {
		try {
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A cancelled picker gives a result other than RESULT_OK and is ignored.
		if (resultCode == RESULT_OK) {
			if (requestCode == SELECT_PICTURE) {
				try {

					Uri selectedImageUri = data.getData();
					selectedImagePath = getPath(selectedImageUri);
					// getPath returns "" on any failure, so a path of 5 characters or fewer is
					// treated as unreadable.
					if (selectedImagePath.length()>5){
						new uploadImage().execute();

					}else{
						Dialogs.showDialog(this, getString(R.string.userpicerror));

					}

				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(ActUserProfile.this, getString(R.string.userpicerror),
							Toast.LENGTH_LONG).show();

				}

			}
		}
	}


	/**
	 * Copies the picked file to temp.jpg, decodes it, and applies the rotation found by
	 * StaticTools. It scales the result to 500×500 and writes it as a JPEG of quality 99 to a new
	 * file named with the current time in milliseconds plus "_gaa.jpg". The canonical path of that
	 * new file is returned. If any step fails, or the copy did not produce temp.jpg, the original
	 * path is returned unchanged.
	 */
	private String resizeImageIfNeeded(String sImage) {
		String ret = sImage;
		try {
			File oldfile = new File(sImage);

			File f = new File(Environment.getExternalStorageDirectory() + File.separator + "temp.jpg");
			try {
				StaticTools.copyFile(oldfile, f);
			} catch (Exception e) {
				e.printStackTrace();

			}

			if (f.exists()) {
				FileInputStream in = new FileInputStream(f.getAbsolutePath());
				BufferedInputStream buf = new BufferedInputStream(in);
				System.gc();

				BitmapFactory.Options options = new BitmapFactory.Options();
				// A file over 200000 bytes, for example 300000, is decoded at half its width and
				// height to save memory. Smaller files are decoded at full size.
				if (f.length() > 200000) {
					options.inSampleSize = 2;
				} else if (f.length() > 600000) {
					options.inSampleSize = 2;
				}

				Bitmap loadedBitmap = BitmapFactory.decodeStream(buf, null, options);
				buf.close();

				Uri resolvedUri = Uri.fromFile(f);
				float rotation = StaticTools.rotationForImage(this, resolvedUri);

				int hsize = 500;
				int wsize = 500;
				Bitmap resizedRotatedbitmap = StaticTools.getResizedRotatedBitmap(loadedBitmap, hsize, wsize, rotation);

				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				resizedRotatedbitmap.compress(Bitmap.CompressFormat.JPEG, 99, bytes);
				File f2 = new File(Environment.getExternalStorageDirectory()
						+ File.separator + String.valueOf(System.currentTimeMillis()) + ("_gaa")+".jpg");
				f2.createNewFile();
				// write the bytes in file
				FileOutputStream fo = new FileOutputStream(f2);
				fo.write(bytes.toByteArray());
				fo.close();

				// remove the temp file
				f.delete();
				ret = f2.getCanonicalPath();
			}

		} catch (Exception e) {
			e.printStackTrace();

		}

		return ret;
	}


	/**
	 * Looks up the file path in the MediaStore DATA column for the picked URI. Any exception
	 * returns an empty string instead of throwing.
	 */
	public String getPath(Uri uri) {
		String filepath = "";
		try {
			String[] projection = { MediaStore.Images.Media.DATA };
			Cursor cursor = managedQuery(uri, projection, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			filepath = cursor.getString(column_index);

			

		} catch (Exception e) {}
		return filepath;
	}

	private class uploadImage extends AsyncTask<Void, Void, String> {

		protected String doInBackground(Void... params) {
			// Resizing and the network upload both run on the background thread. The server's raw
			// reply is what gets logged and returned.
			String filepath = resizeImageIfNeeded(selectedImagePath);
			String response = new InternetFetcher().uploadUserPic(ActUserProfile.this, filepath);

			StaticTools.Log(response);


			return response;
		}

		protected void onPreExecute() {
			pleaseWait.setVisibility(View.VISIBLE);
		}

		protected void onPostExecute(String result) {
			pleaseWait.setVisibility(View.GONE);

			// The "isnotimage" check has to come before "error", so a rejected image gets its own
			// message rather than the generic retry message.
			if (result.contains("isnotimage")) {
				Dialogs.showDialog(ActUserProfile.this, getString(R.string.userpicerror));

			}else if (result.contains("error")) {
				Dialogs.showDialog(ActUserProfile.this, getString(R.string.pleasetryagainlater));

			} else if (result.toLowerCase().startsWith("http")) {
				// The new URL is only held in memory. The toast tells the user the image is not
				// saved until Save succeeds.
				newPhotoUrl=result;
				StaticTools.downloadImage(ActUserProfile.this, result, photo);
				Toast.makeText(ActUserProfile.this, getString(R.string.imageisnotsavedyet),
						Toast.LENGTH_LONG).show();

			} else {
				Dialogs.showDialog(ActUserProfile.this, getString(R.string.pleasetryagainlater));

			}

		}

	}
	

	
	private class Save extends AsyncTask<Void, Void, String> {

		protected String doInBackground(Void... params) {

			// SysLinks builds the request from the current field values and the gender and
			// show-image choices. getData is called with true.
			return new InternetFetcher().getData(SysLinks.getInst(ActUserProfile.this).setUserProfile(email.getText().toString(),name.getText().toString(),newPhotoUrl,
					newGender,newShowImage), true);
		}

		protected void onPreExecute() {
			pleaseWait.setVisibility(View.VISIBLE);
		}

		protected void onPostExecute(String result) {
			pleaseWait.setVisibility(View.GONE);
			// Only a reply containing "saved" stores the profile locally, along with the current
			// country id, and closes the screen. Any other reply without "error" just hides the
			// overlay.
			if (result.contains("saved")) {
				
				DataHandler.saveUserProfile(ActUserProfile.this, email.getText().toString(), name.getText().toString(), newPhotoUrl, newGender, newShowImage, SysLinks.getInst(ActUserProfile.this).countryID);
					
						Toast.makeText(ActUserProfile.this, getString(R.string.datasavedsuccessfully), Toast.LENGTH_SHORT).show();
				ActUserProfile.this.finish();
				

			} else if (result.contains("error")) {
				Dialogs.showDialog(ActUserProfile.this, getString(R.string.pleasetryagainlater));

			}

		}

	}


	
}
