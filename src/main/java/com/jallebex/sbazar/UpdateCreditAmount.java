/*
 * Lets a user pick an employee, change that employee's credit amount and confirm the change with a
 * one-time code. onCreate loads the employee list (request 1) into a ReportsAdapter on the
 * autocomplete field; picking a suggestion fills the form from update_data and disables the update
 * button. Generating a code (request 3) sends the employee code, typing six characters verifies it
 * (request 4), and only a valid reply enables the button. Pressing it posts mobile and amount
 * (request 2), whose reply triggers an audit post (request 5) and a success or failure dialog;
 * every reply arrives in asyncRespone and is dispatched by request code.
 */
package com.jallebex.sbazar;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateCreditAmount extends AppCompatActivity implements PostDataAsync.OnAsyncRequestComplete {
    Toolbar toolbar;
    /**
     * Employee rows filled by request 1; the selection handler looks up the picked name here to
     * fill the form.
     */
    ArrayList<Report> update_data = new ArrayList<>();
    ReportsAdapter adapter;
    ImageView gifImageView;
    AutoCompleteTextView text;
    /**
     * str_e_code and str_previous_amt are set when an employee is selected and read later when
     * building the audit entry, so the audit always describes the last selected employee.
     */
    String str_e_code = "", str_emp_name = "", str_emp_mobile = "", str_emp_credit = "", search_str,str_previous_amt;
    EditText et_user_name, et_emp_code, et_mobile, et_credit_amount, et_credit_otp;
    TextView tv_employee, tv_generate_otp, tv_otp_sent;
    LinearLayout lay_data_emp;
    Button btn_upate_amount;
    CoordinatorLayout coordinatorLayout;

    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_update_credit_amt);

        et_user_name = findViewById(R.id.user_name);
        et_emp_code = findViewById(R.id.emp_code);
        et_mobile = findViewById(R.id.mobile_number);
        et_credit_amount = findViewById(R.id.credit_amount);
        et_credit_otp = findViewById(R.id.credit_otp);
        tv_generate_otp = findViewById(R.id.tv_generate_otp);
        tv_otp_sent = findViewById(R.id.tv_otp_sent);

        coordinatorLayout = findViewById(R.id.coordinatorLayout);

        tv_employee = findViewById(R.id.tv_employee);

        lay_data_emp = findViewById(R.id.lay_data);

        btn_upate_amount = findViewById(R.id.btn_upate_amount);

        preferences = getSharedPreferences("pref", MODE_PRIVATE);
        editor = preferences.edit();

        toolbar = findViewById(R.id.toolbar);
        gifImageView = findViewById(R.id.GifImageView);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_24dp);
        toolbar.setTitle("Update Credit Amount");
        toolbar.setTitleTextColor(Color.parseColor("#ffffff"));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Clearing the code field and hiding the status icon keeps an earlier verdict from showing
        // while a new code is requested.
        tv_generate_otp.setOnClickListener(view->{
            et_credit_otp.setText("");
            gifImageView.setVisibility(View.INVISIBLE);
            generate_otp_update();
        });
        text = findViewById(R.id.autoCompleteTextView1);
        // Suggestions appear once two characters have been typed.
        text.setThreshold(2);

        // The employee list is requested only here, once per creation of the screen.
        if (Utility.ConnectionDetector(UpdateCreditAmount.this)) {
            get_data();

        } else {
            Snackbar.make(coordinatorLayout, "please select from date", Snackbar.LENGTH_SHORT).show();
        }
        // ItemSelect When Click
        text.setOnItemClickListener((adapterView, view, i, l) -> {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            // The picked row is read as a LinearLayout whose first child is the TextView holding
            // the name, so the report_item layout must keep that structure.
            LinearLayout selectedRow = (LinearLayout) view;
            TextView textView = (TextView) selectedRow.getChildAt(0);
            search_str = textView.getText().toString();
            // The first employee whose name matches ignoring case is used, so two employees with
            // the same name both resolve to the earlier one in update_data.
            for (int j = 0; j < update_data.size(); j++) {
                if (update_data.get(j).getUser_name().equalsIgnoreCase(search_str)) {
                    str_e_code = update_data.get(j).getE_code1();
                    str_emp_credit = update_data.get(j).getCreditAmount();
                    str_emp_mobile = update_data.get(j).getUser_mobile();
                    str_emp_name = update_data.get(j).getUser_name();

                    lay_data_emp.setVisibility(View.VISIBLE);
                    tv_employee.setText("Data fetched for respective employee");
                    et_user_name.setText(str_emp_name);
                    et_mobile.setText(str_emp_mobile);
                    et_emp_code.setText(str_e_code);
                    et_credit_amount.setText(str_emp_credit);
                    str_previous_amt = str_emp_credit;
                    et_credit_otp.setText("");
                    // The button stays disabled until a code is verified for the newly chosen
                    // employee.
                    btn_upate_amount.setEnabled(false);
                    break;
                }
            }
        });
        btn_upate_amount.setOnClickListener(view -> {
            // Only presence is checked; the amount text is sent to the server exactly as typed.
            if(et_credit_amount.getText().toString().length()==0){
                Snackbar.make(coordinatorLayout, "please enter credit amount", Snackbar.LENGTH_SHORT).show();
            }else if(et_credit_otp.getText().toString().length()==0){
                Snackbar.make(coordinatorLayout, "please enter otp to verify", Snackbar.LENGTH_SHORT).show();
            }else{
                update_credit_amt();
            }

        });
        et_credit_otp.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Verification fires whenever the field reaches six characters, so each edit that
                // returns to six characters sends another check; clearing the field hides the icon
                // but leaves the button state as it was.
                if (editable.length() == 6) {
                    verify_otp_update();
                }else if(editable.length() ==0){
                    gifImageView.setVisibility(View.INVISIBLE);

                }
            }
        });
    }

    private void verify_otp_update() {
        HashMap<String, String> values = new HashMap<>();
        values.put("otp", et_credit_otp.getText().toString());
        // Request code 4 routes the reply to the verification branch of asyncRespone.
        new PostDataAsync(UpdateCreditAmount.this, "http://api.example/services/hyper_mart/otp_verify_update.php?", values, 4, UpdateCreditAmount.this).execute();

    }

    private void generate_otp_update() {
        HashMap<String, String> values = new HashMap<>();
        values.put("ecode", et_emp_code.getText().toString());
        // The code is generated for whatever is in the employee code field; request code 3 routes
        // the reply to the branch that shows the sent message.
        new PostDataAsync(UpdateCreditAmount.this, "http://api.example/services/hyper_mart/generate_otp_update.php?", values, 3, UpdateCreditAmount.this).execute();
    }

    private void update_credit_amt() {
        HashMap<String, String> values = new HashMap<>();
        values.put("param1", et_mobile.getText().toString());
        values.put("param2", et_credit_amount.getText().toString());
        // The server receives the mobile as param1 and the new amount as param2; the reply is
        // handled under request code 2.
        new PostDataAsync(UpdateCreditAmount.this, "http://api.example/services/hyper_mart/update_credit_amt.php?", values, 2, UpdateCreditAmount.this).execute();
    }

    private void get_data() {
        HashMap<String, String> values = new HashMap<>();
        // Posts an empty body; request code 1 routes the employee list to the loading branch.
        new PostDataAsync(UpdateCreditAmount.this, "http://api.example/services/hyper_mart/get_employee_count.php?", values, 1, UpdateCreditAmount.this).execute();
    }


    @Override
    public void asyncRespone(String response, int requestCode) {
        System.out.println("ttttttt" + response);
        switch (requestCode) {
            case 1:
                if (response != null) {
                    try {
                        JSONObject jobj = new JSONObject(response);
                        JSONArray jsonarray = jobj.getJSONArray("output");
                        // An empty output array keeps the previous list and adapter in place.
                        if (jsonarray.length() > 0) {
                            update_data.clear();
                            for (int i = 0; i < jsonarray.length(); i++) {
                                Report report = new Report();
                                JSONObject jobj1 = jsonarray.getJSONObject(i);
                                report.setE_code1(jobj1.getString("eCode"));
                                report.setUser_name(jobj1.getString("username"));
                                report.setUser_mobile(jobj1.getString("mobile"));
                                report.setCreditAmount(jobj1.getString("CreditAmount"));
                                update_data.add(report);
                            }
                            // A new adapter is built on each load so its filter snapshot holds the
                            // fresh list.
                            adapter = new ReportsAdapter(this, update_data);
                            text.setAdapter(adapter);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                break;
            case 2:
                if (response != null) {
                    try {
                        JSONObject jobj = new JSONObject(response);
                        JSONArray array = jobj.getJSONArray("output");
                        // Only the first element of the output array is read for the update
                        // status.
                        JSONObject jo = array.getJSONObject(0);
                        // The acting user's code comes from EmpCode in preferences and defaults to
                        // "0" when absent.
                        String str_e_code_update = preferences.getString("EmpCode", "0");
                        HashMap<String, String> mMap = new HashMap<>();
                        mMap.put("e_admin_code", str_e_code_update);
                        mMap.put("e_user_code", str_e_code);
                        mMap.put("emp_task", "Update Credit Amount");
                        // With a new amount of 500, a previous amount of 300 and status "1", the
                        // description reads "updating amount as:500 from amt: 300 status:1".
                        mMap.put("emp_description", "updating amount as:" + et_credit_amount.getText().toString()+
                                " from amt: "+str_previous_amt+ " status:"+jo.getString("status"));
                        // The audit entry is posted before the dialog and whatever the status, so
                        // failed attempts are recorded too.
                        new PostDataAsync(UpdateCreditAmount.this, "http://api.example/services/hyper_mart/emp_audit.php?", mMap, 5, UpdateCreditAmount.this).execute();
                         // A status of "0" is shown as a failure; any other value is shown as a
                         // success.
                         if(jo.getString("status").equalsIgnoreCase("0")){
                            Utility.show_failure("Update Credit Amount","Data already exists",UpdateCreditAmount.this);
                         }else{
                             Utility.show_success("Update Credit Amount","Data updated successfully",UpdateCreditAmount.this);
                         }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 3:
                if (response != null) {
                    try {
                        JSONObject jobj = new JSONObject(response);
                        // The server's message is shown only when status is true; otherwise the
                        // label keeps its previous text.
                        if (jobj.getBoolean("status")) {
                            tv_otp_sent.setText(jobj.getString("message"));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 4:
                if (response != null) {
                    try {
                        JSONObject jobj = new JSONObject(response);
                        // Only the two exact messages, ignoring case, change the icon image and
                        // the button; any other message with a true status makes the icon visible
                        // with its previous image and leaves the button as it was.
                        if (jobj.getBoolean("status")) {
                            gifImageView.setVisibility(View.VISIBLE);
                            if (jobj.getString("message").equalsIgnoreCase("In Valid OTP")) {
                                gifImageView.setImageResource(R.drawable.error);
                                btn_upate_amount.setEnabled(false);
                            }else if (jobj.getString("message").equalsIgnoreCase("OTP Valid Successfully")){
                                gifImageView.setImageResource(R.drawable.checked);
                                btn_upate_amount.setEnabled(true);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
        }
    }
}
