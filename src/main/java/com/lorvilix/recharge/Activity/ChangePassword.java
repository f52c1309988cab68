/*
 * Changes the signed-in user's password on the server, then forces a fresh sign-in. The button
 * handler checks that the old and new fields are filled and that new and confirm match. It then
 * posts a JSON request built from the stored user ID and password plus both typed passwords. On a
 * status "0" reply the saved session is cleared and the user goes to SocialLoginActivity. Other
 * replies, unparsable bodies and network errors are shown in a snackbar anchored to the
 * old-password field.
 */
package com.lorvilix.recharge.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.lorvilix.recharge.Controller.AppController;
import com.lorvilix.recharge.R;
import com.lorvilix.recharge.Services.ConnectivityReceiver;
import com.lorvilix.recharge.Utils.BaseActivity;
import com.lorvilix.recharge.Utils.CustomeTextInputEditText;
import com.lorvilix.recharge.Utils.PrefManager;

import java.util.HashMap;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangePassword extends BaseActivity implements ConnectivityReceiver.ConnectivityReceiverListener{
	private Toolbar toolbar;
	private CustomeTextInputEditText editOldPass, editNewPass, editConfirmPass;
	private FancyButton btnChangePass;
	/**
	 * obj and arr are overwritten by each reply in onResponseHandler.
	 */
	private JSONObject changePassParam, obj;
	private JSONArray arr;
	private HashMap<String, String> params;
	private KProgressHUD hud;
	private PrefManager prefManager;
	private String requestURL, UserID, Password;
	private ImageView logoImg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_password);
		// bindViews must come first: it creates prefManager, which the logo load on the next line
		// needs, and it sets the fields the click handler reads.
		bindViews();
		Glide.with(this).load(prefManager.getKeyComLogo()).into(logoImg);
		
		btnChangePass.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				String oldPass = editOldPass.getText().toString().trim();
				String newPass = editNewPass.getText().toString().trim();
				String confirmPass = editConfirmPass.getText().toString().trim();
				
				// The checks run in the order old, new, confirm, so only the first failing field
				// reports an error.
				if(oldPass != null && oldPass.length() > 0){
					if(newPass != null && newPass.length() > 0){
						// A mismatch, including an empty confirm field, shows a snackbar under the
						// form rather than a field error.
						if(newPass.equals(confirmPass) && newPass.length() == confirmPass.length()){
							
							// Connectivity is checked before the JSON is built, so an offline tap
							// sends nothing and leaves the HUD hidden.
							if(checkConnection()){
								try{
									changePassParam = new JSONObject();
									changePassParam.put("MethodName", "ChangeMyPassword");
									changePassParam.put("UserID", UserID);
									// Password is the stored session value that authenticates the
									// call, while OldPassword is what the user typed.
									changePassParam.put("Password", Password);
									changePassParam.put("NewPassword", newPass);
									changePassParam.put("OldPassword", oldPass);
									
									params = new HashMap<>();
									params.put("Request", changePassParam.toString());
								} catch(JSONException e){
									e.printStackTrace();
								}
								
								hud.show();
								// The tag is passed along with the request, but onResponseHandler
								// here handles every reply the same way regardless of it.
								execute(Request.Method.POST, requestURL, params, "ChangeMyPassword");
							}
						} else {
							Snackbar.make(findViewById(R.id.input_confirmpass), "New Password and Confirm Password not match", Snackbar.LENGTH_LONG).show();
						}
					} else {
						editNewPass.setError("Enter New Password");
					}
				} else {
					editOldPass.setError("Enter Old Password");
				}
			}
		});
	}
	
	private void bindViews(){
		toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view){
				ChangePassword.this.finish();
			}
		});
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		
		prefManager = new PrefManager(getApplicationContext());
		
		requestURL = AppController.domainName;
		
		editOldPass = findViewById(R.id.input_oldpassword);
		editNewPass = findViewById(R.id.input_newpass);
		editConfirmPass = findViewById(R.id.input_confirmpass);
		btnChangePass = findViewById(R.id.btn_changePass);
		logoImg = findViewById(R.id.company_icon);
		
		hud = KProgressHUD.create(this)
				.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
				.setLabel("Please wait")
				.setMaxProgress(100);
		hud.setProgress(90);
		
		// The stored password sent with each request is read once here, so it stays the pre-change
		// value for this screen's lifetime.
		HashMap<String, String> userDetails = prefManager.getUserDetails();
		UserID = userDetails.get("userId");
		Password = userDetails.get("password");
	}
	
	private boolean checkConnection(){
		boolean isConnected = ConnectivityReceiver.isConnected();
		showSnack(isConnected);
		return isConnected;
	}
	
	private void showSnack(boolean isConnected){
		if(!isConnected){
			Snackbar snackbar = Snackbar.make(findViewById(R.id.input_oldpassword), "Device Not ! Connected to Internet", Snackbar.LENGTH_LONG);
			View sbView = snackbar.getView();
			TextView textView = sbView.findViewById(R.id.snackbar_text);
			textView.setTextColor(Color.WHITE);
			snackbar.show();
			snackbar.setAction("RETRY", new View.OnClickListener(){
				@Override
				public void onClick(View view){
				
				}
			});
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// register connection status listener
		AppController.getInstance().setConnectivityListener(this);
	}
	
	@Override
	public void onNetworkConnectionChanged(boolean isConnected){
		showSnack(isConnected);
	}
	
	@Override
	public void onResponseHandler(String mResponse, String tag){
		hud.dismiss();
		Log.d("Response String", mResponse);
		try{
			// Expects a JSON array whose first object has a string Status. An empty array, a
			// non-array body or a missing key falls to the generic reply_error snackbar.
			arr = new JSONArray(mResponse);
			obj = arr.getJSONObject(0);
			if(obj.getString("Status").equals("0")){
				Toast.makeText(ChangePassword.this, obj.getString("Description"), Toast.LENGTH_SHORT).show();
				// The session is cleared before navigating because the saved password sent with
				// requests no longer matches the server's.
				prefManager.clearSession();
				Intent reg = new Intent(ChangePassword.this, SocialLoginActivity.class);
				// CLEAR_TOP with SINGLE_TOP removes the activities above an existing
				// SocialLoginActivity and reuses that instance instead of stacking a new one.
				// finish() then closes this screen too.
				reg.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				reg.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(reg);
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				finish();
			} else {
				Snackbar.make(findViewById(R.id.input_oldpassword), obj.getString("Error Description"), Snackbar.LENGTH_LONG).show();
			}
		} catch(JSONException e){
			e.printStackTrace();
			Snackbar.make(findViewById(R.id.input_oldpassword), R.string.reply_error, Snackbar.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void onErrorHandler(VolleyError error, String message){
		hud.dismiss();
		Snackbar.make(findViewById(R.id.input_oldpassword), message, Snackbar.LENGTH_LONG).show();
		Log.e("Volley Error", message);
	}
}
