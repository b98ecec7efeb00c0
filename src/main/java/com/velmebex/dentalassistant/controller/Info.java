package com.velmebex.dentalassistant.controller;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velmebex.dentalassistant.R;
import com.velmebex.dentalassistant.model.User;
import com.velmebex.dentalassistant.model.UserLocalStore;
import com.velmebex.dentalassistant.servercommunication.ServerConfig;
import com.velmebex.dentalassistant.servercommunication.ServerRequests;
import com.velmebex.dentalassistant.servercommunication.ServerResponse;
import com.velmebex.dentalassistant.supportclasses.Helper;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Info tab: contact buttons, website link and a form to e-mail support.
 * Use the {@link Info#newInstance} factory method to
 * create an instance of this fragment.
 */
public class Info extends Fragment implements View.OnClickListener {
    /**
     * Root view inflated in onCreateView; the onClick parameter of the same name shadows it, so
     * the switch there reads the tapped button, not this field.
     */
    private View view;
    private Button btn_call_1, btn_call_2, btn_send_email, btn_visit_website;
    private EditText et_subject, et_msg;
    private Helper helperClass;

    private ServerRequests serverRequests;
    private ServerConfig serverConfig;
    private UserLocalStore userLocalStore;
    /**
     * Read once in onCreateView from UserLocalStore; sendEmail reads its id, name, e-mail, phone
     * and address, so it must be non-null by the time the send button is pressed.
     */
    private User user;
    private TextView tv_copyright, tv_mail_msg;
    private LinearLayout ll_email_container;
    /**
     * Package-private and reassigned on each send; the response callback reads this field rather
     * than a captured local.
     */
    ProgressDialog progressDialog;

    /**
     * Keys under which newInstance stores its two strings and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    public Info() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment Info.
     */
    public static Info newInstance(String param1, String param2) {
        // The strings travel in the arguments bundle, so onCreate can read them even when the
        // system recreates the fragment through the empty constructor.
        Info fragment = new Info();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No arguments exist when the fragment was built with the plain constructor instead of
        // newInstance, and both params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_info, container, false);
        // Helper, config, local store and request objects are rebuilt every time the view is
        // created; getActivity() is non-null here because the fragment is attached.
        helperClass = new Helper();

        serverConfig = new ServerConfig();
        userLocalStore = new UserLocalStore(getActivity());
        serverRequests = new ServerRequests(getActivity());
        user = userLocalStore.getUser();

        btn_call_1 = (Button)view.findViewById(R.id.btn_call_1);
        btn_call_2 = (Button)view.findViewById(R.id.btn_call_2);

        et_subject = (EditText)view.findViewById(R.id.et_subject);
        et_msg = (EditText)view.findViewById(R.id.et_msg);
        tv_mail_msg = (TextView) view.findViewById(R.id.tv_mail_msg);
        ll_email_container = (LinearLayout)view.findViewById(R.id.ll_email_container);
        btn_send_email = (Button)view.findViewById(R.id.btn_send_email);
        btn_visit_website = (Button)view.findViewById(R.id.btn_visit_website);
        tv_copyright = (TextView) view.findViewById(R.id.tv_copyright);

        // The literal ends in a space and another " " is added, so two spaces come before the year
        // string returned by the helper.
        tv_copyright.setText("Brightline Software © " + " " + helperClass.getCurrentYearString());

        // All four buttons share this fragment as their listener, so onClick must handle each of
        // their ids.
        btn_call_1.setOnClickListener(this);
        btn_call_2.setOnClickListener(this);
        btn_send_email.setOnClickListener(this);
        btn_visit_website.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View view) {
        // Dispatch is by the tapped view's id; an id with no case does nothing.
        switch (view.getId()){
            case R.id.btn_call_1:
                // Both call buttons pass the helper a number taken from string resources, together
                // with the context it needs.
                helperClass.callNumber(getContext(), getString(R.string.ibraheem_contact_number));
                break;

            case R.id.btn_call_2:
                helperClass.callNumber(getContext(), getString(R.string.monis_contact_number));
                break;

            case R.id.btn_send_email:
                String email_subject = et_subject.getText().toString();
                String email_message = et_msg.getText().toString();

                // Only emptiness is tested and nothing is trimmed, so a subject made of one space
                // passes.
                if(!email_subject.equals("") && !email_message.equals("")){
                    sendEmail(email_subject, email_message);
                } else{
                    Toast.makeText(getActivity(), R.string.please_fill_all_fields, Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.btn_visit_website:
                helperClass.goToWebsite(getContext());
                break;
        }
    }

    /**
     * Sends the form as one JSON object, posted to emailus.php under the single form key
     * email_to_receive. The progress dialog is dismissed in the response callback.
     */
    private void sendEmail(String email_subject, String email_message){
        // Appends the customer block with HTML breaks. For example, "Hi" becomes "Hi", then five
        // <br> tags, a header, a dashed line, and one line each for id, name, phone and workplace
        // address. The user's e-mail travels separately as email_from.
        email_message += "<br><br><br><br><br>Customer Information:<br>" +
                "--------------------------<br><br>" +
                "Customer ID:           " + user.getUserId() +"<br>" +
                "Name:                  " + user.getUsername() +"<br>" +
                "Phone Number:          " + user.getUserPhoneNumber() +"<br>" +
                "Workplace Address :    " + user.getUserWorkplaceAddress();

        // Any throwable from building the JSON, showing the dialog or starting the request ends up
        // in the catch below, which only logs, so the user sees no toast then.
        try{
            // Building Parameters
            JSONObject json_params = new JSONObject();

            json_params.put("customer_name", user.getUsername());
            json_params.put("email_from", user.getUserEmail());
            json_params.put("email_to", "support@brightline.example");
            json_params.put("email_subject", email_subject);
            json_params.put("email_content", email_message);

            Log.i("alert", json_params.toString());

            // The whole JSON text becomes the value of a single form field rather than separate
            // fields.
            HashMap<String, String> userData = new HashMap<String, String>();
            userData.put("email_to_receive", json_params.toString());

            // A new dialog is made on every send. The callback dismisses whichever dialog the
            // field points to when the reply arrives, unless the tab has left its activity.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.sending));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();

            // Reply handling lives in the ServerResponse callback; the page name comes from
            // ServerConfig.
            serverRequests.sendPostRequest(userData, serverConfig.PHP_SUPPORT_EMAIL_PAGE, new ServerResponse() {
                @Override
                public void GetServerRespond(String result) {
                    // Trimmed first so a reply such as "-1" followed by a newline still matches
                    // the failure code.
                    result = result.trim();
                    // Leaving early matters because the lines below need getActivity() for the
                    // colour lookup and the toasts.
                    if (getActivity() == null)
                        return;
                    progressDialog.dismiss();
                    // Only "-1" counts as failure; any other reply, even an empty one, clears both
                    // fields and hides the form container behind the success text.
                    if(!result.equals("-1")){
                        et_subject.setText("");
                        et_msg.setText("");

                        tv_mail_msg.setText(R.string.email_success_msg_support);
                        tv_mail_msg.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));
                        ll_email_container.setVisibility(View.GONE);

                        Toast.makeText(getActivity(), R.string.msg_sent, Toast.LENGTH_LONG).show();
                    }
                    else {
                        Toast.makeText(getActivity(), R.string.check_your_internet_connection, Toast.LENGTH_LONG).show();
                    }
                }
            });

        }catch(Throwable tx){
            Log.i("alert", "Could not parse malformed JSON");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The listener is cleared on detach; nothing in this class assigns it.
        mListener = null;
    }

    /**
     * Callback contract for a host activity, taking a Uri; this fragment never calls it.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
