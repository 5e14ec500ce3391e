/*
 * Signs a user in by mobile number and password and then routes them to the user or admin screen.
 * A login click passes isValidData and a connectivity check, then posts through VolleyService with
 * request id 1. The reply arrives in the callback built by initVolleyCallback, which stores the
 * account fields in the "pref" preferences. It then posts an audit entry with id 2 and starts
 * UserActivity or AdminActivity by account type. Storage read and write permissions are requested
 * when the screen opens if they are missing.
 */
package com.jallebex.sbazar;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    EditText et_phone, et_pwd;
    Button bt_login;
    String str_mobile, str_pwd;
    CoordinatorLayout coordinatorLayout;
    TextView tv_forgot_pwd;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    String str_url, emp_type;
    /**
     * Request code for the startup permission request.
     */
    int PERMISSION_ALL = 1;
    String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Must be built by initVolleyCallback before VolleyService is constructed, because the service
     * receives this reference at construction and would otherwise get null.
     */
    IResult mResultCallback = null;
    VolleyService mVolleyService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        preferences = getSharedPreferences("pref", MODE_PRIVATE);
        editor = preferences.edit();
        et_phone = findViewById(R.id.log_mobile);
        et_pwd = findViewById(R.id.log_user_pwd);
        bt_login = findViewById(R.id.custom_login);
        tv_forgot_pwd = findViewById(R.id.forgot_password);
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        tv_forgot_pwd.setOnClickListener(this);
        bt_login.setOnClickListener(this);
        // Order matters: the callback is created here so the next line passes a non-null listener.
        initVolleyCallback();
        mVolleyService = new VolleyService(mResultCallback, this);
        if (!hasPermissions(this, PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
        }
    }

    /**
     * Returns true below API 23 or when context or permissions is null. Otherwise it returns false
     * on the first permission not granted, e.g. write granted but read denied gives false.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.custom_login:
                if (isValidData()) {
                    if (Utility.ConnectionDetector(LoginActivity.this)) {
                        str_url = "http://api.example/services/store/login_mart.php?";
                        HashMap<String, String> user = new HashMap<>();
                        user.put("mobile", str_mobile);
                        user.put("password", str_pwd);
                        // Id 1 marks the login call so notifySuccess can tell it from the audit
                        // post.
                        mVolleyService.postData(1, str_url, user);
                    } else
                        Snackbar.make(coordinatorLayout, "No Internet Connection", Snackbar.LENGTH_SHORT).show();
                }
                break;
            case R.id.forgot_password:
                Intent forgot_pwd = new Intent(LoginActivity.this, Forgot_password.class);
                startActivity(forgot_pwd);
                break;
        }
    }

    /**
     * Copies both fields into str_mobile and str_pwd, which the login request and the audit
     * description read later. The checks run in order and only the first failure is reported.
     */
    boolean isValidData() {
        str_mobile = et_phone.getText().toString();
        str_pwd = et_pwd.getText().toString();
        View focusedView = null;
        String msg;
        boolean success = true;
        if (TextUtils.isEmpty(str_mobile)) {
            focusedView = et_phone;
            msg = "Please enter mobile number";
            Snackbar.make(coordinatorLayout, msg, Snackbar.LENGTH_SHORT).show();
            success = false;
        } else if (!Utility.isValidPhone(str_mobile)) {
            // An invalid number is cleared from the field before focus returns to it.
            et_phone.setText("");
            focusedView = et_phone;
            msg = "Please enter valid mobile number";
            Snackbar.make(coordinatorLayout, msg, Snackbar.LENGTH_SHORT).show();
            success = false;
        } else if (TextUtils.isEmpty(str_pwd)) {
            focusedView = et_pwd;
            msg = "Please enter password";
            Snackbar.make(coordinatorLayout, msg, Snackbar.LENGTH_SHORT).show();
            success = false;
        }
        // focusedView is set in every failing branch, so it is non-null whenever success is false.
        if (!success) {
            focusedView.requestFocus();
        }
        return success;

    }

    private void initVolleyCallback() {
        mResultCallback = new IResult() {
            @Override
            public void notifySuccess(int requestId, String response) {
                // Only the login reply is processed; the audit reply with id 2 is ignored.
                if (requestId == 1) {
                    try {
                        if (response != null) {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray jsonArray = jsonObject.getJSONArray("output");
                            // An empty "output" array means the server rejected the credentials.
                            if (jsonArray.length() > 0) {
                                Toast.makeText(LoginActivity.this, "Four", Toast.LENGTH_SHORT).show();
                                JSONObject object = jsonArray.getJSONObject(0);
                                // Each value is committed on its own; a missing key throws
                                // partway, leaving earlier values already stored.
                                editor.putString("Mobile", object.getString("mobile")).commit();
                                editor.putString("Pwd", object.getString("password")).commit();
                                editor.putString("UserType", object.getString("type")).commit();
                                editor.putString("UserName", object.getString("username")).commit();
                                editor.putString("EmpCode", object.getString("eCode")).commit();
                                editor.putString("Flag", "1").commit();
                                emp_type = object.getString("type");
                                str_url = "http://api.example/services/store/emp_audit.php?";
                                // Type "U" fills the user code and "A" the admin code of the audit
                                // entry. Any other type sends no audit and opens no screen, so the
                                // login screen stays.
                                if (emp_type.equals("U")) {
                                    HashMap<String, String> values = new HashMap<>();
                                    values.put("e_admin_code", "");
                                    values.put("e_user_code", object.getString("eCode"));
                                    values.put("emp_task", "Login");
                                    values.put("emp_description", "User " + str_mobile + " Login to Application");
                                    mVolleyService.postData(2, str_url, values);
                                } else if (emp_type.equals("A")) {
                                    HashMap<String, String> values = new HashMap<>();
                                    values.put("e_admin_code", object.getString("eCode"));
                                    values.put("e_user_code", "");
                                    values.put("emp_task", "Login");
                                    values.put("emp_description", "Admin " + str_mobile + " Login to Application");
                                    mVolleyService.postData(2, str_url, values);
                                }
                                // finish() removes the login screen from the back stack after
                                // navigating.
                                if (object.getString("type").equalsIgnoreCase("U")) {
                                    startActivity(new Intent(LoginActivity.this, UserActivity.class));
                                    finish();
                                } else if (object.getString("type").equals("A")) {
                                    startActivity(new Intent(LoginActivity.this, AdminActivity.class));
                                    finish();
                                }
                            } else
                                Snackbar.make(coordinatorLayout, "Invalid Credentials", Snackbar.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        // Malformed JSON or missing keys are only logged; the user sees no
                        // message.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void notifyError(int requestId, VolleyError error) {
                // Login failures are only logged, and errors from the audit post are not reported
                // at all.
                if (requestId == 1) {
                    error.printStackTrace();
                }
            }
        };
    }
}
