package com.jallebex.sbazar;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Asks the server to send a user's password to their registered mobile number. The submit click
 * checks the typed number in order: empty first, then ten digits, then the network. Only then does
 * it post the number as the mobile field through PostDataAsync. asyncRespone reads the server's
 * status and shows it in a success or failure dialog.
 */
public class Forgot_password extends AppCompatActivity implements PostDataAsync.OnAsyncRequestComplete {
    EditText et_phone;
    Button bt_submit;
    CoordinatorLayout coordinatorLayout;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        et_phone = findViewById(R.id.forgot_mobile);
        bt_submit = findViewById(R.id.forgot_submit);
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_24dp);
        toolbar.setTitle("Forgot Password");
        toolbar.setTitleTextColor(Color.parseColor("#ffffff"));
        // The toolbar's back arrow just closes this screen.
        toolbar.setNavigationOnClickListener(view -> finish());
        bt_submit.setOnClickListener(view -> {
            String str_mobile = et_phone.getText().toString();
            if (TextUtils.isEmpty(str_mobile)) {
                Snackbar.make(coordinatorLayout, "Please enter mobile number", Snackbar.LENGTH_SHORT).show();
            } else if (!Utility.isValidPhone(str_mobile)) {
                et_phone.setText("");
                Snackbar.make(coordinatorLayout, "Please enter valid mobile number", Snackbar.LENGTH_SHORT).show();
            } else if (Utility.ConnectionDetector(this)) {
                HashMap<String, String> user = new HashMap<>();
                user.put("mobile", str_mobile);
                new PostDataAsync(this, "http://api.example/services/store/forgot_password.php?", user, 1, this).execute();
            } else {
                Snackbar.make(coordinatorLayout, "No Internet Connection", Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void asyncRespone(String result, int flag) {
        if (result != null) {
            try {
                // The answer must be a JSON object whose output array holds the status in its
                // first element; any other shape lands in the catch.
                String status = new JSONObject(result).getJSONArray("output").getJSONObject(0).getString("status");
                // Only this exact status, ignoring case, counts as success. Any other status text
                // is shown as a failure, in the server's own wording.
                if (status.equalsIgnoreCase("Password sent to registered mobile number")) {
                    Utility.show_success("Forgot Password", status, this);
                } else {
                    Utility.show_failure("Forgot Password", status, this);
                }
            } catch (Exception e) {
                // A parse error, like a null result, shows no dialog at all.
                e.printStackTrace();
            }
        }
    }
}
