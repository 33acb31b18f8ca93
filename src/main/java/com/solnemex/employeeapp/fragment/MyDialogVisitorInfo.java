/*
 * A dialog that cannot be cancelled. It shows one visitor's details and lets the employee accept
 * or reject the visit by posting to Config.URL_updateVisitorInfo through Volley. The details live
 * in static fields, so newInstance must run before the dialog is shown, because onViewCreated
 * reads them. Hold only reveals the minute spinner and sends nothing. Any reply that parses as
 * JSON with a boolean "error" closes the dialog. Network errors and unparsable replies hide the
 * progress indicator and leave the dialog open.
 */
package com.solnemex.employeeapp.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.solnemex.employeeapp.R;
import com.solnemex.employeeapp.utils.CShowProgress;
import com.solnemex.employeeapp.utils.Config;
import com.solnemex.employeeapp.utils.VolleySingleton;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyDialogVisitorInfo extends DialogFragment {
    /**
     * The fields are class-wide, so every instance shows whatever the most recent newInstance call
     * stored.
     */
    public static String VisitorPhoto1, VisitorName1, VisitorMobile1, VisitorAddress1, InTime1, OutTime1, VStatus1, createdBy1, insert_date1, VisitorID, inTime, outTime;
    Spinner spinnerTime;
    CShowProgress cShowProgress;
    public MyDialogVisitorInfo() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.notification_owner_dialog, container, true);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside touches do nothing. The dialog closes only through dismiss in
        // sendUpdate's response handler.
        setCancelable(false);
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        SharedPreferences preferences = getActivity().getSharedPreferences("employee", Context.MODE_PRIVATE);
        // The stored email is sent as CreatedBy. If none is stored, the literal "email" is sent.
        String email = preferences.getString("email", "email");

        Button btnAccept = view.findViewById(R.id.btnAccept);
        Button btnReject = view.findViewById(R.id.btnReject);
        Button btnHold = view.findViewById(R.id.btnHold);

        spinnerTime = view.findViewById(R.id.spinnerTime);

        TextView tv_name = view.findViewById(R.id.name);
        TextView tv_accept_by = view.findViewById(R.id.text_accepted_by);
        TextView tv_phone = view.findViewById(R.id.tv_phone_number);
        TextView tv_address = view.findViewById(R.id.tv_address);

        TextView tv_in = view.findViewById(R.id.tv_note);
        TextView tv_out = view.findViewById(R.id.tv_out);
        TextView tv_date = view.findViewById(R.id.tv_atGate);
        LinearLayout layoutTime = view.findViewById(R.id.layoutTime);
        tv_accept_by.setVisibility(View.GONE);

        final CircleImageView imv_photo = view.findViewById(R.id.imv_photo);

        //add items into spinner dynamically
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.minute));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerTime.setAdapter(adapter);

        // One shared progress helper is used. sendUpdate shows it, and every response path hides
        // it.
        cShowProgress = CShowProgress.Companion.getInstance();

        tv_name.setText(VisitorName1);
        tv_phone.setText(VisitorMobile1);
        tv_address.setText(VisitorAddress1);
        tv_date.setText(insert_date1);
        // inTime must contain a space. Only the part after the first space is shown, e.g.
        // "<date> 09:30" shows "09:30". An out time without one (not yet out) shows nothing.
        tv_in.setText(inTime.split(" ")[1].trim());
        tv_out.setText(outTime.split(" ").length > 1 ? outTime.split(" ")[1].trim() : "");

        Glide.with(getActivity())
                .load(VisitorPhoto1).into(imv_photo);

        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accept sends status "Y" and Reject sends "N". Both pass the same visitor id and
                // in-time.
                sendUpdate(VisitorID, email, "Y", createdBy1, inTime);
            }
        });

        btnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendUpdate(VisitorID, email, "N", createdBy1, inTime);
            }
        });

        btnHold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Holding only shows the time picker row. No request is sent and the dialog stays
                // open.
                layoutTime.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Reads the client id, shows progress, and queues a form-encoded POST. The result arrives
     * asynchronously in the response or error lambda.
     */
    public void sendUpdate(final String visitor_id, String email, final String visitor_status, String createdBy, final String inTime) {

        String url = Config.URL_updateVisitorInfo;
        // The server finds the visitor by id within the client, as the History tab's update does.
        final String clientId = getActivity().getSharedPreferences("employee", Context.MODE_PRIVATE).getString("clientid", "clientid");
        cShowProgress.showProgress(getActivity(), "Loading...");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                response -> {

                    Log.d("ResponseUpdate", response);
                    try {
                        JSONObject object = new JSONObject(response);
                        // If the reply has no boolean "error" key, getBoolean throws. The catch
                        // branch then hides progress but does not dismiss, so the dialog stays
                        // open. The flag's value does not affect closing.
                        boolean error = object.getBoolean("error");
                        cShowProgress.hideProgress();
                        // The server has answered, so the dialog, which cannot be cancelled, closes.
                        dismiss();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        cShowProgress.hideProgress();
                    }

                },
                error -> {
                    // A network or HTTP failure hides the progress and leaves the dialog open, so
                    // the user can press Accept or Reject again.
                    cShowProgress.hideProgress();
                }) {


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // Matches the body Volley builds from getParams, which is form-encoded key/value
                // pairs.
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("authorization", "YOUR_API_KEY");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Math.random is in [0, 1), so the value ranges from 0 to 9999. For example, 0.5 ×
                // 9999 = 4999.5 rounds to 5000. It is random, so two requests can share a value.
                int notification_id = (int) Math.round(Math.random() * 9999);

                params.put("visitor_id", visitor_id);
                params.put("InTime", inTime);
                params.put("visitor_status", visitor_status);
                params.put("CreatedBy", email);
                params.put("acceptedByStatus", "Employee");
                params.put("notification_id", String.valueOf(notification_id));
                // The clientId captured when sendUpdate started is sent, even if preferences
                // change before Volley builds the body.
                params.put("client_id", clientId);

                Log.d("params", "" + params);

                return params;
            }
        };

        //adding our stringrequest to queue
        VolleySingleton.instance.addToRequestQueue(stringRequest);
    }

    /**
     * Stores every argument in the static fields and returns an instance with no arguments bundle.
     * inT and outT are the values split for display, and inT is also sent to the server as InTime.
     */
    public static MyDialogVisitorInfo newInstance(String VisitorPhoto, String VisitorName, String VisitorMobile, String VisitorAddress, String InTime, String OutTime, String VStatus, String createdBy, String insert_date, String VisitorID, String inT, String outT) {
        MyDialogVisitorInfo f = new MyDialogVisitorInfo();
        VisitorPhoto1 = VisitorPhoto;
        VisitorName1 = VisitorName;
        VisitorMobile1 = VisitorMobile;
        VisitorAddress1 = VisitorAddress;
        InTime1 = InTime;
        OutTime1 = OutTime;
        VStatus1 = VStatus;
        createdBy1 = createdBy;
        insert_date1 = insert_date;
        MyDialogVisitorInfo.VisitorID = VisitorID;
        inTime = inT;
        outTime = outT;
        return f;
    }
}
