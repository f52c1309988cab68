/*
 * Takes an insurance policy payment from the user and sends it to the recharge server as JSON,
 * wrapped in a single "Request" form field. On creation it loads the stored credentials, fills the
 * number and amount from intent extras, and asks the server for operators with ServiceTypeID 9.
 * The reply fills the spinner and preselects the operator whose ID came in the extras. Proceed
 * checks the form and opens a dialog where the user pays either from wallet balance or through the
 * payment gateway, and each choice sends its own request. Every request goes through execute with
 * a tag, and onResponseHandler or onErrorHandler picks the matching branch by that tag.
 */
package com.lorvilix.recharge.Activity;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.lorvilix.recharge.Controller.AppController;
import com.lorvilix.recharge.Models.OperatorList;
import com.lorvilix.recharge.PaymentGateway.PaymentGateway;
import com.lorvilix.recharge.R;
import com.lorvilix.recharge.Services.ConnectivityReceiver;
import com.lorvilix.recharge.Utils.BaseActivity;
import com.lorvilix.recharge.Utils.Constants;
import com.lorvilix.recharge.Utils.CustomeTextInputEditText;
import com.lorvilix.recharge.Utils.PrefManager;
import com.wang.avi.AVLoadingIndicatorView;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.UUID;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for the DOB field and its own date-picker callback. Once
 * registered in onResume, it also receives connectivity changes.
 */
public class InsuranceActivity extends BaseActivity implements ConnectivityReceiver.ConnectivityReceiverListener,
        View.OnClickListener, DatePickerDialog.OnDateSetListener
{
    private PrefManager prefManager;
    private HashMap<String, String> params;
    public static final String DATEPICKER_TAG = "datepicker";
    private String requestURL, operatorName, uniqueID;
    private DatePickerDialog datePickerDialog;
    private String policyNo, policyAmount, promo = "", dob, cusName, cusMobile;
    private String UserID, Password, imeiNo, ipAddress, customerName, mobile;
    private KProgressHUD hud;
    /**
     * These JSON objects and the params map are reused by every request builder, so each builder
     * overwrites what the previous request left.
     */
    private JSONObject insuranceParams, obj, operatorParameter, promoParams;
    private JSONArray arr;
    private boolean operatorFetch;
    /**
     * operatorNames holds the spinner labels with a placeholder at index 0, while operatorList
     * holds only real operators. Spinner index n therefore corresponds to operatorList index n -
     * 1.
     */
    public ArrayList<String> operatorNames = new ArrayList<>();
    public ArrayList<OperatorList> operatorList = new ArrayList<>();
    private Toolbar toolbar;
    private AVLoadingIndicatorView pdialog;
    private CustomeTextInputEditText editPromo, editPolicyNo, editPolicyAmount, editDOB, editConsumerName, editConsumerMobile;
    private TextView surchargeCommission;
    private LinearLayout surchargeLayout;
    private ImageView img;
    private MaterialSpinner insuranceOperator;
    private FancyButton btn_proceed, btn_promoApply;
    private String rechargeAmt, rechargeNumber;
    /**
     * This is the operator ID from the "operator" extra, left at 0 when the extra is absent. It is
     * used only to preselect the spinner once the operator list arrives.
     */
    private int operId;
    private LinearLayout infoLayout, moreLayout;
    /**
     * This is the operator chosen in the spinner at the moment Proceed is tapped. It is sent as
     * the "Operator" value in both payment requests.
     */
    private int operatorId;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.insurance_layout);

        // bindViews must run before the extras are read and before the operator request is built.
        // It assigns the edit fields those steps write to and loads the UserID and Password they
        // send.
        bindViews();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            if (bundle.containsKey("number"))
            {
                rechargeNumber = bundle.getString("number");
                editPolicyNo.setText(rechargeNumber);
                editPolicyNo.setSelection(rechargeNumber.length());
            }
            if (bundle.containsKey("operator"))
            {
                // The "operator" extra must be a decimal integer string, because Integer.parseInt
                // throws NumberFormatException on anything else.
                operId = Integer.parseInt(bundle.getString("operator"));
            }
            if (bundle.containsKey("amount"))
            {
                rechargeAmt = bundle.getString("amount");
                editPolicyAmount.setText(rechargeAmt);
                editPolicyAmount.setSelection(rechargeAmt.length());
            }
        }

        // The date picker is created here once. Later taps on the DOB field reuse this same dialog
        // instance.
        setDateTimeField();

        btn_proceed.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // All five inputs are copied into fields at tap time. The dialog's Done callback
                // reads these fields later, so the values sent are the ones present when Proceed
                // was tapped, not when Done was tapped.
                policyNo = editPolicyNo.getText().toString().trim();
                policyAmount = editPolicyAmount.getText().toString().trim();
                dob = editDOB.getText().toString().trim();
                cusName = editConsumerName.getText().toString().trim();
                cusMobile = editConsumerMobile.getText().toString().trim();

                int pos = insuranceOperator.getSelectedIndex();

                // Checks run in a fixed order: operator chosen, policy number non-empty, amount
                // matching AMOUNT_PATTERN, DOB non-empty. The first failure marks only that field
                // and stops. Customer name and mobile are not checked.
                if (pos != 0)
                {
                    if (policyNo.length() > 0)
                    {
                        if (policyAmount.matches(Constants.AMOUNT_PATTERN))
                        {
                            if (dob.length() > 0)
                            {
                                // The offset of one keeps spinner items and operatorList aligned
                                // only while the placeholder stays first in operatorNames and every
                                // successful operator is added to both lists together.
                                operatorId = operatorList.get(pos - 1).getOperatorID();
                                operatorName = operatorList.get(pos - 1).getOperatorName();

                                // A fresh random GUID is made on every Proceed tap, so each opened
                                // dialog carries its own identifier into the wallet request.
                                uniqueID = UUID.randomUUID().toString();

                                AlertDialog.Builder builder = new AlertDialog.Builder(InsuranceActivity.this);

                                View content = getLayoutInflater().inflate(R.layout.dialog_box_layout, null);
                                builder.setView(content);

                                TextView walletAmt = (TextView) content.findViewById(R.id.walletAmount);
                                // The balance shown is AppController.walletAmount as it stands
                                // when the dialog opens.
                                walletAmt.setText("(Your balance Rs. "+ AppController.walletAmount +")");

                                final RadioGroup radioGroup = (RadioGroup) content.findViewById(R.id.radioGroup);

                                builder.setPositiveButton("Done", new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        // If neither radio button is checked,
                                        // getCheckedRadioButtonId returns -1, no case matches, and
                                        // the dialog closes without sending anything.
                                        switch (radioGroup.getCheckedRadioButtonId())
                                        {
                                            case R.id.radioCreditBalance:
                                                // The amount was checked to be a number before the
                                                // dialog opened.
                                                double amount = Double.parseDouble(policyAmount);
                                                // An amount equal to the balance is allowed. For
                                                // example, with a policy amount of 500 and a balance
                                                // of 450, 500 > 450, so only the toast appears and
                                                // no request is sent.
                                                if (amount > AppController.walletAmount)
                                                {
                                                    Toast.makeText(InsuranceActivity.this, "Recharge Amount " + policyAmount + " is greater than account balance amount "+String.valueOf(AppController.walletAmount), Toast.LENGTH_LONG).show();
                                                }
                                                else
                                                {

                                                    try
                                                    {
                                                        // The DOB text travels in the "Account" key, and
                                                        // "Circle" is always "1". The CA number, cycle, due
                                                        // date and coupon fields are sent empty or zero.
                                                        insuranceParams = new JSONObject();
                                                        insuranceParams.put("MethodName", "RechargeRequest");
                                                        insuranceParams.put("UserID", UserID);
                                                        insuranceParams.put("Password", Password);
                                                        insuranceParams.put("Number", policyNo);
                                                        insuranceParams.put("Amount", policyAmount);
                                                        insuranceParams.put("Operator", operatorId);
                                                        insuranceParams.put("Circle", "1");
                                                        insuranceParams.put("CANumber", "");
                                                        insuranceParams.put("Cycle", "");
                                                        insuranceParams.put("DueDate", "");
                                                        insuranceParams.put("Account", dob);
                                                        insuranceParams.put("IPAddress", ipAddress);
                                                        insuranceParams.put("IMEINumber", imeiNo);
                                                        insuranceParams.put("CustomerName", cusName);
                                                        insuranceParams.put("CustomerMobile", cusMobile);
                                                        insuranceParams.put("CoupanCodeStr", "");
                                                        insuranceParams.put("CoupanAmount", "0");
                                                        // Before a promo code is accepted, promo is empty.
                                                        insuranceParams.put("PromoCode", "" + promo);
                                                        insuranceParams.put("GUID", uniqueID);

                                                        params = new HashMap<>();
                                                        params.put("Request", insuranceParams.toString());
                                                    } catch (JSONException e)
                                                    {
                                                        e.printStackTrace();
                                                    }

                                                    // The request is sent only when online. The hud is
                                                    // shown just before execute so that either response
                                                    // callback can dismiss it.
                                                    if (checkConnection())
                                                    {
                                                        hud.show();
                                                        execute(Request.Method.POST, requestURL, params, "rechargeReq");
                                                    }
                                                }
                                                break;

                                            // The gateway request mirrors the wallet request with
                                            // three differences: its MethodName is
                                            // "RechargeRequestViaPG", it adds PGName "Atom" in
                                            // place of GUID, and its reply comes back under the
                                            // tag "rechargeReqPG".
                                            case R.id.radioMakePayment:
                                                try
                                                {
                                                    insuranceParams = new JSONObject();
                                                    insuranceParams.put("MethodName", "RechargeRequestViaPG");
                                                    insuranceParams.put("UserID", UserID);
                                                    insuranceParams.put("Password", Password);
                                                    insuranceParams.put("Number", policyNo);
                                                    insuranceParams.put("Amount", policyAmount);
                                                    insuranceParams.put("Operator", operatorId);
                                                    insuranceParams.put("Circle", "1");
                                                    insuranceParams.put("CANumber", "");
                                                    insuranceParams.put("Cycle", "");
                                                    insuranceParams.put("DueDate", "");
                                                    insuranceParams.put("Account", dob);
                                                    insuranceParams.put("IPAddress", ipAddress);
                                                    insuranceParams.put("IMEINumber", imeiNo);
                                                    insuranceParams.put("CustomerName", cusName);
                                                    insuranceParams.put("CustomerMobile", cusMobile);
                                                    insuranceParams.put("CoupanCodeStr", "");
                                                    insuranceParams.put("CoupanAmount", "0");
                                                    insuranceParams.put("PromoCode", ""+promo);
                                                    insuranceParams.put("PGName", "Atom");

                                                    params = new HashMap<>();
                                                    params.put("Request", insuranceParams.toString());

                                                    if (checkConnection())
                                                    {
                                                        hud.show();
                                                        execute(Request.Method.POST, requestURL, params, "rechargeReqPG");
                                                    }
                                                } catch (JSONException e)
                                                {
                                                    e.printStackTrace();
                                                }
                                                break;
                                        }
                                    }

                                });

                                // The positive button dismisses the dialog after its callback
                                // runs, so a rejected wallet amount needs a new Proceed tap to
                                // retry.
                                AlertDialog alert = builder.create();
                                alert.show();

                            } else
                            {
                                editDOB.setError("Enter DOB");
                            }
                        } else
                        {
                            editPolicyAmount.setError("Enter Policy Amount");
                        }
                    } else
                    {
                        editPolicyNo.setError("Enter Valid Policy Number");
                    }
                } else
                {
                    // The operator warning is anchored to the promo_description view, like the
                    // offline snackbar.
                    Snackbar.make(findViewById(R.id.promo_description), "Select Insurance Operator", Snackbar.LENGTH_LONG).show();
                }
            }
        });

        btn_promoApply.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Whatever text is typed is sent, even an empty string. The promo field changes
                // only if the server reply reports success.
                String promoStr = editPromo.getText().toString().trim();
                try
                {
                    promoParams = new JSONObject();
                    promoParams.put("MethodName", "GetPromoCode");
                    promoParams.put("UserID", UserID);
                    promoParams.put("Password", Password);
                    promoParams.put("PromoCode", promoStr);

                    params = new HashMap<>();
                    params.put("Request", promoParams.toString());
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
                if (checkConnection())
                {
                    hud.show();
                    execute(Request.Method.POST, requestURL, params, "getPromoCode");
                }
            }
        });

        // Tapping the "more" row shows or hides infoLayout and swaps the arrow icon to match.
        moreLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (infoLayout.getVisibility() == View.GONE)
                {
                    img.setImageResource(R.drawable.ic_up_arrow);
                    infoLayout.setVisibility(View.VISIBLE);
                } else
                {
                    img.setImageResource(R.drawable.ic_down_arrow);
                    infoLayout.setVisibility(View.GONE);
                }
            }
        });
        try
        {
            // The operator list is requested once per onCreate. While it loads, the inline pdialog
            // indicator is shown instead of the hud.
            operatorParameter = new JSONObject();
            operatorParameter.put("UserID", UserID);
            operatorParameter.put("Password", Password);
            operatorParameter.put("ServiceTypeID", 9);
            operatorParameter.put("MethodName", "GetOperators");

            params = new HashMap<>();
            params.put("Request", operatorParameter.toString());
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        if (checkConnection())
        {
            pdialog.setVisibility(View.VISIBLE);
            execute(Request.Method.POST, requestURL, params, "getOperator");
        }
    }

    private void bindViews()
    {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        pdialog = (AVLoadingIndicatorView) findViewById(R.id.pbMainProgresss);
        // The hud uses an indeterminate spinner, so the max and progress values set here do not
        // change what the user sees.
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setMaxProgress(100);

        hud.setProgress(90);

        editPromo = (CustomeTextInputEditText) findViewById(R.id.promo_code);
        editPolicyNo = (CustomeTextInputEditText) findViewById(R.id.input_consumer_number);
        editPolicyAmount = (CustomeTextInputEditText) findViewById(R.id.input_policy_amount);
        editDOB = (CustomeTextInputEditText) findViewById(R.id.input_dob);
        editConsumerName = (CustomeTextInputEditText) findViewById(R.id.input_cus_name);
        editConsumerMobile = (CustomeTextInputEditText) findViewById(R.id.input_cus_mobile);
        surchargeCommission = (TextView) findViewById(R.id.surcharge_commision);
        surchargeLayout = (LinearLayout) findViewById(R.id.surcharge_layout);
        insuranceOperator = (MaterialSpinner) findViewById(R.id.insurance_provider);
        btn_proceed = (FancyButton) findViewById(R.id.btn_insurance);
        btn_promoApply = (FancyButton) findViewById(R.id.promo_check);
        img = (ImageView) findViewById(R.id.arrow_layout);
        infoLayout = (LinearLayout) findViewById(R.id.info_layout);
        moreLayout = (LinearLayout) findViewById(R.id.more_option);

        // Every request in this activity posts to this same URL and is told apart only by its
        // MethodName.
        requestURL = AppController.domainName;

        prefManager = new PrefManager(getApplicationContext());

        // The user details come from PrefManager. The password and device values are loaded here
        // and sent inside each request body.
        HashMap<String, String> userDetails = prefManager.getUserDetails();

        UserID = userDetails.get("userId");
        Password = userDetails.get("password");
        customerName = userDetails.get("firstName");
        mobile = userDetails.get("mobile");
        ipAddress = userDetails.get("ipAddress");
        imeiNo = userDetails.get("imeiNo");
    }

    //Internet Connectivity
    private boolean checkConnection()
    {
        // This check is made just before each request. When offline it also shows the warning
        // snackbar, so callers only need the returned flag.
        boolean isConnected = ConnectivityReceiver.isConnected();
        showSnack(isConnected);
        return isConnected;
    }

    // Showing the status in Snackbar
    private void showSnack(boolean isConnected)
    {
        if (!isConnected)
        {
            Snackbar snack = Snackbar.make(findViewById(R.id.promo_description), "Device Not ! Connected to Internet", Snackbar.LENGTH_LONG);

            View snackView = snack.getView();
            TextView textView = (TextView) snackView.findViewById(android.support.design.R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snack.show();

            // RETRY only runs the connectivity check again and re-shows the snackbar if still
            // offline. It does not resend the request that was skipped.
            snack.setAction("RETRY", new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    checkConnection();
                }
            });
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Registration is repeated on every resume, so connectivity callbacks reach this activity
        // whenever it returns to the foreground.
        AppController.getInstance().setConnectivityListener(this);
    }

    /**
     * Callback will be called when there is change
     * in network connectivity
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected)
    {
        // Only the offline case produces a snackbar here, so regaining the connection shows
        // nothing.
        showSnack(isConnected);
    }

    @Override
    public void onResponseHandler(String response, String requestTag)
    {
        Log.d("response", response);
        //Dismiss Progress Bar
        hud.dismiss();
        pdialog.setVisibility(View.GONE);

        // The tags match the strings passed to execute, and a tag not listed here is ignored after
        // the indicators are cleared.
        switch (requestTag)
        {
            case "getPromoCode":
                try
                {
                    // Each reply is parsed as a JSON array of objects. Status "0" means success
                    // and carries "Description", while any other status carries "Error
                    // Description".
                    arr = new JSONArray(response);
                    for (int i = 0; i < arr.length(); i++)
                    {
                        obj = arr.getJSONObject(i);
                        if (obj.getString("Status").equals("0"))
                        {
                            // The promo code is read from the field again when the reply arrives,
                            // so text edited during the request is what gets stored and later sent
                            // as PromoCode.
                            promo = editPromo.getText().toString().trim();
                            Snackbar.make(findViewById(R.id.mor_btn), obj.getString("Description"), Snackbar.LENGTH_LONG).show();
                        } else
                        {
                            Snackbar.make(findViewById(R.id.mor_btn), obj.getString("Error Description"), Snackbar.LENGTH_LONG).show();

                        }
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
                break;

            case "getOperator":
                try
                {
                    arr = new JSONArray(response);
                    // The placeholder is added on every "getOperator" reply; operatorNames is not
                    // cleared, so a repeated fetch would append a second placeholder and duplicate
                    // names.
                    operatorNames.add("Select Operator");
                    for (int i = 0; i < arr.length(); i++)
                    {
                        obj = arr.getJSONObject(i);
                        // Each element is judged on its own. A failed element shows its error
                        // snackbar, and later elements are still added.
                        if (obj.getString("Status").equals("0"))
                        {
                            OperatorList operatorModel = new OperatorList();
                            operatorModel.setOperatorID(obj.getInt("OperatorID"));
                            operatorModel.setOperatorCode(obj.getString("OperatorCode"));
                            operatorModel.setOperatorName(obj.getString("OperatorName"));
                            operatorModel.setOperatorDesc(obj.getString("Description"));

                            operatorList.add(operatorModel);

                            operatorNames.add(obj.getString("OperatorName"));

                        } else
                        {
                            Snackbar.make(findViewById(R.id.promo_description), obj.getString("Error Description"), Snackbar.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
                // setItems runs even after a JSONException, so the spinner gets whatever was added
                // before the parse stopped.
                insuranceOperator.setItems(operatorNames);

                // The first operator whose ID equals operId is preselected. The index is i + 1
                // because the placeholder occupies slot 0. If no ID matches, the placeholder stays
                // selected.
                for (int i = 0; i < operatorList.size(); i++)
                {
                    if (operId == operatorList.get(i).getOperatorID())
                    {
                        insuranceOperator.setSelectedIndex(i + 1);
                        operatorName = operatorList.get(i).getOperatorName();
                        break;
                    }
                }

                // The listener is attached only after the items are set. Choosing the placeholder
                // leaves the surcharge row as it was.
                insuranceOperator.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<Object>()
                {
                    @Override
                    public void onItemSelected(MaterialSpinner view, int position, long id, Object item)
                    {
                        if (position != 0)
                        {
                            String operDesc = operatorList.get(position - 1).getOperatorDesc();
                            // Only the text before the first colon decides the case, and it must
                            // equal "Surcharge " exactly, trailing space included. For example,
                            // "Surcharge : 2%" splits into "Surcharge " and " 2%", so the row is
                            // shown with the full description.
                            String[] operDescFirst = operDesc.split(":");
                            Log.d("Surcharge", operDescFirst[0]);
                            if (operDescFirst[0].equals("Surcharge "))
                            {
                                surchargeLayout.setVisibility(View.VISIBLE);
                                surchargeCommission.setText(operDesc);
                            }
                            else
                            {
                                surchargeLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                });
                break;

            case "rechargeReq":
                try
                {
                    arr = new JSONArray(response);
                    for (int i = 0; i < arr.length(); i++)
                    {
                        obj = arr.getJSONObject(i);
                        // On success the description is toasted and the activity closes.
                        if (obj.getString("Status").equals("0"))
                        {
                            Toast.makeText(InsuranceActivity.this, obj.getString("Description"), Toast.LENGTH_SHORT).show();
                            finish();
                        } else
                        {
                            Snackbar.make(findViewById(R.id.mor_btn), obj.getString("Error Description"), Snackbar.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                    Snackbar.make(findViewById(R.id.mor_btn), R.string.reply_error, Snackbar.LENGTH_LONG).show();
                }
                break;

            case "rechargeReqPG":
                try
                {
                    arr = new JSONArray(response);
                    for (int i = 0; i < arr.length(); i++)
                    {
                        obj = arr.getJSONObject(i);
                        if (obj.getString("Status").equals("0"))
                        {
                            // The amount to charge and the transaction ID come from the server
                            // reply, not from the form. They are handed to PaymentGateway together
                            // with the operator name for the Atom payment.
                            String netAmt = obj.getString("NetAmount");
                            String tranID = obj.getString("TransactionID");

                            Toast.makeText(InsuranceActivity.this, netAmt, Toast.LENGTH_SHORT).show();
                            PaymentGateway pg = new PaymentGateway(InsuranceActivity.this, netAmt, tranID, operatorName, "");
                            pg.sendAtom();

                        } else
                        {
                            Snackbar.make(findViewById(R.id.input_consumer_number), obj.getString("Error Description"), Snackbar.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
                break;
        }
    }


    @Override
    public void onErrorHandler(VolleyError error, String message)
    {
        // Both indicators are cleared because this handler serves every tag, including the
        // operator fetch.
        hud.dismiss();
        pdialog.setVisibility(View.GONE);
        // The snackbar shows the fixed label BaseActivity passes, "Connection Timeout Error", and
        // not the error details.
        Snackbar.make(findViewById(R.id.promo_description), message, Snackbar.LENGTH_LONG).show();
        Log.e("Volley Error", message);
    }

    public void setDateTimeField()
    {
        // The DOB field opens the picker through the activity's own onClick.
        editDOB.setOnClickListener(this);

        Calendar newCalendar = Calendar.getInstance();

        // The picker opens on today's date. Its result comes back through onDateSet.
        datePickerDialog = DatePickerDialog.newInstance(this, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

    }

    @Override
    public void onClick(View view)
    {
        // Only the DOB field is routed here; the other buttons have their own anonymous listeners.
        if (view == editDOB)
        {
            // Limits the years offered to 1900 through 2028 inclusive; this is applied again on
            // each tap before showing.
            datePickerDialog.setYearRange(1900, 2028);
            datePickerDialog.show(getFragmentManager(), DATEPICKER_TAG);
        }
    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day)
    {
        // The month arrives zero-based and no zero padding is added. For example, day 5, month 0
        // and year 1990 give "5-1-1990".
        String date = day + "-" + (month + 1) + "-" + year;

        // Identity is compared so that only the picker created in setDateTimeField can fill the
        // DOB field.
        if (datePickerDialog == this.datePickerDialog)
        {
            editDOB.setText(date);
        }
    }
}
