package com.pelderen.livewallpaper.tb_wallpaper;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Error report screen opened by TB_MainApp's crash listener: it shows the stack trace of the
 * Throwable passed in the "exception" extra.
 */
public class ExceptionReporterActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final TextView text = new TextView(this);
        // The Throwable comes serialized in the "exception" extra.
        text.setText(Log.getStackTraceString((Throwable) getIntent().getSerializableExtra("exception")));
        // A stack trace is usually longer than the screen, so the text scrolls.
        final ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }
}
