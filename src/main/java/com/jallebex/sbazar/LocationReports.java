/*
 * Runs a report screen where the user picks a date range and a location code, asks the server for
 * the bills in that range, and shows them in a list with their total. Tapping the fetch button
 * builds a PostDataAsync request with code 1, whose reply comes back through asyncRespone. That
 * method fills disp_data and total_bill, then switches the views and binds the adapter. The export
 * link checks storage permission first. Once it is granted, it hands the same disp_data and
 * total_bill to ExcelSheetPrepare_ReportLocation, whose file returns through
 * asyncRespone_excel_report to a share dialog.
 */
package com.jallebex.sbazar;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocationReports extends AppCompatActivity implements PostDataAsync.OnAsyncRequestComplete, View.OnClickListener, ExcelSheetPrepare_ReportLocation.OnAsyncRequestComplete {
    Button btn_get_reports, dialog_ok, dialog_cancel;
    ReportDataAdapter reportDataAdapter;
    EditText et_from, et_to, loca_code;

    PostDataAsync post_data;
    TextView tv_no_data, alert_text;
    ListView lview;
    Toolbar toolbar;
    LinearLayout relativeLayout1;
    /**
     * Rows of the latest response, reused across requests; both the list adapter and the export
     * read this same list.
     */
    ArrayList<Report> disp_data = new ArrayList<Report>();
    TextView tv_total_bill, tv_export_data; //export to excel
    /**
     * Stays null until a response carries "total", and keeps the previous value if a later
     * response has none; export receives it as is.
     */
    Double total_bill;
    /**
     * Request code passed with the runtime storage-permission request.
     */
    private static final int EXTERNAL_STORAGE_PERMISSION_CONSTANT = 100;
    /**
     * Request code used when opening this app's system settings page.
     */
    private static final int REQUEST_PERMISSION_SETTING = 101;
    /**
     * Holds a flag keyed by the permission name, set once storage permission has been asked, so a
     * later click can tell a first request from a repeated refusal.
     */
    SharedPreferences permissionStatus;
    /**
     * Set to true when the user is sent to the settings page.
     */
    boolean sentToSettings = false;
    CustomDialog signup_dialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_reports);
        permissionStatus = getSharedPreferences("permissionStatus", MODE_PRIVATE);
        et_from = findViewById(R.id.from_date);
        et_to = findViewById(R.id.to_date);
        loca_code = findViewById(R.id.loca_code);
        btn_get_reports = findViewById(R.id.btn_get);
        tv_total_bill = findViewById(R.id.total_bill);
        tv_no_data = findViewById(R.id.tv_no_data);
        tv_export_data = findViewById(R.id.tv_export_data);
        relativeLayout1 = findViewById(R.id.relativeLayout1);
        lview = findViewById(R.id.listview);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_24dp);
        toolbar.setTitle("Report Data");
        toolbar.setTitleTextColor(Color.parseColor("#FFFFFF"));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        et_from.setOnClickListener(this);
        et_to.setOnClickListener(this);
        tv_export_data.setOnClickListener(this);

        btn_get_reports.setOnClickListener(view -> {
            // Both dates must be filled; otherwise only a toast is shown and no request is made.
            if (et_from.getText().toString().length() != 0 && et_to.getText().toString().length() != 0) {
                String from_date = Utility.change_format1(et_from.getText().toString());
                String to_date = Utility.change_format1(et_to.getText().toString());
                String api = "http://api.example/services/store/get_total_bill_amt.php?";
                HashMap<String, String> datas = new HashMap<>();
                // The range travels as one value joined by "~", each date first reformatted by
                // Utility.change_format1.
                datas.put("BillDate", from_date + "~" + to_date);
                // The location code is sent as typed and may be empty.
                datas.put("LocCode", loca_code.getText().toString());
                // Request code 1 is what asyncRespone matches to recognise this reply.
                post_data = new PostDataAsync(LocationReports.this, api, datas, 1, LocationReports.this);
                post_data.execute();
            } else
                Toast.makeText(LocationReports.this, "please select period", Toast.LENGTH_SHORT).show();
        });
    }

    @Override
    public void asyncRespone(String result, int requestcode) {
        // Only the bill-report reply (code 1) is handled; other codes are ignored.
        if (requestcode == 1) {
            try {
                // Old rows are cleared first so a null or empty reply ends in the no-data view
                // rather than showing stale rows.
                disp_data.clear();
                if (result != null) {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray jsonArray = jsonObject.getJSONArray("records");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Report report = new Report();
                        JSONObject object = jsonArray.getJSONObject(i);
                        // Every record must carry all seven keys; a missing one throws, skips to
                        // the catch and leaves the views as they were.
                        report.setBillDate(Utility.change_format(object.getString("BillDate")));
                        report.setLocName(object.getString("LocName"));
                        report.setBillNo(object.getString("BillNo"));
                        report.setAmount(object.getString("BillAmount"));
                        report.setBillType(object.getString("BillType"));
                        report.setPosNo(object.getString("POSNo"));
                        report.setUsername(object.getString("username"));
                        disp_data.add(report);
                    }
                    // The total is optional. A value such as "1250.50" becomes 1250.5 in
                    // total_bill, while the label shows the raw text "Total Amt:(Rs) 1250.50";
                    // non-numeric text throws before the list is shown.
                    if (jsonObject.has("total")) {
                        total_bill = Double.valueOf(jsonObject.getString("total"));
                        tv_total_bill.setText("Total Amt:(Rs) " + jsonObject.getString("total"));
                    }
                }
                // The list, header and export link are shown only when at least one row was
                // parsed; otherwise only the no-data text is visible.
                if (disp_data.size() > 0) {
                    relativeLayout1.setVisibility(View.VISIBLE);
                    lview.setVisibility(View.VISIBLE);
                    tv_export_data.setVisibility(View.VISIBLE);
                    tv_no_data.setVisibility(View.GONE);
                    setData();
                } else {
                    relativeLayout1.setVisibility(View.GONE);
                    lview.setVisibility(View.GONE);
                    tv_export_data.setVisibility(View.GONE);
                    tv_no_data.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private void setData() {
        // A fresh adapter is built over the shared list on every successful load.
        reportDataAdapter = new ReportDataAdapter(LocationReports.this, disp_data);
        lview.setAdapter(reportDataAdapter);
        reportDataAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.from_date:
                Utility.getDateDialog(LocationReports.this, et_from);
                break;
            case R.id.to_date:
                Utility.getDateDialog(LocationReports.this, et_to);
                break;
            case R.id.tv_export_data:
                // Without permission there are three paths. If the system wants a rationale, a
                // dialog explains and then requests. If the stored flag says it was asked before,
                // a dialog leads to app settings. Otherwise the permission is requested directly.
                if (ActivityCompat.checkSelfPermission(LocationReports.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(LocationReports.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        signup_dialog = new CustomDialog(LocationReports.this, R.layout.dialog_error_alert2);
                        alert_text = signup_dialog.findViewById(R.id.alerttext);
                        dialog_ok = signup_dialog.findViewById(R.id.ok);
                        dialog_cancel = signup_dialog.findViewById(R.id.cancel);
                        signup_dialog.show();
                        alert_text.setText("This app needs storage permission.");
                        dialog_ok.setOnClickListener(view -> {
                            signup_dialog.cancel();
                            ActivityCompat.requestPermissions(LocationReports.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, EXTERNAL_STORAGE_PERMISSION_CONSTANT);
                        });
                        dialog_cancel.setOnClickListener(view -> signup_dialog.dismiss());
                    } else if (permissionStatus.getBoolean(Manifest.permission.WRITE_EXTERNAL_STORAGE, false)) {
                        signup_dialog = new CustomDialog(LocationReports.this, R.layout.dialog_error_alert2);
                        alert_text = signup_dialog.findViewById(R.id.alerttext);
                        dialog_ok = signup_dialog.findViewById(R.id.ok);
                        dialog_cancel = signup_dialog.findViewById(R.id.cancel);
                        alert_text.setText("This app needs storage permission.");
                        signup_dialog.show();
                        dialog_ok.setOnClickListener(view -> {
                            signup_dialog.cancel();
                            sentToSettings = true;
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
                            Toast.makeText(getBaseContext(), "Go to Permissions to Grant Storage", Toast.LENGTH_LONG).show();
                        });
                        dialog_cancel.setOnClickListener(view -> signup_dialog.dismiss());
                    } else {
                        //just request the permission
                        ActivityCompat.requestPermissions(LocationReports.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, EXTERNAL_STORAGE_PERMISSION_CONSTANT);
                    }
                    // The flag is written after whichever path ran, so the settings-dialog path
                    // can only be reached on a later click.
                    SharedPreferences.Editor editor = permissionStatus.edit();
                    editor.putBoolean(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
                    editor.commit();
                } else {
                    // Export runs only when permission is already granted; the period label joins
                    // the raw date texts with " - ".
                    new ExcelSheetPrepare_ReportLocation(LocationReports.this, disp_data, et_from.getText().toString() + " - " + et_to.getText().toString(), loca_code.getText().toString(), total_bill, LocationReports.this).execute();
                }
                break;
        }
    }

    @Override
    public void asyncRespone_excel_report(File result) {
        // Receives the generated file and offers it through the share dialog.
        Utility.Share_dialog(result, "Exporting data successfully", LocationReports.this);
    }
}
