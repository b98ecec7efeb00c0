/*
 * Runs a standalone screen with an Up button, two call buttons, a website button and a sales
 * enquiry form that asks for the visitor's own e-mail address. It reads no stored user. The typed
 * address fills both the name and sender fields of the JSON, which is posted under one form key to
 * the same page the information tab uses. onCreate binds the views, onClick checks all three
 * fields, and the response callback either swaps the form for a success message or shows a
 * connection toast.
 */
package com.velmebex.dentalassistant.controller;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velmebex.dentalassistant.R;
import com.velmebex.dentalassistant.servercommunication.ServerConfig;
import com.velmebex.dentalassistant.servercommunication.ServerRequests;
import com.velmebex.dentalassistant.servercommunication.ServerResponse;
import com.velmebex.dentalassistant.supportclasses.Helper;

import java.util.HashMap;

import org.json.JSONObject;

public class KeyMakers extends AppCompatActivity implements View.OnClickListener {
    private Button btn_call_1, btn_call_2, btn_send_email, btn_visit_website;
    private EditText et_customer_email, et_subject, et_msg;
    private Helper helperClass;

    private ServerRequests serverRequests;
    private ServerConfig serverConfig;
    private TextView tv_copyright, tv_mail_msg;
    private LinearLayout ll_email_container;
    /**
     * Reassigned on each send; the callback hides whichever dialog this field holds when the reply
     * arrives.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_key_makers);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar has to be installed as the support action bar before getSupportActionBar()
        // can return it below.
        setSupportActionBar(toolbar);

        // Get a support ActionBar corresponding to this toolbar and enable the Up button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        helperClass = new Helper();
        serverConfig = new ServerConfig();
        // Requests are built with this activity as their context.
        serverRequests = new ServerRequests(this);

        btn_call_1 = (Button)findViewById(R.id.btn_call_1);
        btn_call_2 = (Button)findViewById(R.id.btn_call_2);

        et_customer_email = (EditText)findViewById(R.id.et_customer_email);
        et_subject = (EditText)findViewById(R.id.et_subject);
        et_msg = (EditText)findViewById(R.id.et_msg);
        tv_mail_msg = (TextView) findViewById(R.id.tv_mail_msg);
        ll_email_container = (LinearLayout)findViewById(R.id.ll_email_container);
        btn_send_email = (Button)findViewById(R.id.btn_send_email);
        btn_visit_website = (Button)findViewById(R.id.btn_visit_website);
        tv_copyright = (TextView) findViewById(R.id.tv_copyright);

        tv_copyright.setText("Brightline Software © " + " " + helperClass.getCurrentYearString());

        // This one activity listens for all four buttons and tells them apart by id in onClick.
        btn_call_1.setOnClickListener(KeyMakers.this);
        btn_call_2.setOnClickListener(KeyMakers.this);
        btn_send_email.setOnClickListener(KeyMakers.this);
        btn_visit_website.setOnClickListener(KeyMakers.this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_call_1:
                helperClass.callNumber(KeyMakers.this, getString(R.string.ibraheem_contact_number));
                break;

            case R.id.btn_call_2:
                helperClass.callNumber(KeyMakers.this, getString(R.string.monis_contact_number));
                break;

            case R.id.btn_send_email:
                String customer_email = et_customer_email.getText().toString();
                String email_subject = et_subject.getText().toString();
                String email_message = et_msg.getText().toString();

                // All three inputs must be non-empty; the e-mail text is not format-checked and
                // nothing is trimmed, so whitespace-only input passes.
                if(!customer_email.equals("") && !email_subject.equals("") && !email_message.equals("")){
                    sendEmail(customer_email, email_subject, email_message);
                } else{
                    Toast.makeText(KeyMakers.this, R.string.please_fill_all_fields, Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.btn_visit_website:
                helperClass.goToWebsite(KeyMakers.this);
                break;
        }
    }

    private void sendEmail(String customer_email, String email_subject, String email_message){
        try{
            // Building Parameters
            JSONObject json_params = new JSONObject();

            // The typed address serves as both customer_name and email_from, since this screen has
            // no name field.
            json_params.put("customer_name", customer_email);
            json_params.put("email_from", customer_email);
            // Addressed to the sales mailbox, while the information tab addresses support, though
            // both post to PHP_SUPPORT_EMAIL_PAGE.
            json_params.put("email_to", "sales@brightline.example");
            json_params.put("email_subject", email_subject);
            json_params.put("email_content", email_message);

            Log.i("alert", "Email Data: " + json_params.toString());

            HashMap<String, String> userData = new HashMap<String, String>();
            // As in the information tab, the JSON text is the value of the single email_to_receive
            // field.
            userData.put("email_to_receive", json_params.toString());

            progressDialog = new ProgressDialog(KeyMakers.this);
            progressDialog.setMessage(getString(R.string.sending));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();

            serverRequests.sendPostRequest(userData, serverConfig.PHP_SUPPORT_EMAIL_PAGE, new ServerResponse() {
                @Override
                public void GetServerRespond(String result) {
                    // Whitespace is trimmed so the "-1" comparison below is exact.
                    result = result.trim();
                    progressDialog.hide();

                    // Any reply but "-1" is success. Subject and message are cleared while the
                    // customer e-mail field keeps its text, and the whole form container is
                    // hidden.
                    if(!result.equals("-1")){
                        et_subject.setText("");
                        et_msg.setText("");

                        tv_mail_msg.setText(R.string.email_success_msg_sales);
                        tv_mail_msg.setTextColor(ContextCompat.getColor(getApplication(), R.color.colorAccent));
                        ll_email_container.setVisibility(View.GONE);

                        Toast.makeText(getApplicationContext(), R.string.msg_sent, Toast.LENGTH_LONG).show();
                    }
                    else {
                        // "-1" is the only reply that reports failure, and the form stays visible
                        // for another try.
                        Toast.makeText(getApplicationContext(), R.string.check_your_internet_connection, Toast.LENGTH_LONG).show();
                    }
                }
            });

        }catch(Throwable tx){
            // Covers JSON building, the dialog and starting the request; both the fixed text and
            // the throwable's message are logged.
            Log.i("alert", "Could not parse malformed JSON");
            Log.i("alert", tx.getMessage());
        }
    }
}
