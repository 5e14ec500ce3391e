/*
 * Shows a signed-in employee's greeting and credit amount, lets them pick a date range, fetches
 * the bills for that range, and lists them with a total that can be exported to a spreadsheet file
 * and shared. onCreate reads the stored mobile number and employee code and starts a profile
 * request (id 1); the Get button starts a report request (id 2); asyncRespone routes each reply by
 * that id, and setData fills the list and total. The profile fields, disp_data and total_amt are
 * shared by those steps and by export_report. Export needs storage write permission, so the export
 * click, onRequestPermissionsResult and onActivityResult can each end in export_report.
 */
package com.jallebex.sbazar;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is both the click listener for its views and the callback that PostDataAsync
 * reports back to; the integer id passed with each request tells the two replies apart.
 */
public class UserActivity extends AppCompatActivity implements View.OnClickListener, PostDataAsync.OnAsyncRequestComplete {

    CoordinatorLayout coordinatorLayout;
    Button bt_get_report, tv_export_data, dialog_ok, dialog_cancel;
    /**
     * preferences holds the login data under "pref"; permissionStatus only records whether storage
     * permission has already been requested once.
     */
    SharedPreferences preferences, permissionStatus;
    SharedPreferences.Editor editor;
    EditText et_from, et_to;
    TextView tv_no_data, tv_name, tv_title, tv_cred_amt, alert_text, tv_name_mob_code, tv_total_amt;
    /**
     * Two request codes keep the permission dialog result (onRequestPermissionsResult) apart from
     * the return from the system settings screen (onActivityResult).
     */
    private static final int EXTERNAL_STORAGE_PERMISSION_CONSTANT = 100;
    private static final int REQUEST_PERMISSION_SETTING = 101;
    ListView lview;
    ImageView im_img_sign_out, img_offers_list;
    /**
     * str_user_mobile and str_user_code_a come from preferences; the name, eCode and credit amount
     * are filled only by a successful profile reply, so they stay empty until then.
     */
    String str_user_name = "", str_user_mobile = "", str_user_code = "", str_cred_amt = "", str_user_code_a = "";
    /**
     * Holds the rows of the latest report reply; it is cleared at the start of each reply and is
     * what the list and the export both read.
     */
    ArrayList<Report> disp_data = new ArrayList<>();
    /**
     * Static, but assigned in every onCreate. The pattern ".##" keeps at most two decimals and
     * needs no integer digit, so 1234.567 formats as "1234.57" and 0.5 as ".5".
     */
    private static DecimalFormat df2;
    boolean sentToSettings = false;
    /**
     * Running sum of the listed bill amounts; reset to 0.0 before each report reply is parsed so
     * totals never carry over between reports.
     */
    Double total_amt = 0.0;
    CustomDialog signup_dialog;
    ReportDataAdapter reportDataAdapter;
    LinearLayout lay_mob_code, relativeLayout1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user);
        preferences = getSharedPreferences("pref", Context.MODE_PRIVATE);
        editor = preferences.edit();
        // "0" is the fallback when no login data is stored, and it is sent to the server as is.
        str_user_mobile = preferences.getString("Mobile", "0");
        str_user_code_a = preferences.getString("EmpCode", "0");
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        // Assigning Permission State Object
        permissionStatus = getSharedPreferences("permissionStatus", MODE_PRIVATE);
        df2 = new DecimalFormat(".##");
        tv_name = findViewById(R.id.tv_user_name);
        tv_cred_amt = findViewById(R.id.tv_cred_amt);
        et_from = findViewById(R.id.from_date);
        et_to = findViewById(R.id.to_date);
        bt_get_report = findViewById(R.id.btn_get);
        tv_title = findViewById(R.id.tv_title);
        lay_mob_code = findViewById(R.id.lay_mob_code);
        relativeLayout1 = findViewById(R.id.relativeLayout1);
        tv_name_mob_code = findViewById(R.id.tv_name_mob_code);
        tv_no_data = findViewById(R.id.tv_no_data);
        lview = findViewById(R.id.listview);
        tv_total_amt = findViewById(R.id.tv_total_amt);
        tv_export_data = findViewById(R.id.tv_export_data);
        im_img_sign_out = findViewById(R.id.img_sign_out);
        img_offers_list = findViewById(R.id.img_offers_list);
        // The profile is fetched only when a connection is found; otherwise the greeting and
        // credit labels keep their layout defaults until the activity is recreated.
        if (Utility.ConnectionDetector(UserActivity.this)) {
            get_data(str_user_mobile);
        } else {
            Snackbar.make(coordinatorLayout, "Please check internet", Snackbar.LENGTH_SHORT).show();
        }
        et_from.setOnClickListener(this);
        et_to.setOnClickListener(this);
        bt_get_report.setOnClickListener(this);
        im_img_sign_out.setOnClickListener(this);
        img_offers_list.setOnClickListener(this);

        // Calling method to give option to export data to excel
        tv_export_data.setOnClickListener(v -> {
            // Without the permission, one of three paths is taken: explain and ask again, send the
            // user to app settings, or ask directly. With it, the export runs at once.
            if (ActivityCompat.checkSelfPermission(UserActivity.this, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // True when the user has denied the permission before but can still be asked, so
                // an explanation dialog is shown before re-requesting.
                if (ActivityCompat.shouldShowRequestPermissionRationale(UserActivity.this, WRITE_EXTERNAL_STORAGE)) {
                    signup_dialog = new CustomDialog(UserActivity.this, R.layout.dialog_error_alert2);
                    alert_text = signup_dialog.findViewById(R.id.alerttext);
                    dialog_ok = signup_dialog.findViewById(R.id.ok);
                    dialog_cancel = signup_dialog.findViewById(R.id.cancel);
                    signup_dialog.show();
                    alert_text.setText("This app needs storage permission.");
                    dialog_ok.setOnClickListener(v1 -> {
                        signup_dialog.cancel();
                        //Prompt the user once explanation has been shown
                        ActivityCompat.requestPermissions(UserActivity.this, new String[]{WRITE_EXTERNAL_STORAGE}, EXTERNAL_STORAGE_PERMISSION_CONSTANT);
                    });
                    dialog_cancel.setOnClickListener(v12 -> signup_dialog.dismiss());
                } else if (permissionStatus.getBoolean(WRITE_EXTERNAL_STORAGE, false)) {
                    //Permission was requested before and can no longer be asked for,
                    // Redirect to Settings after showing Information about why you need the permission
                    signup_dialog = new CustomDialog(UserActivity.this, R.layout.dialog_error_alert2);
                    alert_text = signup_dialog.findViewById(R.id.alerttext);
                    dialog_ok = signup_dialog.findViewById(R.id.ok);
                    dialog_cancel = signup_dialog.findViewById(R.id.cancel);

                    alert_text.setText("This app needs storage permission.");
                    signup_dialog.show();
                    dialog_ok.setOnClickListener(v13 -> {
                        signup_dialog.cancel();
                        sentToSettings = true;
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        // Started for a result so that onActivityResult can re-check the
                        // permission when the user comes back.
                        startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
                        Toast.makeText(getBaseContext(), "Go to Permissions to Grant Storage", Toast.LENGTH_LONG).show();
                    });
                    dialog_cancel.setOnClickListener(v14 -> signup_dialog.dismiss());
                } else {
                    //just request the permission
                    ActivityCompat.requestPermissions(UserActivity.this, new String[]{WRITE_EXTERNAL_STORAGE}, EXTERNAL_STORAGE_PERMISSION_CONSTANT);
                }
                // Runs after whichever branch was taken. The first click with no record asks
                // directly; from then on, a click where no rationale is offered takes the settings
                // branch.
                SharedPreferences.Editor editor = permissionStatus.edit();
                editor.putBoolean(WRITE_EXTERNAL_STORAGE, true);
                editor.commit();
            } else {
                //You already have the permission, just go ahead.
                export_report();
            }

        });
    }


    /**
     * Sends the mobile number under "param"; reply id 1 routes the answer to the profile branch of
     * asyncRespone.
     */
    private void get_data(String mob) {
        HashMap<String, String> post = new HashMap<>();
        post.put("param", mob);
        new PostDataAsync(UserActivity.this, "http://api.example/services/store/get_employee_mart.php?", post, 1, UserActivity.this).execute();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == EXTERNAL_STORAGE_PERMISSION_CONSTANT) {
            // An empty grantResults array, as when the request is interrupted, is handled the same
            // as a denial.
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                //The External Storage Write Permission is granted, continue with the export
                export_report();
            } else {
                // After a denial, the explanation is shown again only while the system still
                // allows asking; otherwise only a toast appears and no export happens.
                if (ActivityCompat.shouldShowRequestPermissionRationale(UserActivity.this, WRITE_EXTERNAL_STORAGE)) {
                    signup_dialog = new CustomDialog(UserActivity.this, R.layout.dialog_error_alert2);
                    alert_text = signup_dialog.findViewById(R.id.alerttext);
                    dialog_ok = signup_dialog.findViewById(R.id.ok);
                    dialog_cancel = signup_dialog.findViewById(R.id.cancel);

                    alert_text.setText("This app needs storage permission.");
                    signup_dialog.show();
                    dialog_ok.setOnClickListener(view -> {
                        signup_dialog.cancel();
                        //Prompt the user once explanation has been shown
                        ActivityCompat.requestPermissions(UserActivity.this, new String[]{WRITE_EXTERNAL_STORAGE}, EXTERNAL_STORAGE_PERMISSION_CONSTANT);
                    });
                    dialog_cancel.setOnClickListener(view -> {
                        signup_dialog.dismiss();
                    });
                } else {
                    Toast.makeText(getBaseContext(), "Unable to get Permission", Toast.LENGTH_LONG).show();
                }

            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PERMISSION_SETTING) {
            // The export runs only if the permission was actually granted in settings; otherwise
            // returning from settings does nothing.
            if (ActivityCompat.checkSelfPermission(UserActivity.this, WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                // Back from the app settings screen with the permission granted
                export_report();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the id of the clicked view; the date fields, the Get button and the two
        // header icons all share this listener.
        switch (view.getId()) {
            case R.id.img_offers_list:
                startActivity(new Intent(UserActivity.this, OffersList.class));
                break;
            case R.id.img_sign_out:

                AlertDialog.Builder builder = new AlertDialog.Builder(UserActivity.this);
                // Logout empties every entry in "pref" (mobile and employee code included), opens
                // the login screen as a new task that replaces the current one, and closes this
                // activity.
                builder.setMessage("Do you want to logout from application").setCancelable(false).setPositiveButton("OK", (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                    preferences = getSharedPreferences("pref", Context.MODE_PRIVATE);
                    preferences.edit().clear().commit();
                    Intent i1 = new Intent(UserActivity.this, LoginActivity.class);
                    i1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i1);
                    finish();
                    System.exit(0);

                }).setNegativeButton("CANCEL", (dialogInterface, i) -> dialogInterface.dismiss());
                AlertDialog alertDialog = builder.create();
                alertDialog.setTitle("Alert");
                alertDialog.show();
                // getButton is called after show() because the dialog's buttons exist only once it
                // has been shown; the colour is then applied to both.
                Button pbutton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                Button nbutton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                pbutton.setTextColor(Color.parseColor("#FF4081"));
                nbutton.setTextColor(Color.parseColor("#FF4081"));

                break;
            case R.id.from_date:
                Utility.getDateDialog(UserActivity.this, et_from);
                break;
            case R.id.to_date:
                // The to-date picker opens only after a from-date is set, so the range always has
                // a start.
                if (et_from.getText().toString().length() != 0) {
                    Utility.getDateDialog(UserActivity.this, et_to);
                } else {
                    Snackbar.make(coordinatorLayout, "please select from date", Snackbar.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_get:
                // Both dates are required. The title and header use the profile fields, which are
                // still empty if the profile reply has not arrived.
                if (et_from.getText().toString().length() != 0 && et_to.getText().toString().length() != 0) {
                    if (Utility.ConnectionDetector(UserActivity.this)) {
                        tv_title.setText("Detail report for " + str_user_name + " for period of ( " + et_from.getText().toString() + " - " + et_to.getText().toString() + " )");
                        tv_name_mob_code.setText(str_user_code + "   |   " + str_user_name + "   |   " + str_user_mobile);
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        // The dates shown in the fields are passed through Utility.change_format1
                        // before being sent, while the title above keeps them as displayed.
                        get_reports(Utility.change_format1(et_from.getText().toString()), Utility.change_format1(et_to.getText().toString()));
                    } else {
                        Snackbar.make(coordinatorLayout, "Please check internet", Snackbar.LENGTH_SHORT).show();
                    }

                } else {
                    Snackbar.make(coordinatorLayout, "please select report period", Snackbar.LENGTH_SHORT).show();
                }

                break;
        }
    }

    /**
     * Sends the employee code read from preferences, not the eCode from the profile reply, and
     * joins the range with "~", e.g. fdate "A" and tdate "B" give "A~B". Reply id 2 goes to the
     * report branch.
     */
    private void get_reports(String fdate, String tdate) {
        HashMap<String, String> post = new HashMap<>();
        post.put("eCode", str_user_code_a);
        post.put("BillDate", fdate + "~" + tdate);
        new PostDataAsync(UserActivity.this, "http://api.example/services/store/get_reports.php?", post, 2, UserActivity.this).execute();
    }

    @Override
    public void asyncRespone(String response, int id) {
        // Prints every raw reply to standard output before it is parsed.
        System.out.println("2222222222222" + response);
        switch (id) {
            case 1:
                // The profile is read only when status equals "1" in any letter case, and only
                // from the first element of "output". The labels are set even on another status,
                // showing whatever values the fields already held; any parse error skips the label
                // update.
                if (response != null) {
                    try {
                        JSONObject jObj = new JSONObject(response);
                        String status = jObj.getString("status");
                        if (status.equalsIgnoreCase("1")) {
                            JSONArray jArray = jObj.getJSONArray("output");
                            str_user_mobile = jArray.getJSONObject(0).getString("mobile");
                            str_user_name = jArray.getJSONObject(0).getString("username");
                            str_user_code = jArray.getJSONObject(0).getString("eCode");
                            str_cred_amt = jArray.getJSONObject(0).getString("CreditAmount");
                        }
                        tv_name.setText("Hello " + str_user_name);
                        tv_cred_amt.setText("Credit Amt:(Rs) " + str_cred_amt);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 2:
                try {
                    // Clearing before parsing means a null reply ends in the no-data view. If
                    // "output" is missing, the JSONException skips the visibility changes below,
                    // so the old list stays on screen while disp_data is already empty.
                    disp_data.clear();
                    total_amt = 0.0;
                    if (response != null) {
                        JSONObject jObj = new JSONObject(response);
                        JSONArray jArray = jObj.getJSONArray("output");
                        if (jArray.length() > 0) {
                            for (int i = 0; i < jArray.length(); i++) {
                                Report reports = new Report();
                                JSONObject objt = jArray.getJSONObject(i);
                                // The bill date goes through Utility.change_format, and each row's
                                // customer name is the current user's name rather than a value
                                // from the row.
                                reports.setBillDate(Utility.change_format(objt.getString("BillDate")));
                                reports.setCustomer_name(str_user_name);
                                reports.setLocName(objt.getString("LocName"));
                                reports.setBillNo(objt.getString("BillNo"));
                                reports.setAmount(objt.getString("BillAmount"));
                                reports.setBillType(objt.getString("BillType"));
                                reports.setPosNo(objt.getString("POSNo"));
                                disp_data.add(reports);
                            }
                        }
                    }
                    // GONE removes the header, the list and the layout section, while INVISIBLE
                    // keeps the space of the total and export views so the layout does not shift.
                    if (disp_data.size() > 0) {
                        lay_mob_code.setVisibility(View.VISIBLE);
                        relativeLayout1.setVisibility(View.VISIBLE);
                        lview.setVisibility(View.VISIBLE);
                        tv_no_data.setVisibility(View.GONE);
                        tv_total_amt.setVisibility(View.VISIBLE);
                        tv_export_data.setVisibility(View.VISIBLE);
                        setData();
                    } else {
                        lay_mob_code.setVisibility(View.GONE);
                        relativeLayout1.setVisibility(View.GONE);
                        lview.setVisibility(View.GONE);
                        tv_total_amt.setVisibility(View.INVISIBLE);
                        tv_no_data.setVisibility(View.VISIBLE);
                        tv_export_data.setVisibility(View.INVISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Sums each row's amount text as a double, e.g. "100.5" and "20.25" give 120.75, shown as "T
     * Amt:(Rs) 120.75", then builds a new adapter over disp_data for the list.
     */
    private void setData() {
        tv_export_data.setVisibility(View.VISIBLE);
        for (int i = 0; i < disp_data.size(); i++) {
            total_amt = total_amt + Double.parseDouble(disp_data.get(i).getAmount());
        }
        tv_total_amt.setText("T Amt:(Rs) " + df2.format(total_amt));
        reportDataAdapter = new ReportDataAdapter(UserActivity.this, disp_data);
        lview.setAdapter(reportDataAdapter);
        reportDataAdapter.notifyDataSetChanged();
    }

    // Separate method to export data
    private void export_report() {
        // Writes disp_data to a file with a period label built from the date fields' current text,
        // which may differ from the range last fetched, along with the user details and total. It
        // then offers to share the file; on IOException only the stack trace is printed after the
        // toast.
        Toast.makeText(this, "Exporting data.......", Toast.LENGTH_LONG).show();
        try {
            File file = ExcelSheetPrepare_Report.write_report(this, disp_data, et_from.getText().toString() + " - " + et_to.getText().toString(),
                    str_user_name, str_user_mobile, str_user_code, total_amt, str_user_name);
            Utility.Share_dialog(file, "Exporting data successfully", UserActivity.this);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
