/*
 * Base for screens that show one string resource under a toolbar titled by another; each subclass
 * fixes both ids in its no-argument constructor, and onCreate applies them to layout
 * activity_single_text.
 */
package com.daltador.batas.single_activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.daltador.batas.R;

/**
 * A drawer screen: its toolbar, whose up arrow goes back, and one text.
 */
abstract class TextScreenActivity extends AppCompatActivity {
    /**
     * These are string resource ids, not text, and they are final, so each is set once per
     * instance.
     */
    private final int title, text;

    TextScreenActivity(int title, int text) {
        this.title = title;
        this.text = text;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_text);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Must follow setSupportActionBar, because getSupportActionBar returns null until a
        // toolbar is set.
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) findViewById(R.id.screenText)).setText(text);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
