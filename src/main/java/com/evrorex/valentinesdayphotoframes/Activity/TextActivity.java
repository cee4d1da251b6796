/*
 * Collects a sticker's text, colour and font and hands them back to the screen that started it.
 * The text goes back in the result intent, while the colour and font go into BitmapHolder's static
 * fields, so the result alone does not carry them.
 */
package com.evrorex.valentinesdayphotoframes.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.evrorex.valentinesdayphotoframes.R;

import utils.BitmapHolder;

/**
 * Takes the text of a text sticker, its colour and its font. Done stores the colour and font in
 * BitmapHolder and returns the text under "TADA", with result code 11: the editor's RESULT_OK
 * branch is for the camera and the gallery.
 */
public class TextActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);

        EditText textInput = findViewById(R.id.text_input);
        RadioGroup colorGroup = findViewById(R.id.color_group);
        RadioGroup fontGroup = findViewById(R.id.font_group);

        // Each choice carries its value in its tag: a colour, or a platform font family.
        findViewById(R.id.done_button).setOnClickListener(view -> {
            // Nothing is read until Done is pressed. At that point each group must have a checked
            // button, and the colour group's tag must be a string Color.parseColor accepts, such
            // as "#FF0000".
            BitmapHolder.textColor = Color.parseColor(
                    (String) findViewById(colorGroup.getCheckedRadioButtonId()).getTag());
            BitmapHolder.typeface = Typeface.create(
                    (String) findViewById(fontGroup.getCheckedRadioButtonId()).getTag(), Typeface.NORMAL);
            // The statics are set before setResult and finish, so they are already in place when
            // the result is delivered.
            setResult(11, new Intent().putExtra("TADA", textInput.getText().toString()));
            finish();
        });
    }
}
