/*
 * Drives an admin screen that loads the whole employee list from the server, lets the admin pick
 * one employee in an auto-complete box, then fetches and shows that employee's bills for a chosen
 * date range with their total. Both network calls go through PostDataAsync and come back to
 * asyncRespone, where request code 1 or 2 picks the parser. Code 1 fills cust_data and the search
 * adapter, and code 2 fills disp_data and the report list. The picked employee's code, mobile and
 * name sit in fields between the pick and the report request, so a report depends on a pick made
 * earlier. The employee list and the shown report can each be exported to a spreadsheet file,
 * which returns through the excel callbacks to a share dialog, and the bottom navigation opens
 * other admin screens.
 */
package com.jallebex.sbazar;

import android.Manifest;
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
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdminActivity extends AppCompatActivity implements
        PostDataAsync.OnAsyncRequestComplete, View.OnClickListener, BottomNavigationView.OnNavigationItemSelectedListener, ExcelSheetPrepare.OnAsyncRequestComplete, ExcelSheetPrepare_Report.OnAsyncRequestComplete {

    TextView tv_name, tv_employee_count, tv_title, tv_name_mob_code, tv_no_data, tv_cred_amt, tv_total_amt, tv_download_emp;
    Button bt_get_report, tv_export_data;
    LinearLayout lay_dates_r, relativeLayout1, lay_mob_code;
    ListView lview;

    EditText et_from, et_to;
    /**
     * str_total holds the employee count text from the last code-1 reply; the admin name, code and
     * mobile are read once in onCreate from the "pref" store.
     */
    String str_total, str_user_name, str_admin_code, str_admin_mobile;
    AutoCompleteTextView text;
    ReportsAdapter adapter;
    PostDataAsync post_data;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    ReportDataAdapter reportDataAdapter;
    TextView refresh_data;
    ImageView im_img_sign_out;
    /**
     * Every employee from the last non-empty code-1 reply; it is the source for suggestion lookup
     * and for the employee export.
     */
    ArrayList<Report> cust_data = new ArrayList();
    /**
     * Created in onCreate; the ".##" pattern gives at most two decimals and requires no integer
     * digit, so 1234.567 prints as "1234.57" and 0.5 as ".5".
     */
    private static DecimalFormat df2;
    protected BottomNavigationView navigationView;
    CoordinatorLayout coordinatorLayout;
    TextView alert_text;
    Button dialog_ok, dialog_cancel;
    /**
     * Request code sent with the storage permission request; REQUEST_PERMISSION_SETTING goes with
     * the intent that opens the app's settings page.
     */
    private static final int EXTERNAL_STORAGE_PERMISSION_CONSTANT = 100;
    private static final int REQUEST_PERMISSION_SETTING = 101;
    /**
     * Separate preference file whose WRITE_EXTERNAL_STORAGE flag records that storage permission
     * has been asked for at least once.
     */
    SharedPreferences permissionStatus;
    /**
     * Empty until a suggestion is tapped; afterwards they hold the picked employee and feed the
     * report request, the report header and the report export.
     */
    String search_str = "", str_e_code = "", str_e_mob = "", str_emp_name = "";
    CustomDialog signup_dialog;
    /**
     * Bill rows and their sum for the report on screen; both are reset at the start of each code-2
     * reply, and the sum is built in setData.
     */
    ArrayList<Report> disp_data = new ArrayList();
    Double total_amt = 0.0;
    /**
     * Set to true when the admin is sent to the app's settings page from the export button.
     */
    boolean sentToSettings = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin);

        preferences = this.getSharedPreferences("pref", MODE_PRIVATE);
        editor = preferences.edit();

        tv_name = findViewById(R.id.tv_admin_name);
        tv_employee_count = findViewById(R.id.tv_employee_count);
        lay_dates_r = findViewById(R.id.lay_dates);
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
        tv_download_emp = findViewById(R.id.download_employee);
        permissionStatus = getSharedPreferences("permissionStatus", MODE_PRIVATE);
        df2 = new DecimalFormat(".##");
        coordinatorLayout = findViewById(R.id.coordinatorLayout);

        // Missing keys fall back to "0", so without a stored name the greeting reads "Hello 0".
        str_user_name = preferences.getString("UserName", "0");
        str_admin_code = preferences.getString("EmpCode", "0");
        str_admin_mobile = preferences.getString("Mobile", "0");
        tv_name.setText("Hello " + str_user_name);
        et_from.setOnClickListener(this);
        et_to.setOnClickListener(this);
        bt_get_report.setOnClickListener(this);
        im_img_sign_out.setOnClickListener(this);
        tv_download_emp.setOnClickListener(this);

        refresh_data = findViewById(R.id.refresh_view);
        text = findViewById(R.id.autoCompleteTextView1);
        // Suggestions appear only after two characters have been typed.
        text.setThreshold(2);
        navigationView = findViewById(R.id.navigation);
        navigationView.setOnNavigationItemSelectedListener(this);

        refresh_data.setOnClickListener(this);
        // The employee list is fetched at start only when a connection is present; otherwise
        // search has no data until the refresh button is used.
        if (Utility.ConnectionDetector(AdminActivity.this)) {
            get_data();
        } else {
            Toast.makeText(AdminActivity.this, "Please check internet", Toast.LENGTH_SHORT).show();
        }

        // Maps a tapped suggestion back to an employee: the row's text is matched by name,
        // ignoring case, against cust_data, and the first match supplies code, mobile and name.
        // With two employees of the same name the earlier one wins. The date row is shown only
        // after a match.
        text.setOnItemClickListener((parent, view, position, id) -> {
            InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            in.hideSoftInputFromWindow(view.getWindowToken(), 0);

            // The cast assumes each suggestion row is a LinearLayout whose first child is the
            // TextView holding the name.
            LinearLayout rowView = (LinearLayout) view;
            TextView child = (TextView) rowView.getChildAt(0);
            search_str = child.getText().toString();

            for (int i = 0; i < cust_data.size(); i++) {
                if (cust_data.get(i).getUser_name().equalsIgnoreCase(search_str)) {

                    str_e_code = cust_data.get(i).getE_code1();
                    str_e_mob = cust_data.get(i).getUser_mobile();
                    str_emp_name = cust_data.get(i).getUser_name();

                    System.out.println("search_str" + str_e_code + str_e_mob + str_emp_name);

                    lay_dates_r.setVisibility(View.VISIBLE);

                    break;
                }
            }
        });

        // Export needs write storage permission. Without it there are three paths: a rationale
        // dialog before asking, a settings redirect when the flag shows it was asked before, or a
        // plain request. Only when permission is already granted is the report file built, from
        // disp_data with the date range, the admin and the picked employee.
        tv_export_data.setOnClickListener(v -> {
            if (ActivityCompat.checkSelfPermission(AdminActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(AdminActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // The dialog's views are looked up after construction because CustomDialog has
                    // already inflated the layout.
                    signup_dialog = new CustomDialog(AdminActivity.this, R.layout.dialog_error_alert2);

                    alert_text = signup_dialog.findViewById(R.id.alerttext);
                    dialog_ok = signup_dialog.findViewById(R.id.ok);
                    dialog_cancel = signup_dialog.findViewById(R.id.cancel);
                    signup_dialog.show();
                    alert_text.setText("This app needs storage permission.");

                    dialog_ok.setOnClickListener(v13 -> {
                        signup_dialog.cancel();
                        ActivityCompat.requestPermissions(AdminActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                EXTERNAL_STORAGE_PERMISSION_CONSTANT);
                    });

                    dialog_cancel.setOnClickListener(v1 -> signup_dialog.dismiss());
                } else if (permissionStatus.getBoolean(Manifest.permission.WRITE_EXTERNAL_STORAGE, false)) {
                    //Previously Permission Request was cancelled with 'Dont Ask Again',
                    // Redirect to Settings after showing Information about why you need the permission

                    signup_dialog = new CustomDialog(AdminActivity.this, R.layout.dialog_error_alert2);

                    alert_text = signup_dialog.findViewById(R.id.alerttext);
                    dialog_ok = signup_dialog.findViewById(R.id.ok);
                    dialog_cancel = signup_dialog.findViewById(R.id.cancel);
                    alert_text.setText("This app needs storage permission.");
                    signup_dialog.show();

                    // The admin has to grant the permission by hand on this app's details page in
                    // system settings.
                    dialog_ok.setOnClickListener(v12 -> {
                        signup_dialog.cancel();
                        sentToSettings = true;
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
                        Toast.makeText(getBaseContext(), "Go to Permissions to Grant Storage", Toast.LENGTH_LONG).show();
                    });

                    dialog_cancel.setOnClickListener(v14 -> signup_dialog.dismiss());
                } else {
                    //just request the permission
                    ActivityCompat.requestPermissions(AdminActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, EXTERNAL_STORAGE_PERMISSION_CONSTANT);
                }

                // The asked flag is written after whichever branch ran, so a later attempt that
                // gets no rationale prompt goes to the settings branch.
                SharedPreferences.Editor editor = permissionStatus.edit();
                editor.putBoolean(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
                editor.commit();

            } else {
                //You already have the permission, just go ahead.
                new ExcelSheetPrepare_Report(AdminActivity.this, disp_data, et_from.getText().toString() + " - " + et_to.getText().toString(),
                        str_user_name, str_emp_name, str_e_mob, str_e_code, total_amt, AdminActivity.this).execute();
            }
        });
    }

    /**
     * Posts an empty body; the reply arrives in asyncRespone under request code 1.
     */
    private void get_data() {
        HashMap<String, String> post = new HashMap<>();
        post_data = new PostDataAsync(AdminActivity.this, "http://backend.example/services/app/get_employee_count.php?", post, 1, this);
        post_data.execute();
    }

    /**
     * Handles every click listener registered in onCreate, choosing the action by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.from_date:
                Utility.getDateDialog(AdminActivity.this, et_from);
                break;
            case R.id.to_date:
                // A to-date can only be picked once a from-date is set.
                if (et_from.getText().toString().length() == 0) {
                    Toast.makeText(AdminActivity.this, "please select from date", Toast.LENGTH_SHORT).show();
                } else {
                    Utility.getDateDialog(AdminActivity.this, et_to);
                }
                break;

            case R.id.btn_get:
                // Both dates must be filled; the employee fields are sent as they stand, which is
                // empty strings if no suggestion has been picked.
                if (et_from.getText().toString().length() == 0 || et_to.getText().toString().length() == 0) {
                    Toast.makeText(AdminActivity.this, "please select report period", Toast.LENGTH_SHORT).show();
                } else {
                    if (Utility.ConnectionDetector(AdminActivity.this)) {

                        // Header text is set before the request, so it names the period even if
                        // the reply has no rows.
                        tv_title.setText("Detail report for " + str_emp_name + " for period of " + "( " + et_from.getText().toString() + " - " + et_to.getText().toString() + " )");
                        tv_name_mob_code.setText(str_e_code + "   |   " + str_emp_name + "   |   " + str_e_mob);

                        InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        in.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        // Both dates are converted with Utility.change_format1 from the displayed
                        // form before they are sent.
                        get_reports(Utility.change_format1(et_from.getText().toString()), Utility.change_format1(et_to.getText().toString()));
                    } else {
                        Toast.makeText(AdminActivity.this, "Please check internet", Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            case R.id.img_sign_out:
                AlertDialog.Builder builder = new AlertDialog.Builder(AdminActivity.this);
                builder.setMessage("Do you want to logout from application")
                        .setCancelable(false)
                        .setPositiveButton("OK", (dialog, id) -> {
                            dialog.dismiss();
                            preferences = getSharedPreferences("pref", Context.MODE_PRIVATE);
                            // Every value in "pref" is cleared, then LoginActivity starts in a new
                            // task that clears this one, this activity finishes and the process
                            // exits.
                            preferences.edit().clear().commit();
                            startActivity(new Intent(AdminActivity.this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
                            finish();
                            System.exit(0);
                        })
                        .setNegativeButton("CANCEL", (dialog, id) -> dialog.dismiss());
                AlertDialog alert = builder.create();
                alert.setTitle("Alert");
                alert.show();
                // getButton is called after show(), because the dialog's buttons exist only once
                // it has been shown.
                Button pbutton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                Button nbutton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
                pbutton.setTextColor(Color.parseColor("#FF4081"));
                nbutton.setTextColor(Color.parseColor("#FF4081"));
                break;

            // Puts the search and report views back to their start state, then reloads the
            // employee list.
            case R.id.refresh_view:
                text.setText("");
                tv_title.setText("");
                et_from.setText("");
                et_to.setText("");
                lay_dates_r.setVisibility(View.GONE);
                tv_total_amt.setVisibility(View.INVISIBLE);
                relativeLayout1.setVisibility(View.GONE);
                lay_mob_code.setVisibility(View.GONE);
                tv_export_data.setVisibility(View.INVISIBLE);
                lview.setVisibility(View.GONE);
                tv_no_data.setVisibility(View.GONE);

                if (Utility.ConnectionDetector(AdminActivity.this)) {
                    get_data();
                } else {
                    Toast.makeText(AdminActivity.this, "Please check internet", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.download_employee:
                // Exports the full employee list with the admin's name, code and mobile; the file
                // comes back in asyncRespone_excel.
                new ExcelSheetPrepare(AdminActivity.this, cust_data, str_user_name, str_admin_code, str_admin_mobile, AdminActivity.this).execute();

                break;
        }
    }


    /**
     * The matching screen starts 300 ms after the tap, and returning true marks the tapped item as
     * selected.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        navigationView.postDelayed(() -> {
            // selected item
            int id = item.getItemId();
            switch (id) {
                case R.id.navigation_home:
                    startActivity(new Intent(AdminActivity.this, RegisterEmployee.class));
                    break;
                case R.id.navigation_home1:
                    startActivity(new Intent(AdminActivity.this, UpdateEmployee.class));
                    break;
                case R.id.navigation_home2:
                    startActivity(new Intent(AdminActivity.this, UpdateCreditAmount.class));
                    break;
                case R.id.navigation_dashboard:
                    startActivity(new Intent(AdminActivity.this, OfferUpload.class));
                    break;
                case R.id.navigation_notifications:
                    startActivity(new Intent(AdminActivity.this, LocationReports.class));
                    break;
            }
        }, 300);
        return true;
    }

    /**
     * Sends the picked employee code and both dates joined by "~", so from A and to B is sent as
     * "A~B"; the reply comes back as request code 2.
     */
    private void get_reports(String from_date, String to_date) {

        HashMap<String, String> post = new HashMap();
        post.put("eCode", str_e_code);
        post.put("BillDate", from_date + "~" + to_date);

        new PostDataAsync(AdminActivity.this, "http://backend.example/services/app/get_reports.php?", post, 2, this).execute();
    }


    /**
     * Shared callback for both requests; responseCode says which request the result belongs to.
     */
    @Override
    public void asyncRespone(String result, int responseCode) {
        System.out.println("2222222222222" + result);
        JSONObject ResultObj, ResultsObj;
        JSONArray ResultArray;
        switch (responseCode) {
            case 1:
                // A null result leaves the count, the list and the adapter untouched.
                if (result != null) {
                    try {
                        ResultObj = new JSONObject(result);
                        // Any missing key makes getString or getJSONArray throw; the exception is
                        // caught and printed below, and whatever was already set stays.
                        str_total = ResultObj.getString("total");
                        tv_employee_count.setText("No Of Employee: " + str_total);

                        ResultArray = ResultObj.getJSONArray("output");
                        // An empty output array keeps the previous cust_data and adapter, so only
                        // a non-empty reply replaces the search data.
                        if (ResultArray.length() > 0) {
                            cust_data.clear();
                            Toast.makeText(AdminActivity.this, "Data fetched from server successfully,now you can search", Toast.LENGTH_SHORT).show();
                            for (int i = 0; i < ResultArray.length(); i++) {
                                Report c = new Report();
                                ResultsObj = ResultArray.getJSONObject(i);

                                // Each of these keys is required; a missing one throws and ends
                                // the loop with cust_data holding only the rows read so far, and
                                // the adapter is then not replaced.
                                c.setE_code1(ResultsObj.getString("eCode"));
                                c.setUser_name(ResultsObj.getString("username"));
                                c.setUser_mobile(ResultsObj.getString("mobile"));
                                c.setUser_credit_amt(ResultsObj.getString("CreditAmount"));
                                c.setDob(ResultsObj.getString("dob"));
                                c.setGender(ResultsObj.getString("gender"));
                                c.setAge(ResultsObj.getString("age"));
                                c.setValid_from(ResultsObj.getString("valid_from"));
                                c.setValid_to(ResultsObj.getString("valid_to"));
                                c.setDesignation(ResultsObj.getString("designation"));
                                c.setCvv(ResultsObj.getString("cvv"));
                                c.setAdd1(ResultsObj.getString("address1"));
                                c.setAdd2(ResultsObj.getString("address2"));
                                c.setPincode(ResultsObj.getString("pincode"));

                                cust_data.add(c);
                            }
                            // A new adapter is built on each reload so the search box works on the
                            // fresh list.
                            adapter = new ReportsAdapter(AdminActivity.this, cust_data);
                            text.setAdapter(adapter);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            case 2:

                try {
                    // List and total are reset before parsing, so a null or empty reply shows the
                    // no-data state rather than the previous employee's rows.
                    disp_data.clear();
                    total_amt = 0.0;
                    if (result != null) {
                        JSONObject jsonObject = new JSONObject(result);
                        JSONArray jsonArray = jsonObject.getJSONArray("output");
                        if (jsonArray.length() > 0) {

                            for (int i = 0; i < jsonArray.length(); i++) {
                                Report report = new Report();
                                JSONObject d = jsonArray.getJSONObject(i);

                                // Bill dates are reformatted for display with
                                // Utility.change_format, and every row gets the picked employee's
                                // name, because the reply carries no name.
                                report.setBillDate(Utility.change_format(d.getString("BillDate")));
                                report.setCustomer_name(str_emp_name);
                                report.setLocName(d.getString("LocName"));
                                report.setBillNo(d.getString("BillNo"));
                                report.setAmount(d.getString("BillAmount"));
                                report.setBillType(d.getString("BillType"));
                                report.setPosNo(d.getString("POSNo"));

                                disp_data.add(report);
                            }
                        }
                    }

                    // With rows, the header, list, total and export button are shown; with none,
                    // only the no-data text is visible.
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
     * Adds each row's amount to total_amt, which the code-2 handler has reset to zero; amounts
     * "120.50" and "80" give 200.5, shown as "T Amt:(Rs) 200.5". Each amount is parsed with
     * Double.parseDouble, so it must be a numeric string.
     */
    private void setData() {
        tv_export_data.setVisibility(View.VISIBLE);

        for (int i = 0; i < disp_data.size(); i++) {
            total_amt = total_amt + Double.parseDouble(disp_data.get(i).getAmount());
        }
        tv_total_amt.setText("T Amt:(Rs) " + df2.format(total_amt));
        // A new adapter is set on every report, so the list shows only the current disp_data.
        reportDataAdapter = new ReportDataAdapter(AdminActivity.this, disp_data);
        lview.setAdapter(reportDataAdapter);
        reportDataAdapter.notifyDataSetChanged();
    }

    /**
     * Both export callbacks pass the written file to the same share dialog with the same message.
     */
    @Override
    public void asyncRespone_excel(File str_result) {
        Utility.Share_dialog(str_result, "Exporting data successfully", AdminActivity.this);
    }

    @Override
    public void asyncRespone_excel_report(File str_result) {
        Utility.Share_dialog(str_result, "Exporting data successfully", AdminActivity.this);
    }

}
