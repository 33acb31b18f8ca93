/*
 * Receives Firebase Cloud Messaging callbacks for the employee app. It saves each new registration
 * token into the firebase preferences file, and turns incoming messages into a local broadcast, a
 * system notification, or both. A notification payload only produces a local broadcast, and only
 * while the app is in the foreground. A data payload is parsed as JSON and its fields are read
 * from a nested data object. An Intent is then chosen from status, sender_type and visitor_id,
 * flagged to start a fresh task, and handed to a NotificationUtils instance that is rebuilt on
 * every display call and kept in the single field.
 */
package com.solnemex.employeeapp.services;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.solnemex.employeeapp.activity.BookingActivity;
import com.solnemex.employeeapp.activity.ConfigureFacilityActivity;
import com.solnemex.employeeapp.activity.EventActivity;
import com.solnemex.employeeapp.activity.LoginActivity;
import com.solnemex.employeeapp.activity.ViewNoticeActivity;
import com.solnemex.employeeapp.activity.ViewPoll;
import com.solnemex.employeeapp.activity.ViewVisitorActivity;
import com.solnemex.employeeapp.activity.admin.AdminConfigureFacilityActivity;
import com.solnemex.employeeapp.utils.Config;
import com.solnemex.employeeapp.utils.NotificationUtils;

import org.json.JSONObject;

public class MyFirebaseMessagingService  extends FirebaseMessagingService {

    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();
    /**
     * Holds the NotificationUtils from the most recent display call; each show method replaces it,
     * so no notification state carries over from one message to the next.
     */
    private NotificationUtils notificationUtils;

    @Override
    public void onNewToken(String token) {
        // Keeps the superclass behaviour before persisting the token; the full token is written to
        // the log at error level.
        super.onNewToken(token);
        Log.e("NEW_TOKEN", token);

        // Saving reg id to shared preferences
        storeRegIdInPref(token);

    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onMessageReceived(RemoteMessage message) {
        // A message can carry both a notification block and a data map; the two checks below are
        // independent, so both handlers may run for the same message.
        super.onMessageReceived(message);

        Log.e("onMessageReceived", "Employee" + message);

        // Check if message contains a notification payload.
        if (message.getNotification() != null) {
            Log.e(TAG, "Notification Body: " + message.getNotification().getBody());
            handleNotification(message.getNotification().getBody());
        }

        // Check if message contains a data payload.
        if (message.getData().size() > 0) {
            Log.e(TAG, "Data Payload: " + message.getData().toString());

            try {
                // The data map is turned into a string and parsed as JSON; handleDataMessage then
                // looks for a nested data object, and any failure here or inside it is only
                // logged, so no notification is shown.
                JSONObject json = new JSONObject(message.getData().toString());
                handleDataMessage(json);
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e.getMessage());
            }
        }


    }

    /**
     * Writes the token under key regId in the firebase preferences file, the same names as
     * Config.regId and Config.SHARED_PREF; apply updates the in-memory copy at once and writes to
     * disk asynchronously.
     */
    private void storeRegIdInPref(String token) {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("firebase", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("regId", token);
        editor.apply();
    }


    /**
     * Broadcasts the received FCM message body when the app is in the foreground.
     *
     * @param messageBody FCM message body received.
     */
    private void handleNotification(String messageBody) {
        // When the app is in the background this method does nothing at all.
        if (!NotificationUtils.isAppIsInBackground(getApplicationContext())) {
            // app is in foreground, broadcast the push message
            Intent pushNotification = new Intent(Config.PUSH_NOTIFICATION);
            pushNotification.putExtra("message", messageBody);
            // Local broadcasts stay inside this process; any receiver registered for
            // Config.PUSH_NOTIFICATION gets the body in the message extra.
            LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);

            new NotificationUtils(getApplicationContext());
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void handleDataMessage(JSONObject json) {
        Log.e(TAG, "push json: " + json.toString());

        try {
            // Each getString, getBoolean and getJSONObject call below throws JSONException when
            // its key is absent or of the wrong type. A message missing any of these fields,
            // including is_background and payload, which are only checked for presence this way,
            // ends in the catch at the bottom and shows nothing.
            JSONObject data = json.getJSONObject("data");

            String title = data.getString("title");
            String sender_id = data.getString("sender_id");
            String sender_type = data.getString("sender_type");
            String visitor_id = data.getString("visitor_id");
            String message = data.getString("message");
            String status = data.getString("status");
            data.getBoolean("is_background");
            String imageUrl = data.getString("image_url");
            String timestamp = data.getString("timestamp");
            String uniqueId= data.getString("uniqueId");
            data.getJSONObject("payload");

            // In the foreground the message text is also broadcast locally; the notification below
            // is posted in both the foreground and background cases.
            if (!NotificationUtils.isAppIsInBackground(getApplicationContext())) {
                Log.e("Background","true");
                Intent pushNotification = new Intent(Config.PUSH_NOTIFICATION);
                pushNotification.putExtra("message", message);
                LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);
            }

            // Default tap target, LoginActivity carrying message, visitor_id and unique_id; it is
            // used whenever no more specific screen is chosen below.
            Intent resultIntent = new Intent(getApplicationContext(), LoginActivity.class);
            resultIntent.putExtra("message", message);
            resultIntent.putExtra("visitor_id",visitor_id);
            resultIntent.putExtra("unique_id",uniqueId);

            // The employee id comes from the employee preferences file, the names held by
            // Config.SHARED_PREF_NAME and Config.EMP_ID; the empty default is returned when no id
            // was ever stored.
            SharedPreferences prefs = getSharedPreferences("employee", Context.MODE_PRIVATE);
            String emp_id = prefs.getString("empid", "");

            // Status Other routes by visitor_id; any other status goes to the plain or big-image
            // notification in the else branch.
            if (status.equalsIgnoreCase("Other")) {
                Intent intent=resultIntent;
                {
                    Log.i("visitor_id",visitor_id);
                    Log.i("sender_type",sender_type);
                    Log.i("emp_id","=="+emp_id);

                    // No notification is shown for status Other unless an employee id is stored
                    // and is not the literal text null; for example, an empid of "" or "null"
                    // skips the display entirely.
                    if (!(emp_id == null || emp_id.isEmpty()) && !emp_id.equals("null")) {
                        // For sender types other than Employee, intent stays the LoginActivity
                        // default. The visitor_id values tested below all differ even ignoring
                        // case, so at most one branch replaces intent; an unmatched value such as
                        // Meeting keeps LoginActivity.
                        if (sender_type.equalsIgnoreCase("Employee")) {

                            if(visitor_id.equalsIgnoreCase("Notice")){
                                intent =new Intent(getApplicationContext(), ViewNoticeActivity.class);
                                resultIntent.putExtra("message", message);
                            }
                            if(visitor_id.equalsIgnoreCase("Poll")){
                                intent =new Intent(getApplicationContext(), ViewPoll.class);
                                resultIntent.putExtra("message", message);
                            }

                            if(visitor_id.equalsIgnoreCase("Expected_Visitor")){
                                intent = new Intent(getApplicationContext(), ViewVisitorActivity.class);
                                intent.putExtra("visitor_id",visitor_id);
                                intent.putExtra("unique_id",uniqueId);
                                resultIntent.putExtra("message", message);
                            }
                            if(visitor_id.equalsIgnoreCase("Booking")){
                                Log.e(TAG, "enter in booking: " );
                                // Booking and booking_auto both open
                                // AdminConfigureFacilityActivity; only booking_auto also adds
                                // viewpager_position 1.
                                intent = new Intent(getApplicationContext(), AdminConfigureFacilityActivity.class);
                                resultIntent.putExtra("message", message);
                            }

                            if(visitor_id.equalsIgnoreCase("booking_auto")){
                                Log.e(TAG, "enter in booking_auto: " );
                                intent = new Intent(getApplicationContext(), AdminConfigureFacilityActivity.class);
                                intent.putExtra("viewpager_position",1);
                                resultIntent.putExtra("message", message);
                            }
                            if(visitor_id.equalsIgnoreCase("booking_permission")){
                                Log.e(TAG, "enter in booking_permission: " );
                                intent = new Intent(getApplicationContext(), ConfigureFacilityActivity.class);
                                intent.putExtra("viewpager_position",0);
                                resultIntent.putExtra("message", message);
                            }

                            // Facility and Facility_accepted open BookingActivity with
                            // viewpager_position 1, and Facility_rejected opens it with 2; Invited
                            // and booking_permission open ConfigureFacilityActivity with 1 and 0.
                            if(visitor_id.equalsIgnoreCase("Facility")){
                                Log.e(TAG, "enter in facility: " );
                                intent = new Intent(getApplicationContext(), BookingActivity.class);
                                intent.putExtra("viewpager_position",1);
                                resultIntent.putExtra("message", message);
                            }
                            if(visitor_id.equalsIgnoreCase("Facility_rejected")){
                                Log.e(TAG, "enter in facility rejeted: " );
                                intent = new Intent(getApplicationContext(), BookingActivity.class);
                                intent.putExtra("visitor_id",visitor_id);
                                intent.putExtra("viewpager_position",2);
                                resultIntent.putExtra("message", message);
                            }
                            if(visitor_id.equalsIgnoreCase("Invited")){
                                Log.e(TAG, "enter in facility Invited: " );
                                intent = new Intent(getApplicationContext(), ConfigureFacilityActivity.class);
                                intent.putExtra("visitor_id",visitor_id);
                                intent.putExtra("viewpager_position",1);
                                resultIntent.putExtra("message", message);
                            }

                            if(visitor_id.equalsIgnoreCase("Facility_accepted")){
                                Log.e(TAG, "enter in facility accepted: " );
                                intent = new Intent(getApplicationContext(), BookingActivity.class);
                                intent.putExtra("visitor_id",visitor_id);
                                intent.putExtra("viewpager_position",1);
                                resultIntent.putExtra("message", message);
                            }

                                if(visitor_id.equalsIgnoreCase("Event")){
                                    Log.e(TAG, "enter in event: " );
                                    intent = new Intent(getApplicationContext(), EventActivity.class);
                                    resultIntent.putExtra("message", message);
                                }


                        }

                        // Reached for every sender type once the employee id check passes, using
                        // whichever intent was chosen above.
                        showNotificationMessageOther(getApplicationContext(), title, message, sender_id, sender_type, timestamp, intent, status,uniqueId);

                    }
                }
            }
                else {

                    // TextUtils.isEmpty treats both null and a zero-length string as no image.
                    // Otherwise the tap target becomes ViewVisitorActivity instead of
                    // LoginActivity, and the image URL is passed on for a large-picture
                    // notification.
                    if (TextUtils.isEmpty(imageUrl)) {
                        Log.i("Text", "Notification");

                        showNotificationMessage(getApplicationContext(), title, message, sender_id, sender_type, visitor_id, timestamp, resultIntent, status,uniqueId);
                    } else {
                        // push notification contains image
                        // display it with notification

                        Log.i("Image", "Notification");
                        Intent i = new Intent(getApplicationContext(), ViewVisitorActivity.class);
                        i.putExtra("visitor_id",visitor_id);
                        i.putExtra("unique_id",uniqueId);

                        showNotificationMessageWithBigImage(getApplicationContext(), title, message, sender_id, sender_type, visitor_id, timestamp, i, imageUrl, status,uniqueId);
                    }

            }
        } catch (Exception e) {
            // Any JSON or runtime error in parsing or routing ends here, so the message is logged
            // and no notification is posted.
            Log.e(TAG, "Exception: " + e.getMessage());
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void showNotificationMessage(Context context, String title, String message, String sender_id, String sender_type, String visitor_id, String timestamp, Intent intent, String status,String uniqueId) {
        notificationUtils = new NotificationUtils(context);
        // NEW_TASK is required to start an activity from a service context, and CLEAR_TASK clears
        // the existing task so the tapped screen starts as the only activity in it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationUtils.showNotificationMessage(title, message, sender_id, sender_type, visitor_id, timestamp, intent, status,uniqueId);
    }


    /**
     * Same steps as showNotificationMessage but without visitor_id, calling the NotificationUtils
     * variant used only for status Other.
     */
    private void showNotificationMessageOther(Context context, String title, String message, String sender_id, String sender_type, String timestamp, Intent intent, String status,String uniqueId) {
        Log.e(TAG,"enter in show noti ");
        notificationUtils = new NotificationUtils(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationUtils.showNotificationMessageOther(title, message, sender_id, sender_type, timestamp, intent, status,uniqueId);
    }


    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void showNotificationMessageWithBigImage(Context context, String title, String message, String sender_id, String sender_type, String visitor_id, String timestamp, Intent intent, String imageUrl, String status,String uniqueId) {
        notificationUtils = new NotificationUtils(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The NotificationUtils overload that also takes imageUrl; the extra argument is what
        // separates it from the plain text call.
        notificationUtils.showNotificationMessage(title, message, sender_id, sender_type, visitor_id, timestamp, intent, imageUrl, status,uniqueId);

        Log.i("Notification", "ImageText");
    }
}
