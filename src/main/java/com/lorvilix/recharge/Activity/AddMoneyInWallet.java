/*
 * Lets a signed-in user enter an amount and start a wallet top-up. bindViews loads the stored user
 * ID, password and IP address and the request URL. The button handler wraps these and the amount
 * in one JSON string under the "Request" form key and posts it through the inherited execute call.
 * The first object of the JSON array reply decides the next step: status "0" hands the server's
 * net amount and transaction ID to WalletPaymentGateway, and anything else shows the server's
 * error text.
 */
package com.lorvilix.recharge.Activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.lorvilix.recharge.Controller.AppController;
import com.lorvilix.recharge.PaymentGateway.WalletPaymentGateway;
import com.lorvilix.recharge.R;
import com.lorvilix.recharge.Services.ConnectivityReceiver;
import com.lorvilix.recharge.Utils.BaseActivity;
import com.lorvilix.recharge.Utils.PrefManager;

import java.util.HashMap;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddMoneyInWallet extends BaseActivity implements ConnectivityReceiver.ConnectivityReceiverListener{
	private Toolbar toolbar;
	/**
	 * Rebuilt on each click, and its string form is the only value put into params.
	 */
	private JSONObject walletParams;
	private HashMap<String, String> params;
	private TextInputEditText addMoneyEdit;
	private TextView walletAmount;
	private FancyButton btnAddMoney;
	private KProgressHUD hud;
	private PrefManager prefManager;
	private String requestURL, UserID, Password, ipAddress;
	
	@Override
	protected void onCreate(@Nullable final Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_money_wallet);
		bindViews();
		btnAddMoney.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				String enterAmount = addMoneyEdit.getText().toString().trim();
				
				// Only emptiness is checked, and the trimmed text is sent as typed, so " 250 "
				// goes out as "250".
				if(enterAmount.length() > 0){
					try{
						walletParams = new JSONObject();
						walletParams.put("MethodName", "AddMoneyINWallet");
						walletParams.put("UserID", UserID);
						walletParams.put("Password", Password);
						walletParams.put("IPAddress", ipAddress);
						walletParams.put("PGName", "Atom");
						walletParams.put("Amount", enterAmount);
						
						params = new HashMap<>();
						params.put("Request", walletParams.toString());
					} catch(JSONException e){
						e.printStackTrace();
					}
					
					// When offline, checkConnection has already shown a snackbar, so nothing is
					// sent and the HUD stays hidden.
					if(checkConnection()){
						
						// Both onResponseHandler and onErrorHandler dismiss this HUD, whichever
						// way the request ends.
						hud.show();
						execute(Request.Method.POST, requestURL, params, "addMoneyInWallet");
						
					}
				} else {
					addMoneyEdit.setError("Enter Amount");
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
				AddMoneyInWallet.this.finish();
			}
		});
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		
		addMoneyEdit = findViewById(R.id.input_amount);
		walletAmount = findViewById(R.id.walletAmount);
		btnAddMoney = findViewById(R.id.addMoneyInWallet);
		// Shows the balance held in AppController when the screen is built, and nothing here
		// refreshes it.
		walletAmount.setText(String.valueOf(AppController.walletAmount));
		
		prefManager = new PrefManager(getApplicationContext());
		
		requestURL = AppController.domainName;
		
		hud = KProgressHUD.create(this)
				.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
				.setLabel("Please wait")
				.setMaxProgress(100);
		hud.setProgress(90);
		
		// Credentials come from the saved session. A missing key yields null, and JSONObject.put
		// then leaves that field out of the request.
		HashMap<String, String> userDetails = prefManager.getUserDetails();
		UserID = userDetails.get("userId");
		Password = userDetails.get("password");
		ipAddress = userDetails.get("ipAddress");
	}
	
	@Override
	public void onResponseHandler(final String response, String tag){
		hud.dismiss();
		Log.d("AddMoneyRequest", response);
		JSONObject obj;
		
		try{
			// The reply is expected to be a JSON array whose first element has a string Status. A
			// non-array body, an empty array or a missing key lands in the catch block.
			JSONArray arr = new JSONArray(response);
			obj = arr.getJSONObject(0);
			
			if(obj.getString("Status").equals("0")){
				String amount = obj.getString("NetAmount");
				String orderId = obj.getString("TransactionID");
				// Uses the server's NetAmount rather than the typed amount, and its TransactionID
				// as the order ID. For example,
				// [{"Status":"0","NetAmount":"100","TransactionID":"T1"}] starts the gateway with
				// "100" and "T1".
				WalletPaymentGateway pt = new WalletPaymentGateway(this, amount, orderId);
				pt.sendAtom();
			} else {
				// Failure replies carry their message under the key "Error Description", which
				// contains a space.
				Snackbar.make(findViewById(R.id.input_amount), obj.getString("Error Description"), Snackbar.LENGTH_LONG).show();
			}
		} catch(JSONException e){
			e.printStackTrace();
			Snackbar.make(findViewById(R.id.input_amount), R.string.reply_error, Snackbar.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void onErrorHandler(VolleyError error, String message){
		hud.dismiss();
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
	
	private boolean checkConnection(){
		boolean isConnected = ConnectivityReceiver.isConnected();
		showSnack(isConnected);
		return isConnected;
	}
	
	/**
	 * Acts only on a lost connection, so a true value shows nothing and does not clear an earlier
	 * snackbar.
	 */
	private void showSnack(boolean isConnected){
		if(!isConnected){
			Snackbar snackbar = Snackbar.make(findViewById(R.id.input_amount), "Device Not ! Connected to Internet", Snackbar.LENGTH_LONG);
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
		// Registering on every resume keeps connectivity changes reaching this screen whenever it
		// returns to the front.
		super.onResume();
		// register connection status listener
		AppController.getInstance().setConnectivityListener(this);
	}
	
	@Override
	public void onNetworkConnectionChanged(boolean isConnected){
		showSnack(isConnected);
	}
}
