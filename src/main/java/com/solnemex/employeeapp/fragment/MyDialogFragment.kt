/*
 * Shows a titleless, non-cancelable dialog that offers to share a visitor invitation, made of the
 * meeting date and an OTP, by a messaging app, email or SMS. newInstance packs the OTP, phone
 * number, date and caller into arguments. onCreate reads them into fields, and onCreateView, which
 * runs after it, builds sendText from those fields and wires the four icons. The three share
 * methods all send sendText. The cancel icon dismisses the dialog and returns to
 * ViewVisitorActivity.
 */
package com.solnemex.employeeapp.fragment

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Telephony
import android.support.v4.app.DialogFragment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.Toast

import com.solnemex.employeeapp.R
import com.solnemex.employeeapp.activity.ViewVisitorActivity

class MyDialogFragment : DialogFragment() {

    /**
     * Filled only from arguments in onCreate. An absent value stays null and is concatenated into
     * the message as the text "null".
     */
    private var OTP: String? = null
    private var number: String? = null
    private var exDate: String? = null

    /**
     * Built in onCreateView, so it is empty until the view exists, and each share action depends
     * on it.
     */
    var sendText: String = ""
    var fromCall: String = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_fragment, container, false)

        // Turning off cancelation means back presses and outside taps do not close the dialog;
        // only the cancel icon does.
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        isCancelable = false

        // With exDate "X" and OTP "1234", the last line reads "Your OTP is : 1234", and the date
        // follows "office on " on the first line.
        sendText = "I would like to invite you at my office on " + exDate + "\n" +
                "Please use below OTP at the receptionist for visitor confirmation.\n" +
                "Your OTP is : " + OTP

        Log.e("sendText", sendText)

        val imgWhatsapp = view.findViewById<ImageView>(R.id.img_whatapp)
        val imgEmail = view.findViewById<ImageView>(R.id.img_email)
        val imgSms = view.findViewById<ImageView>(R.id.img_sms)
        val imgCancel = view.findViewById<ImageView>(R.id.img_cancel)

        imgWhatsapp.setOnClickListener {
            sendWAMsg()
        }

        imgEmail.setOnClickListener {
            sendEmail()
        }

        imgSms.setOnClickListener {
            // toString turns a null number into the literal "null", giving the URI sms:null.
            sendSms(activity, number.toString())
        }

        // dismiss runs first, then CLEAR_TOP finishes any activities above an existing
        // ViewVisitorActivity in the task and brings that instance forward.
        imgCancel.setOnClickListener { view ->
            dismiss()
            val intent = Intent(activity, ViewVisitorActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
        }

        return view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (arguments != null) {
            OTP = arguments!!.getString("otp")
            exDate = arguments!!.getString("exDate")
            number = arguments!!.getString("number")
            fromCall = arguments!!.getString("caller")
            Log.e("otp", OTP.toString())
        }
    }

    /**
     * Static function to get a new Instance of the fragment.
     */
    companion object {

        /**
         * The keys used here must match the ones onCreate reads. "caller" ends up in fromCall.
         */
        fun newInstance(otp: String, number: String, exDate: String, caller: String): MyDialogFragment {

            val args = Bundle()
            args.putString("otp", otp)
            args.putString("number", number)
            args.putString("exDate", exDate)
            args.putString("caller", caller)

            val fragment = MyDialogFragment()
            fragment.arguments = args

            return fragment
        }
    }

    /**
     * The message is placed under both EXTRA_TEXT and "sms_body", and the number under "address"
     * as well as in the sms: URI, so apps that read any one of these keys get the text and
     * recipient.
     */
    private fun sendSms(context: Context?, numbers: String) {

        val uri = Uri.parse("sms:" + numbers)
        val intent = Intent()
        intent.data = uri
        intent.putExtra(Intent.EXTRA_TEXT, sendText)
        intent.putExtra("sms_body", sendText)
        intent.putExtra("address", numbers)
        intent.putExtra("exit_on_sent", true)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent.action = Intent.ACTION_SENDTO
            val defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(context)
            if (defaultSmsPackageName != null)
            // Can be null in case that there is no default, then the user would be able to choose any app that supports this intent.
            {
                intent.setPackage(defaultSmsPackageName)
            }
        } else //For early versions, do what worked for you before.
        {
            intent.action = Intent.ACTION_VIEW
            intent.type = "vnd.android-dir/mms-sms"
        }
        try {
            // If no app handles the intent, the failure is only logged and the dialog stays open.
            startActivityForResult(intent, 1)
        } catch (ex: ActivityNotFoundException) {
            ex.printStackTrace()
        }
    }

    private fun sendEmail() {

        // The mailto URI has an empty address, so the user enters the recipient in the chosen mail
        // app.
        val emailIntent = Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "", null))
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Invitation")
        emailIntent.putExtra(Intent.EXTRA_TEXT, sendText)
        try {
            startActivity(Intent.createChooser(emailIntent, "Send mail..."))
        } catch (ex: ActivityNotFoundException) {
            Toast.makeText(activity, "There is no email client installed.", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The package manager lookup succeeds only for an installed package. NameNotFoundException
     * maps to false.
     */
    private fun whatsappInstalledOrNot(packageName: String): Boolean {

        val pm = activity!!.packageManager
        var app_installed = false
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
            app_installed = true
        } catch (e: PackageManager.NameNotFoundException) {
            app_installed = false
        }

        return app_installed
    }

    private fun sendWAMsg() {

        // When the package is present, the intent is limited to it and the chooser title is also
        // sendText. Otherwise the user sees a toast and an app store listing opens.
        if (whatsappInstalledOrNot("com.whatsapp")) {
            val sendIntent = Intent("android.intent.action.SEND")
            sendIntent.type = "text/plain"

            val text = ("I would like to invite you at my office on "
                    + exDate + ".\n"
                    + "Please use below OTP at the receptionist for visitor confirmation")

            sendIntent.setPackage("com.whatsapp")

            sendIntent.putExtra(Intent.EXTRA_TEXT, sendText)
            startActivity(Intent.createChooser(sendIntent, sendText))
        } else {
            // The market: scheme opens the store app's details page for the package.
            val uri = Uri.parse("market://details?id=com.whatsapp")
            val goToMarket = Intent(Intent.ACTION_VIEW, uri)
            Toast.makeText(activity, "WhatsApp not Installed", Toast.LENGTH_SHORT).show()
            // A device with no store app only gets the toast above.
            try {
                startActivity(goToMarket)
            } catch (ex: ActivityNotFoundException) {
                ex.printStackTrace()
            }
        }
    }
}
