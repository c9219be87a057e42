/*
 * Lets the user either log in or register from one screen, then records the outcome for the rest
 * of the app. The screen starts on a selection panel; the two buttons swap it for the login or
 * register form, and Back swaps it back. Each form's enter button checks the typed email and
 * password locally, then starts a background task that sends the email and the StaticTools.md5
 * value of the password to a server link built by SysLinks. The task shows the please-wait overlay
 * while it runs and reads the server's text reply to set the logged-in flag through DataHandler,
 * show a dialog, or close the screen.
 */
package com.talterel.greekandroidapps;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talterel.greekandroidapps.Tools.DataHandler;
import com.talterel.greekandroidapps.Tools.Dialogs;
import com.talterel.greekandroidapps.Tools.InternetFetcher;
import com.talterel.greekandroidapps.Tools.StaticTools;
import com.talterel.greekandroidapps.Tools.SysLinks;

/**
 * The three panels are mutually exclusive: every handler that changes visibility sets all three,
 * so exactly one of selection, register or login is shown.
 */
public class ActRegisterLogin extends Activity implements OnClickListener{
	
	private LinearLayout selectionLayout, loginLayout,registerLayout, loginButton, registerButton;
	private EditText regEmail, regPass1, regPass2,logEmail,logPass;
	private TextView regEnter, logEnter;
	private RelativeLayout pleaseWait ;
	private ImageView mainHSettings;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		setContentView(R.layout.act7registerlogin);
		getWindow().setFormat(PixelFormat.RGBA_8888);


		
		mainHSettings = (ImageView) findViewById(R.id.mainHSettings);
		mainHSettings.setOnClickListener(this);
		
		pleaseWait =(RelativeLayout) findViewById(R.id.pleasewait);
		
		ImageView homeB = (ImageView) findViewById(R.id.mainHHome);
		homeB.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				StaticTools.goHome(ActRegisterLogin.this);
			}
		});
		
		regEmail = (EditText) findViewById(R.id.registeremail);
		regPass1= (EditText) findViewById(R.id.registerpassword1);
		regPass2= (EditText) findViewById(R.id.registerpassword2);
		regEnter= (TextView) findViewById(R.id.registerenter);
		regEnter.setOnClickListener(this);
		
		logEmail = (EditText) findViewById(R.id.loginemail);
		logPass= (EditText) findViewById(R.id.loginpassword);
		logEnter= (TextView) findViewById(R.id.loginenter);
		logEnter.setOnClickListener(this);
		
		
		selectionLayout = (LinearLayout) findViewById(R.id.registerloginselection);
		registerLayout = (LinearLayout) findViewById(R.id.registerselection);
		loginLayout = (LinearLayout) findViewById(R.id.loginselection);
		selectionLayout.setVisibility(View.VISIBLE);
		registerLayout.setVisibility(View.GONE);
		loginLayout.setVisibility(View.GONE);
		
		registerButton = (LinearLayout) findViewById(R.id.registerb);
		registerButton.setOnClickListener(this);
		loginButton = (LinearLayout) findViewById(R.id.loginb);
		loginButton.setOnClickListener(this);	
	
	}




	public void onClick(View v) {
		if(v==registerButton){
			selectionLayout.setVisibility(View.GONE);
			registerLayout.setVisibility(View.VISIBLE);
			loginLayout.setVisibility(View.GONE);
			
		}
		else if(v==loginButton){
			selectionLayout.setVisibility(View.GONE);
			registerLayout.setVisibility(View.GONE);
			loginLayout.setVisibility(View.VISIBLE);
			
		}
		
		else if(v==mainHSettings){
			ActSettings.startSettings(this);
		}
		
		else if(v==logEnter){
			
			String email = logEmail.getText().toString().trim();
			String pass1 = logPass.getText().toString().trim();
			
			if(email.length()<5 || !email.contains("@")){
				Dialogs.showDialog(ActRegisterLogin.this, ActRegisterLogin.this.getString(R.string.errormsgcheckemail));
				return;
			}
			if(pass1.length()<3){
				Dialogs.showDialog(ActRegisterLogin.this, ActRegisterLogin.this.getString(R.string.errormsgcheckpasswordlength));
				return;
			}			
			// Arguments are positional: index 0 is the email and index 1 the hashed password, and
			// Login.doInBackground reads them in that order.
			new Login().execute(email, StaticTools.md5(pass1));
			
		
		}
		
		
		else if(v==regEnter){
			
			String email = regEmail.getText().toString().trim();
			String pass1 = regPass1.getText().toString().trim();
			String pass2 = regPass2.getText().toString().trim();
			
			if(email.length()<5 || !email.contains("@")){
				Dialogs.showDialog(ActRegisterLogin.this, ActRegisterLogin.this.getString(R.string.errormsgcheckemail));
				return;
			}
			
			// Equality is tested before length, so mismatched short passwords report the mismatch
			// message first; both fields are trimmed, so trailing spaces do not cause a mismatch.
			if(!pass1.equals(pass2)){
				Dialogs.showDialog(ActRegisterLogin.this, ActRegisterLogin.this.getString(R.string.errormsgcheckpassword));
				return;
			}
						
			if(pass1.length()<3){
				Dialogs.showDialog(ActRegisterLogin.this, ActRegisterLogin.this.getString(R.string.errormsgcheckpasswordlength));
				return;
			}

			// Same positional contract as for Login: email first, hashed password second.
			new Register().execute(email, StaticTools.md5(pass1));
		
		}		
	}



	public boolean onKeyDown(int keyCode, KeyEvent event) {
	        if (keyCode == KeyEvent.KEYCODE_BACK) {       
	        	// Back returns from a form to the selection panel and consumes the key; only Back
	        	// from the selection panel closes the activity.
	        	if(selectionLayout.getVisibility()!=View.VISIBLE){
	        		selectionLayout.setVisibility(View.VISIBLE);
        			registerLayout.setVisibility(View.GONE);
        			loginLayout.setVisibility(View.GONE);
        			return true;        		
	        	}	        	
	        	else{
		        	this.finish();
	        	}
	        }
	        
	        return super.onKeyDown(keyCode, event);
	}


	/**
	 * Runs the login request off the UI thread; onPreExecute and onPostExecute run on the UI
	 * thread, which is why they may touch the overlay and views directly.
	 */
	private class Login extends AsyncTask<String, Void, String>
	{
		
		@Override
		protected String doInBackground(String... credentials)
		{
			return new InternetFetcher().getData(SysLinks.getInst(ActRegisterLogin.this).getLogin(credentials[0],credentials[1]), false);
		}

		@Override
		protected void onPreExecute()
		{
			pleaseWait.setVisibility(View.VISIBLE);
			
		} 

		@Override
		protected void onPostExecute(String result)
		{
			pleaseWait.setVisibility(View.GONE);
			
			//your log in was wrong! login with another email.	
			if(result.contains("loginwrong")){
				DataHandler.setUserLoggedIn(ActRegisterLogin.this, false);
				Dialogs.showDialog(ActRegisterLogin.this,ActRegisterLogin.this.getString(R.string.loginwrong));
	
	
			}
			if(result.contains("loginok")){
				DataHandler.setUserLoggedIn(ActRegisterLogin.this, true);
				// finish() only schedules the activity to close, so the Toast built right after
				// still uses this activity as a valid context.
				ActRegisterLogin.this.finish();
				Toast.makeText(ActRegisterLogin.this,ActRegisterLogin.this.getString(R.string.loginok),Toast.LENGTH_LONG).show();
				
			}						
						
		} 

	}  
	
	private class Register extends AsyncTask<String, Void, String>
	{
		/**
		 * Kept from doInBackground so that onPostExecute can save the registered email into the
		 * profile.
		 */
		private String email;
		private String password;
		@Override
		protected String doInBackground(String... credentials)
		{
			email=credentials[0];
			password = credentials[1];
			
			return new InternetFetcher().getData(SysLinks.getInst(ActRegisterLogin.this).getRegister(credentials[0],"email","",credentials[1],"",""), false);
		}

		@Override
		protected void onPreExecute()
		{
			pleaseWait.setVisibility(View.VISIBLE);
			
		} 

		@Override
		protected void onPostExecute(String result)
		{
			pleaseWait.setVisibility(View.GONE);
			// Order matters: the "email exists" reply is checked before the failure test, and any
			// other reply of five or more characters counts as success, so a reply "ok" (2
			// characters) is treated as a failed request.
			if(result.contains("email exists")){
				DataHandler.setUserLoggedIn(ActRegisterLogin.this, false);
				Dialogs.showDialog(ActRegisterLogin.this, ActRegisterLogin.this.getString(R.string.emailalreadyexists));
			}
			else if(result.equals("internetexception") || result.length() < 5){
				// the request failed or the server answered nothing: nobody was registered
				Dialogs.simpleNoInternet(ActRegisterLogin.this);
			}
			else{
				DataHandler.setUserLoggedIn(ActRegisterLogin.this, true);
				// Stores the email with empty remaining fields and the current country from
				// SysLinks, then opens ActUserProfile, where the new user can continue with the
				// profile.
				DataHandler.saveUserProfile(ActRegisterLogin.this, email,  "",  "",  "",  true,  SysLinks.getInst(ActRegisterLogin.this).countryID);
				ActRegisterLogin.this.finish();
				ActRegisterLogin.this.startActivity(new Intent(ActRegisterLogin.this,ActUserProfile.class));
				Toast.makeText(ActRegisterLogin.this,ActRegisterLogin.this.getString(R.string.registerok),Toast.LENGTH_LONG).show();
			}

	
						
		} 

	}  
	


}
