/*
 * Collects name, e-mail, phone and workplace address and registers them with the server. The
 * register button is driven by raw touch events instead of a click listener. A press tints the
 * button gray; releasing it checks the four fields, builds a User and posts its details and a
 * device id under one form key. A numeric reply becomes the user's id, registerUser is called and
 * MainActivity starts, while other replies show a connection toast. Back exits the app through the
 * helper.
 */
package com.velmebex.dentalassistant.controller;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.velmebex.dentalassistant.R;
import com.velmebex.dentalassistant.model.User;
import com.velmebex.dentalassistant.servercommunication.ServerConfig;
import com.velmebex.dentalassistant.servercommunication.ServerRequests;
import com.velmebex.dentalassistant.servercommunication.ServerResponse;
import com.velmebex.dentalassistant.supportclasses.Helper;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * This class is used to register the user in the application.
 * */
public class PatientBasicInfo extends AppCompatActivity implements View.OnTouchListener {
    private EditText et_username, et_user_email, et_user_phone_no, et_user_workplace_address;
    private Button btn_register;
    /**
     * Rebuilt on each valid release; the callback reads this field to give it the id from the
     * reply.
     */
    private User user;
    private ServerRequests serverRequests;
    private ServerConfig serverConfig;
    private Helper helperClass;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_basic_info);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        helperClass = new Helper();
        serverRequests = new ServerRequests(PatientBasicInfo.this);
        serverConfig = new ServerConfig();

        et_username = (EditText) findViewById(R.id.et_username);
        et_user_email = (EditText) findViewById(R.id.et_user_email);
        et_user_phone_no = (EditText) findViewById(R.id.et_user_phone_no);
        et_user_workplace_address = (EditText) findViewById(R.id.et_user_workplace_address);

        btn_register = (Button) findViewById(R.id.btn_register);

        // A touch listener rather than a click listener, so the tint can follow press, release and
        // cancel.
        btn_register.setOnTouchListener(PatientBasicInfo.this);
    }

    @Override
    public boolean onTouch(final View view, MotionEvent motionEvent) {
        // Only down, up and cancel are handled; moves and other actions match no case but are
        // still consumed by the return below.
        switch (motionEvent.getAction()){
            case MotionEvent.ACTION_DOWN:
                // SRC_ATOP tints only where the background is drawn, keeping its shape gray until
                // release or cancel clears the filter.
                view.getBackground().setColorFilter(getResources().getColor(R.color.gray), PorterDuff.Mode.SRC_ATOP);
                view.invalidate();
                break;

            case MotionEvent.ACTION_UP:
                String username = et_username.getText().toString();
                String user_email = et_user_email.getText().toString();
                String user_phone_no = et_user_phone_no.getText().toString();
                String user_workplace_address = et_user_workplace_address.getText().toString();

                // All four fields must be non-empty; nothing is trimmed or format-checked.
                if(!username.equals("") && !user_email.equals("") && !user_phone_no.equals("") && !user_workplace_address.equals("")){
                    // The User gets no id here; setUserId supplies it after the server replies.
                    user = new User(getApplicationContext(), username, user_email, user_phone_no, user_workplace_address);
                    try{
                        // Building Parameters
                        JSONObject json_params = new JSONObject();

                        json_params.put("name", user.getUsername());
                        json_params.put("email", user.getUserEmail());
                        json_params.put("mobile", user.getUserPhoneNumber());
                        json_params.put("workplace", user.getUserWorkplaceAddress());
                        // deviceid comes from the User, and deviceos is always the literal
                        // "Android".
                        json_params.put("deviceid", user.getDeviceNumber());
                        json_params.put("deviceos", "Android");

                        Log.i("alert", json_params.toString());

                        HashMap<String, String> userData = new HashMap<String, String>();
                        // The JSON text is sent as the value of the single customer_to_register
                        // field.
                        userData.put("customer_to_register", json_params.toString());

                        progressDialog = new ProgressDialog(PatientBasicInfo.this);
                        progressDialog.setMessage(getString(R.string.loading));
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progressDialog.show();

                        serverRequests.sendPostRequest(userData, serverConfig.PHP_PARSE_PAGE, new ServerResponse() {
                            @Override
                            public void GetServerRespond(String result) {
                                result = result.trim();
                                // Trimmed before the codes are compared; the dialog is hidden
                                // whatever the reply is.
                                progressDialog.hide();

                                // "-5" and "-1" are rejected at once. Any other reply must parse
                                // as an int: "42" sets id 42, calls registerUser and opens
                                // MainActivity, while "ok" ends in the NumberFormatException
                                // branch with the same connection toast.
                                if(!result.equals("-5") && !result.equals("-1")){
                                    try {
                                        int userId = Integer.parseInt(result);
                                        user.setUserId(userId);
                                        user.registerUser();

                                        Toast.makeText(getApplicationContext(), R.string.welcome_to_dental_assistant, Toast.LENGTH_LONG).show();

                                        // Start the MainActivity
                                        startActivity(new Intent(getApplication(), MainActivity.class));
                                    } catch(NumberFormatException e) {
                                        Toast.makeText(getApplicationContext(), R.string.check_your_internet_connection, Toast.LENGTH_LONG).show();
                                        Log.i("alert", "Not Integer");
                                    }
                                }
                                else{
                                    Toast.makeText(getApplicationContext(), R.string.check_your_internet_connection, Toast.LENGTH_LONG).show();
                                }
                            }
                        });

                    }catch(Throwable tx){
                        Log.i("alert", "Could not parse malformed JSON");
                    }
                }
                else {
                    Toast.makeText(PatientBasicInfo.this, R.string.please_fill_all_fields, Toast.LENGTH_LONG).show();
                }
                // The gray tint is cleared after every release, whether the fields were valid or
                // not.
                view.getBackground().clearColorFilter();
                view.invalidate();
                break;

            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture only clears the tint and sends nothing.
                view.getBackground().clearColorFilter();
                view.invalidate();
                break;
        }

        // Returning true consumes every event, so the button's own press handling never runs and
        // all feedback comes from the tint above.
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back exits the app instead of returning to an earlier screen.
        helperClass.exitApp(PatientBasicInfo.this);
    }
}
