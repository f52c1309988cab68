/*
 * Changes the signed-in user's PIN on the server. The button handler checks that the old and new
 * PIN are entered and that the confirmation matches. If online, it posts a JSON request under the
 * "Request" form key with the stored user ID and password and both PINs. A status "0" reply shows
 * the server's description and closes the screen, leaving the session intact. Other replies,
 * unparsable bodies and network errors appear in a snackbar on the old-PIN field.
 */
package com.lorvilix.recharge.Activity;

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

public class ChangePin extends BaseActivity implements ConnectivityReceiver.ConnectivityReceiverListener{
	private Toolbar toolbar;
	private CustomeTextInputEditText editOldPin, editNewPin, editConfirmPin;
	private FancyButton btnChangePin;
	private JSONObject changePinParam, obj;
	private JSONArray arr;
	private HashMap<String, String> params;
	private KProgressHUD hud;
	private PrefManager prefManager;
	private String requestURL, UserID, Password;
	private ImageView logoImg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_pin);
		// bindViews has to run before the logo load and the listener, because it creates
		// prefManager and sets UserID, Password, requestURL and hud.
		bindViews();
		Glide.with(this).load(prefManager.getKeyComLogo()).into(logoImg);
		
		btnChangePin.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				String oldPin = editOldPin.getText().toString().trim();
				String newPin = editNewPin.getText().toString().trim();
				String confirmPin = editConfirmPin.getText().toString().trim();
				
				// Each field is validated in turn, so only the first empty one gets an error.
				if(oldPin != null && oldPin.length() > 0){
					if(newPin != null && newPin.length() > 0){
						// equals compares exactly, so "1234" against "01234" fails and shows the
						// mismatch snackbar.
						if(newPin.equals(confirmPin) && newPin.length() == confirmPin.length()){
							
							// An offline tap only shows the connectivity snackbar, and the PIN
							// fields keep their text for a retry.
							if(checkConnection()){
								try{
									changePinParam = new JSONObject();
									changePinParam.put("MethodName", "ChangeMyPIN");
									changePinParam.put("UserID", UserID);
									// The stored login password authenticates the call, and the
									// PINs travel in their own fields.
									changePinParam.put("Password", Password);
									changePinParam.put("NewPIN", newPin);
									changePinParam.put("OldPIN", oldPin);
									
									params = new HashMap<>();
									params.put("Request", changePinParam.toString());
								} catch(JSONException e){
									e.printStackTrace();
								}
								
								hud.show();
								// The tag differs in casing from the MethodName "ChangeMyPIN".
								// Only the JSON inside params carries the method name, and
								// onResponseHandler here does not read the tag.
								execute(Request.Method.POST, requestURL, params, "ChangeMyPin");
							}
						} else {
							Snackbar.make(findViewById(R.id.input_confirmpin), "New Pin and Confirm Pin not match", Snackbar.LENGTH_LONG).show();
						}
					} else {
						editNewPin.setError("Enter New Pin");
					}
				} else {
					editOldPin.setError("Enter Old Pin");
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
				ChangePin.this.finish();
			}
		});
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		
		prefManager = new PrefManager(getApplicationContext());
		
		requestURL = AppController.domainName;
		
		editOldPin = findViewById(R.id.input_oldpin);
		editNewPin = findViewById(R.id.input_newpin);
		editConfirmPin = findViewById(R.id.input_confirmpin);
		btnChangePin = findViewById(R.id.btn_changePin);
		logoImg = findViewById(R.id.company_icon);
		
		hud = KProgressHUD.create(this)
				.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
				.setLabel("Please wait...")
				.setMaxProgress(100);
		hud.setProgress(90);
		
		// The user ID and password come from the saved session, not from anything typed on this
		// screen.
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
			Snackbar snackbar = Snackbar.make(findViewById(R.id.input_oldpin), "Device Not ! Connected to Internet", Snackbar.LENGTH_LONG);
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
			// The reply must be a JSON array whose first object has a string Status. Anything else
			// ends in the reply_error snackbar.
			arr = new JSONArray(mResponse);
			obj = arr.getJSONObject(0);
			if(obj.getString("Status").equals("0")){
				Toast.makeText(ChangePin.this, obj.getString("Description"), Toast.LENGTH_SHORT).show();
				// Unlike a password change, the session is kept, because the saved password that
				// authenticates later requests is unchanged.
				finish();
			} else {
				Snackbar.make(findViewById(R.id.input_oldpin), obj.getString("Error Description"), Snackbar.LENGTH_LONG).show();
			}
		} catch(JSONException e){
			e.printStackTrace();
			Snackbar.make(findViewById(R.id.input_oldpin), R.string.reply_error, Snackbar.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void onErrorHandler(VolleyError error, String message){
		hud.dismiss();
		Snackbar.make(findViewById(R.id.input_oldpin), message, Snackbar.LENGTH_LONG).show();
		Log.e("Volley Error", message);
	}
}
