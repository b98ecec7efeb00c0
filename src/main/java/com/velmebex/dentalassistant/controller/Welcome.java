/*
 * Gates the app behind a master key. An activated app goes straight to the main screen, or to the
 * basic info form when no user is registered yet. Otherwise the key field is shown, the expected
 * key is regenerated every second, and the typed text is compared with the latest key when login
 * is pressed or Done is hit on the keyboard. A match activates the app and then routes the same
 * way as the start-up check.
 */
package com.velmebex.dentalassistant.controller;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velmebex.dentalassistant.R;
import com.velmebex.dentalassistant.model.AppActivation;
import com.velmebex.dentalassistant.supportclasses.Helper;

public class Welcome extends AppCompatActivity implements View.OnClickListener, TextView.OnEditorActionListener {
    private EditText et_master_key;
    private Button   btn_login;
    private TextView tv_contact_us, tv_copyright;
    private String masterKey = "";
    /**
     * The handler and task repost the key refresh on the thread that created the handler, every
     * 1000 ms; both are created only on the key screen.
     */
    Handler m_handler;
    Runnable m_handlerTask;
    private AppActivation appActivation;
    Helper helperClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        helperClass = new Helper();

        appActivation = new AppActivation(getApplicationContext());
        if (appActivation.appIsActivated()&& appActivation.userIsRegistered()){
            startActivity(new Intent(getApplication(), MainActivity.class));
        }
        else if (appActivation.appIsActivated()&& !appActivation.userIsRegistered()){
            startActivity(new Intent(getApplication(), PatientBasicInfo.class));
        }
        else
        {
            // Views are looked up only in this branch, so the click and editor listeners are
            // attached only when the key screen is used.
            et_master_key   = (EditText) findViewById(R.id.et_master_key);
            btn_login       = (Button) findViewById(R.id.btn_login);
            tv_contact_us   = (TextView) findViewById(R.id.tv_contact_us);
            tv_copyright    = (TextView) findViewById(R.id.tv_copyright);

            masterKey = appActivation.generateMasterKey();
            tv_copyright.setText("Sample Studio \u00A9  " + helperClass.getCurrentYearString());

            btn_login.setOnClickListener(this);
            tv_contact_us.setOnClickListener(this);
            et_master_key.setOnEditorActionListener(this);

            // regenerate the master key every second
            m_handler = new Handler();
            // Runs once right away so that masterKey is set before any click, then reposts itself
            // after each second.
            m_handlerTask = new Runnable() {
                @Override
                public void run() {
                    masterKey = appActivation.generateMasterKey();
                    m_handler.postDelayed(m_handlerTask, 1000);
                }
            };
            m_handlerTask.run();
        }
    }

    @Override
    public void onClick(View view){
        switch (view.getId()){
            case R.id.tv_contact_us:
                Intent keyMakersActivity = new Intent(this, KeyMakers.class);
                startActivity(keyMakersActivity);
                break;
            case R.id.btn_login:
                // Compared with the key from the latest tick, so the expected value follows
                // whatever generateMasterKey last returned.
                if(et_master_key.getText().toString().equals(masterKey)) {
                    // Activation is recorded first, and routing then depends only on whether a
                    // user is registered.
                    appActivation.activateApp();
                    if(appActivation.userIsRegistered()){
                        Intent mainActivity = new Intent(getApplication(), MainActivity.class);
                        startActivity(mainActivity);
                    }
                    else {//the app has been activated but the user has not been registered
                        Intent patientsBasicInfoActivity = new Intent(getApplication(), PatientBasicInfo.class);
                        startActivity(patientsBasicInfoActivity);
                    }
                }
                else
                    Toast.makeText(getApplicationContext(),R.string.wrong_key,Toast.LENGTH_LONG).show();
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // Only the Done action is handled; returning false for other actions lets the field keep
        // its default behaviour.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            btn_login.performClick();//the target button will respond like we have actually touched it.
            handled = true;
        }
        return handled;
    }
}
