/*
 * Shows the saved picture from the uri string in the launching intent and, when the share button
 * is pressed, offers that picture to other apps as a JPEG stream through the system chooser.
 */
package com.evrorex.valentinesdayphotoframes.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.evrorex.valentinesdayphotoframes.R;

/** Shows the picture just saved (the extra "imageUri") and shares it with other apps. */
public class ShareActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        // This one parsed uri feeds both the preview and every share, because the click listener
        // captures it.
        Uri imageUri = Uri.parse(getIntent().getStringExtra("imageUri"));
        Glide.with(this).load(imageUri).into((ImageView) findViewById(R.id.shared_image));

        findViewById(R.id.share_button).setOnClickListener(view -> {
            // The read grant lets the receiving app open a content uri that it has no permission
            // of its own to read.
            Intent send = new Intent(Intent.ACTION_SEND)
                    .setType("image/jpeg")
                    .putExtra(Intent.EXTRA_STREAM, imageUri)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(send, "Share"));
        });
    }
}
