package com.pelderen.livewallpaper.tb_wallpaper;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An uncaught exception opens the report screen, which shows it. */
public class CrashReportTest extends AppTest {

    @Test
    public void uncaughtExceptionOpensTheReportWithItsText() {
        Application app = RuntimeEnvironment.getApplication();
        // The app's listener is the default handler; the one it chains to is an earlier test's app
        // or none (Robolectric installs no handler of its own), so nothing ends the JVM.
        Thread.getDefaultUncaughtExceptionHandler()
                .uncaughtException(Thread.currentThread(), new IllegalStateException("broken wallpaper"));

        // The handler starts ExceptionReporterActivity with the exception in the intent.
        Intent report = shadowOf(app).getNextStartedActivity();
        assertEquals(ExceptionReporterActivity.class.getName(), report.getComponent().getClassName());
        ExceptionReporterActivity activity = Robolectric.buildActivity(ExceptionReporterActivity.class, report).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The report's layout is one group whose first child is the text.
        TextView text = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        // The text is the exception's toString followed by the first frame of its stack trace.
        assertTrue(text.getText().toString().startsWith("java.lang.IllegalStateException: broken wallpaper\n\tat "));
    }
}
