/*
 * Shows a title-less dialog that cannot be cancelled, with one line of text and one button;
 * pressing the button runs the caller's listener and then closes the dialog.
 */
package com.solnemex.employeeapp.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.solnemex.employeeapp.R;

public class MyDialog extends Dialog {
    String message;

    public MyDialog(Context context, myOnClickListener myListener, String message) {
        super(context);
        this.myListener = myListener;
        this.message = message;
    }

    /**
     * Called on the button press before the dialog closes; myListener must be non-null by then,
     * since it is called without a check.
     */
    public interface myOnClickListener {
         void onButtonClick();
    }

    public myOnClickListener myListener;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView, which fixes the window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog);
        Button btn = findViewById(R.id.btn);
        TextView title = findViewById(R.id.title);
        title.setText(message);
        setCancelable(false);

        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                myListener.onButtonClick();
                MyDialog.this.dismiss();
                MyDialog.this.cancel();
            }
        });
    }
}
