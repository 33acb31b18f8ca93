/*
 * Shows one image full-screen from a URL passed in the launching intent, under a toolbar whose up
 * arrow closes the screen. onCreate calls onNewIntent with its own launching intent so the
 * "visitor_id" and "imageUrl" extras are in the fields before Glide loads the URL. That call must
 * therefore come before the load.
 */
package com.solnemex.employeeapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solnemex.employeeapp.R;

public class ViewFullImage extends AppCompatActivity {

    /**
     * Set only by onNewIntent. It stays null when the intent has no extras, and Glide then gets a
     * null model.
     */
    String imageUrl;
    String visitor_id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_full_image);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        TextView textView=toolbar.findViewById(R.id.toolbar_title);
        textView.setText("View Full Image");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this screen is closed, so the user returns to whatever launched it.
                finish();
            }
        });

        ImageView imv_photo = findViewById(R.id.imv_photo);

        // Called directly rather than by the system, so the same extras parsing serves the first
        // launch.
        onNewIntent(getIntent());

        // The application context ties the request to the app rather than to this activity's
        // lifecycle.
        Glide.with(getApplicationContext()).load(imageUrl).into(imv_photo);
    }

    @Override
    public void onNewIntent(Intent intent) {
        final Bundle extras = intent.getExtras();

        if (extras != null) {
            visitor_id = extras.getString("visitor_id");
            imageUrl = extras.getString("imageUrl");
            Log.i("visitor_id", visitor_id);
        } else {
            Log.d("TEMP", "Extras are NULL");
        }
    }
}
