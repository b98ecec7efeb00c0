/*
 * Acts as the main screen once the app is activated and the user registered. It builds a three-tab
 * layout kept in step with a view pager and opens the tab named by the launching intent. When
 * either check fails, it starts the Welcome activity instead and leaves the server and store
 * fields null, which onResume tests before refreshing. updateAppLastUsed contacts the server only
 * when the stored last-used time is over a day old, and the reply either stores the new time or
 * deactivates the app and returns to Welcome. Back first returns to the first tab and then exits.
 */
package com.velmebex.dentalassistant.controller;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.velmebex.dentalassistant.R;
import com.velmebex.dentalassistant.model.AppActivation;
import com.velmebex.dentalassistant.model.User;
import com.velmebex.dentalassistant.model.UserLocalStore;
import com.velmebex.dentalassistant.servercommunication.ServerConfig;
import com.velmebex.dentalassistant.servercommunication.ServerRequests;
import com.velmebex.dentalassistant.servercommunication.ServerResponse;
import com.velmebex.dentalassistant.supportclasses.Helper;

import java.util.HashMap;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    private ViewPager mViewPager;
    private PagerAdapter adapter;
    private ServerRequests serverRequests;
    private UserLocalStore userLocalStore;
    private User user;
    private ServerConfig serverConfig;
    /**
     * Taken when updateAppLastUsed starts and saved by the callback only after the server
     * confirms, so the stored time is when the check began.
     */
    private long currentTimestamp;
    /**
     * Assigned only in the reply callback when the server asks for deactivation.
     */
    private AppActivation appActivation;
    /**
     * Tab index to open; it stays 0 unless the intent carries a viewPage extra.
     */
    private int page = 0;
    private Helper helperClass = new Helper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        AppActivation appActivation = new AppActivation(getApplicationContext());

        // Check if the app is activated and the user is registered
        if(appActivation.appIsActivated() && appActivation.userIsRegistered()){
            // These fields are set only on this branch, so a null userLocalStore tells onResume
            // that the launch was not activated.
            serverRequests = new ServerRequests(this);
            userLocalStore = new UserLocalStore(this);
            serverConfig = new ServerConfig();

            user = userLocalStore.getUser();

            // Checked once on creation; onResume checks again on every return to this screen.
            updateAppLastUsed();

            // Get the view pager number
            Bundle bd = getIntent().getExtras();
            if(bd != null){
                // The extra holds the index as text; for example "2" selects the third tab, info.
                page = Integer.parseInt(bd.getString("viewPage"));
            }

            Log.i("alert", "Subscription Date: " + userLocalStore.getSubscriptionDate());

            TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
            TabLayout.Tab appointments = tabLayout.newTab();
            appointments.setIcon(R.drawable.appointments);

            TabLayout.Tab patients = tabLayout.newTab();
            patients.setIcon(R.drawable.patients_icon_2);

            TabLayout.Tab info = tabLayout.newTab();
            info.setIcon(R.drawable.information);

            // Added in the order appointments, patients, info, giving positions 0 to 2, which the
            // pager and the viewPage extra use.
            tabLayout.addTab(appointments);
            tabLayout.addTab(patients);
            tabLayout.addTab(info);

            // Create a new Adapter
            mViewPager = (ViewPager) findViewById(R.id.container);
            // The adapter receives the tab count, which is 3 here.
            adapter = new PagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
            mViewPager.setAdapter(adapter);
            // Keeps both in step: this listener moves the selected tab when the user swipes, and
            // the tab listener below moves the pager when a tab is tapped.
            mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

            tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                @TargetApi(23)
                public void onTabSelected(TabLayout.Tab tab) {
                    mViewPager.setCurrentItem(tab.getPosition());
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });

            // Set the current page
            mViewPager.setCurrentItem(page);
        }
        else {
            // Start the Welcome Activity
            startActivity(new Intent(getApplication(), Welcome.class));
        }
    }

    @Override
    protected void onResume() {
        // Nothing to update when the app is not activated yet
        if(userLocalStore != null){
            updateAppLastUsed();
        }

        super.onResume();
    }

    private void updateAppLastUsed(){
        currentTimestamp = System.currentTimeMillis();
        // One day in milliseconds: 24 × 60 × 60 × 1000 = 86400000.
        long dayInMillis = 86400000L;

        Log.i("alert", "App Last Used: " + userLocalStore.getAppLastUsed());
        Log.i("alert", "Current Time: " + currentTimestamp);

        // Strictly more than a day must have passed. With a stored value of 1000, a current time
        // of 86401001 triggers the request, while 86401000 does not.
        if(userLocalStore.getAppLastUsed() + dayInMillis < currentTimestamp){
            try{
                // Building Parameters
                JSONObject json_params = new JSONObject();

                // user was read from the store in onCreate on the activated branch, which is the
                // only branch that reaches here.
                json_params.put("customer_id", user.getUserId());

                Log.i("alert", json_params.toString());

                HashMap<String, String> userData = new HashMap<String, String>();
                userData.put("customer_to_update_app_last_used", json_params.toString());

                // The page name is a literal here rather than a ServerConfig constant, and the
                // JSON is the value of one form field.
                serverRequests.sendPostRequest(userData, "isavailable.php", new ServerResponse() {
                    @Override
                    public void GetServerRespond(String result) {
                        result = result.trim();

                        // "-1" is logged as no connection, "1" and "0" are handled, and any other
                        // reply is ignored.
                        if(!result.equals("-1")){
                            if(result.equals("1")){
                                Log.i("alert", "Update Last Used");
                                // The time advances only on "1", so any other reply leaves it old
                                // and the next resume asks again.
                                userLocalStore.updateAppLastUsed(currentTimestamp);
                            }
                            else if(result.equals("0")){
                                Log.i("alert", "Deactivate Application");

                                appActivation = new AppActivation(getApplicationContext());
                                // Deactivation goes through a fresh AppActivation; the Welcome
                                // screen then opens on top of this one.
                                appActivation.deactivateApp();

                                startActivity(new Intent(getApplicationContext(), com.velmebex.dentalassistant.controller.Welcome.class));
                            }
                        }
                        else {
                            Log.i("alert", "No Internet Connection");
                        }
                    }
                });

            }catch(Throwable tx){
                Log.i("alert", "Could not parse malformed JSON");
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back from any other tab returns to the appointments tab; only on tab 0 does it exit.
        if(mViewPager.getCurrentItem() != 0){
            mViewPager.setCurrentItem(0);
        }
        else{
            // Exiting goes through the helper with the application context.
            helperClass.exitApp(getApplicationContext());
        }
    }
}
