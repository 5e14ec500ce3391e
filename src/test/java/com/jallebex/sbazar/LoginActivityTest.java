/*
 * Covers sign-in, the checks made on the login form before sending, and the forgotten-password
 * screen. Other test classes reuse signIn to reach the employee home.
 */
package com.jallebex.sbazar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import com.jallebex.sbazar.stub.Backend;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTest {

    /**
     * Returns without waiting, so each caller must itself wait for a toast, an alert or the next
     * screen.
     */
    static LoginActivity signIn(String mobile, String password) {
        LoginActivity login = start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.log_mobile)).setText(mobile);
        ((EditText) login.findViewById(R.id.log_user_pwd)).setText(password);
        login.findViewById(R.id.custom_login).performClick();
        return login;
    }

    @Test
    public void employeeSignsIn() {
        signIn("9000000002", "ravi1234");
        next(UserActivity.class);
        // The last toast must not echo the password.
        assertFalse(ShadowToast.getTextOfLatestToast().contains("ravi1234"));
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("pref", Context.MODE_PRIVATE);
        // The saved values, including UserType U and Flag 1, are joined with bars so that one
        // assertion covers all six.
        assertEquals("9000000002|ravi1234|U|Ravi Kumar|EMP0000001|1", prefs.getString("Mobile", "") + "|" + prefs.getString("Pwd", "") + "|"
                + prefs.getString("UserType", "") + "|" + prefs.getString("UserName", "") + "|" + prefs.getString("EmpCode", "") + "|" + prefs.getString("Flag", ""));
        // The audit entry is written in the background, so it is polled; its admin code part is
        // empty when employees sign themselves in.
        waitFor(() -> Backend.audit().contains("|EMP0000001|Login|User 9000000002 Login to Application"));
    }

    @Test
    public void wrongPasswordIsRefused() {
        waitShown(signIn("9000000002", "wrong"), "Invalid Credentials");
        // A refused password must leave the user on the login screen, so no screen may have been
        // started.
        assertNull(started());
    }

    @Test
    public void checksTheFormBeforeSending() {
        // Each case spoils one field: an empty mobile, a five-digit mobile, then an empty
        // password. Each expects its own message.
        String[][] cases = {{"", "ravi1234", "Please enter mobile number"}, {"90000", "ravi1234", "Please enter valid mobile number"},
                {"9000000002", "", "Please enter password"}};
        for (String[] c : cases) {
            waitShown(signIn(c[0], c[1]), c[2]);
        }
        // Running the main looper for one more second gives any late request the chance to open a
        // screen before the test asserts that none was opened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(started());
    }

    @Test
    public void sendsAForgottenPassword() {
        start(LoginActivity.class).findViewById(R.id.forgot_password).performClick();
        Forgot_password forgot = next(Forgot_password.class);
        // A registered and an unregistered number both answer with an alert, which is dismissed so
        // that the next case can show its own.
        String[][] cases = {{"9000000003", "Password sent to registered mobile number"}, {"9999999999", "Mobile number not registered"}};
        for (String[] c : cases) {
            forgot.et_phone.setText(c[0]);
            forgot.bt_submit.performClick();
            alert(c[1]).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        // A short number is caught on the device with a toast rather than an alert.
        forgot.et_phone.setText("12345");
        forgot.bt_submit.performClick();
        waitShown(forgot, "Please enter valid mobile number");
    }
}
