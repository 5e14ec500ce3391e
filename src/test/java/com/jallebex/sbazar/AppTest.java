/*
 * Base for the app's Robolectric tests. Before each test it starts the Backend and registers
 * Picasso's content provider. It also offers helpers that wait on the main looper, start screens,
 * read the screen's texts, and drive date pickers and dialogs. Most helpers poll through waitFor,
 * so work done on background threads and posted back to the main looper has time to finish.
 */
package com.jallebex.sbazar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.jallebex.sbazar.stub.Backend;
import com.squareup.picasso.PicassoProvider;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

// Plays Android's part for the tests: the stand-in backend, Picasso's provider, waiting on the main looper
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void startApp() {
        Backend.start();
        Robolectric.setupContentProvider(PicassoProvider.class, "com.jallebex.sbazar.com.squareup.picasso");
    }

    static void waitFor(BooleanSupplier done) {
        // Polls every 10 ms. Each round runs the main-looper tasks due in that time and also
        // sleeps for real, so background threads can progress. After 15 seconds the test fails
        // with timed out.
        long deadline = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static <T extends Activity> T start(Class<T> screen) {
        // setup runs the activity through create, start and resume and makes it visible.
        return Robolectric.buildActivity(screen).setup().get();
    }

    // The next screen that the app started, past the permission requests; null when none
    static Intent started() {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null && intent.getAction().endsWith("REQUEST_PERMISSIONS"));
        return intent;
    }

    // Waits for the screen that the app starts, and starts it as Android would
    static <T extends Activity> T next(Class<T> screen) {
        Intent[] intent = new Intent[1];
        waitFor(() -> (intent[0] = started()) != null);
        // Fails if the app started a different screen. The intent is passed on, so the screen gets
        // its extras.
        assertEquals(screen.getName(), intent[0].getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent[0]).setup().get();
    }

    // The prefs that LoginActivity saves on sign-in
    static void signedIn(String type, String mobile, String name, String code) {
        // commit writes synchronously, so a screen started right after reads these values.
        RuntimeEnvironment.getApplication().getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putString("Mobile", mobile)
                .putString("UserType", type).putString("UserName", name).putString("EmpCode", code).putString("Flag", "1").commit();
    }

    static boolean shows(View view, String text) {
        // Searches the view tree depth first for a shown TextView whose text contains the wanted
        // text, not one whose text equals it.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static void waitShown(Activity activity, String text) {
        waitFor(() -> shows(activity.getWindow().getDecorView(), text));
    }

    // Picks the day (dd-MM-yyyy) in the date dialog that a click on the field opens
    static void pick(View field, String day) {
        String[] date = day.split("-");
        field.performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Picker months are zero-based, so the dd-MM-yyyy month is lowered by one: a month 03 is
        // passed as 2.
        dialog.updateDate(Integer.parseInt(date[2]), Integer.parseInt(date[1]) - 1, Integer.parseInt(date[0]));
        dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the date listener, so the field holds the picked date before the caller goes
        // on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void getBills(Activity screen, String from, String to) {
        pick(screen.findViewById(R.id.from_date), from);
        pick(screen.findViewById(R.id.to_date), to);
        screen.findViewById(R.id.btn_get).performClick();
    }

    // The texts of a list row as it shows them
    static String row(ListAdapter list, int position) {
        ViewGroup row = (ViewGroup) list.getView(position, null, new LinearLayout(RuntimeEnvironment.getApplication()));
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < row.getChildCount(); i++) {
            // Every child of the row must be a TextView, or the cast throws; the texts are joined
            // with |.
            texts.append(i > 0 ? "|" : "").append(((TextView) row.getChildAt(i)).getText());
        }
        return texts.toString();
    }

    // Waits for an AlertDialog with this message
    static AlertDialog alert(String message) {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        return dialog;
    }
}
