/*
 * Lets a user pick an existing employee and resubmit their details to the backend. onCreate binds
 * the form and, when a connection is available, requests the employee list. asyncRespone with code
 * 1 fills update_data and hands it to the autocomplete adapter. Choosing a suggestion copies the
 * matching employee into the str_ fields and the form. The update button re-reads the form through
 * isValidData and posts it with code 2, whose reply sends an audit post and shows a success or
 * failure dialog; the str_ fields carry values between these steps.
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
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateEmployee extends AppCompatActivity implements PostDataAsync.OnAsyncRequestComplete, View.OnClickListener {
    /**
     * Form inputs; the selection listener fills them and isValidData reads them back into the str_
     * fields.
     */
    EditText et_code, et_user_name, et_mobile, et_dob, et_age, et_valid_from, et_valid_to, et_add1, et_add2,
            et_pincode, et_cvv, et_credit_amt, et_designation;
    RadioGroup reg_gender_group;
    RadioButton male, female;
    Button btn_update_emp;
    Toolbar toolbar;
    AutoCompleteTextView text;
    LinearLayout lay_data_emp;
    /**
     * Employees from the last non-empty list response; the selection listener searches it by
     * mobile number.
     */
    ArrayList<Employee> update_data = new ArrayList<>();
    EmployeeAdapter adapter;
    /**
     * Current form values, written both when a suggestion is picked and when isValidData reads the
     * form; the update request sends these. str_gender starts as "M" so it holds a value before
     * any employee is chosen.
     */
    String str_code, str_name, str_mobile, str_dob, str_age, str_valid_from, str_valid_to, str_gender = "M",
            str_add1, str_add2, str_pincode, str_cvv, str_credit_amt, str_designation, str_pwd;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    CoordinatorLayout coordinatorLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_update_customer);

        //TOOLBAR code
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_24dp);
        toolbar.setTitle("Update Employee");
        toolbar.setTitleTextColor(Color.parseColor("#ffffff"));
        toolbar.setNavigationOnClickListener(view -> {
            finish();
        });

        coordinatorLayout = findViewById(R.id.coordinatorLayout);

        text = findViewById(R.id.autoCompleteTextView1);
        // Suggestions appear only after two characters are typed.
        text.setThreshold(2);

        // Read later in the update reply for the acting user's code stored under "EmpCode".
        preferences = getSharedPreferences("pref", Context.MODE_PRIVATE);
        editor = preferences.edit();

        lay_data_emp = findViewById(R.id.lay_data);
        et_code = findViewById(R.id.reg_ecode);
        et_user_name = findViewById(R.id.reg_emp_name);
        et_mobile = findViewById(R.id.reg_e_mobile);
        et_dob = findViewById(R.id.reg_e_dob);
        et_age = findViewById(R.id.reg_e_age);
        et_valid_from = findViewById(R.id.reg_e_valid_from);
        et_valid_to = findViewById(R.id.reg_e_valid_to);
        et_add1 = findViewById(R.id.reg_e_add1);
        et_add2 = findViewById(R.id.reg_e_add2);
        et_pincode = findViewById(R.id.reg_e_pincode);
        et_cvv = findViewById(R.id.reg_e_cvv);
        et_credit_amt = findViewById(R.id.reg_e_credit_amt);
        et_designation = findViewById(R.id.reg_e_designation);
        reg_gender_group = findViewById(R.id.reg_gender);
        male = findViewById(R.id.male);
        female = findViewById(R.id.female);
        btn_update_emp = findViewById(R.id.btn_upate_emp);

        // The employee list is only requested when Utility.ConnectionDetector reports a
        // connection; otherwise the autocomplete gets no adapter in this screen and nothing can be
        // picked.
        if (Utility.ConnectionDetector(this)) {
            get_data();
        } else {
            Snackbar.make(coordinatorLayout, "please select from date", Snackbar.LENGTH_SHORT).show();
        }

        // One listener handles the update button and the three date fields, dispatched by view id
        // in onClick.
        btn_update_emp.setOnClickListener(this);
        et_dob.setOnClickListener(this);
        et_valid_to.setOnClickListener(this);
        et_valid_from.setOnClickListener(this);


        // Picking a suggestion hides the keyboard and loads the chosen employee into the form.
        text.setOnItemClickListener((adapterView, view, i, l) -> {
            InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            in.hideSoftInputFromWindow(view.getWindowToken(), 0);
            // The mobile number is read from the second child of the suggestion row, so the row
            // view must be a LinearLayout with the mobile TextView at index 1; this number is the
            // key used to find the employee.
            str_mobile = ((TextView) ((LinearLayout) view).getChildAt(1)).getText().toString();
            System.out.println("updateddddd" + str_mobile);
            // Linear search: the first employee whose mobile matches, ignoring case, is loaded and
            // the loop breaks, so with duplicate numbers the earlier entry wins.
            for (int k = 0; k < update_data.size(); k++) {
                if (update_data.get(k).getMobile().equalsIgnoreCase(str_mobile)) {
                    str_code = update_data.get(k).geteCode();
                    str_credit_amt = update_data.get(k).getCreditAmount();
                    str_name = update_data.get(k).getUsername();
                    str_dob = update_data.get(k).getDob();
                    str_gender = update_data.get(k).getGender();
                    str_age = update_data.get(k).getAge();
                    str_valid_from = update_data.get(k).getValid_from();
                    str_valid_to = update_data.get(k).getValid_to();
                    str_add1 = update_data.get(k).getAdd1();
                    str_add2 = update_data.get(k).getAdd2();
                    str_pincode = update_data.get(k).getPincode();
                    str_cvv = update_data.get(k).getCvv();
                    str_designation = update_data.get(k).getDesignation();

                    // The detail layout is shown only once a match is found.
                    lay_data_emp.setVisibility(View.VISIBLE);
                    et_code.setText(str_code);
                    et_user_name.setText(str_name);
                    et_mobile.setText(str_mobile);
                    et_credit_amt.setText(str_credit_amt);
                    et_dob.setText(str_dob);
                    // Any gender value other than "M" (case ignored) checks the female button,
                    // e.g. "F" or "X".
                    if (str_gender.equalsIgnoreCase("M")) {
                        male.setChecked(true);
                    } else {
                        female.setChecked(true);
                    }
                    et_age.setText(str_age);
                    et_valid_from.setText(str_valid_from);
                    et_valid_to.setText(str_valid_to);
                    et_add1.setText(str_add1);
                    et_add2.setText(str_add2);
                    et_pincode.setText(str_pincode);
                    et_designation.setText(str_designation);
                    et_cvv.setText(str_cvv);
                    break;
                }
            }
        });
    }

    /**
     * Posts an empty parameter map; the reply comes back to asyncRespone with code 1.
     */
    private void get_data() {
        String lin = "http://shop-backend.example/services/hyper_mart/get_employee_count.php?";
        HashMap<String, String> hashMap = new HashMap<>();
        new PostDataAsync(this, lin, hashMap, 1, this).execute();
    }

    // pos 1: employee list loaded, pos 2: result of the update request
    @Override
    public void asyncRespone(String response, int pos) {
        System.out.println("ttttttt" + response);

        // Codes are the fourth PostDataAsync argument: 1 from get_data, 2 from the update button,
        // 5 from the audit post; 5 has no case here, so its reply is only printed.
        switch (pos) {
            case 1:
                if (response != null) {
                    try {
                        JSONObject object = new JSONObject(response);
                        JSONArray array = object.getJSONArray("output");
                        // An empty "output" array leaves the previous list and adapter untouched.
                        if (array.length() > 0) {
                            // Cleared before filling so a repeated load doesn't duplicate entries;
                            // if a row lacks any key, getString throws, the loop stops, and
                            // update_data keeps only the rows parsed so far with no new adapter.
                            update_data.clear();
                            for (int i = 0; i < array.length(); i++) {
                                Employee employee = new Employee();
                                JSONObject sub_array = array.getJSONObject(i);
                                employee.seteCode(sub_array.getString("eCode"));
                                employee.setUsername(sub_array.getString("username"));
                                employee.setMobile(sub_array.getString("mobile"));
                                employee.setCreditAmount(sub_array.getString("CreditAmount"));
                                employee.setDob(sub_array.getString("dob"));
                                employee.setGender(sub_array.getString("gender"));
                                employee.setAge(sub_array.getString("age"));
                                employee.setValid_from(sub_array.getString("valid_from"));
                                employee.setValid_to(sub_array.getString("valid_to"));
                                employee.setAdd1(sub_array.getString("address1"));
                                employee.setAdd2(sub_array.getString("address2"));
                                employee.setPincode(sub_array.getString("pincode"));
                                employee.setDesignation(sub_array.getString("designation"));
                                employee.setCvv(sub_array.getString("cvv"));
                                update_data.add(employee);
                            }

                            // A new adapter is built over update_data each time the list loads.
                            adapter = new EmployeeAdapter(this, update_data);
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
                        JSONObject object = new JSONObject(response);
                        JSONArray array = object.getJSONArray("output");
                        // Only the first element of "output" is read; its "status" drives both the
                        // audit text and the dialog.
                        JSONObject sub_array = array.getJSONObject(0);
                        // Acting user's code, "0" when none is stored.
                        String shop_admin_use_code = preferences.getString("EmpCode", "0");
                        HashMap<String, String> map = new HashMap<>();
                        map.put("e_admin_code", shop_admin_use_code);
                        // str_code still holds the value sent with the update, since the fields
                        // are only rewritten by isValidData or a new selection.
                        map.put("e_user_code", str_code);
                        map.put("emp_task", "Updating Employee");
                        map.put("emp_description", "update employee: " + str_code + " status: " + sub_array.getString("status"));
                        String lin_audit = "http://shop-backend.example/services/hyper_mart/emp_audit.php?";
                        // The audit post is sent before the status check, so it is made for every
                        // status, including failures.
                        new PostDataAsync(this, lin_audit, map, 5, this).execute();

                        // Statuses are compared ignoring case; any status other than these two
                        // shows no dialog.
                        if (sub_array.getString("status").equalsIgnoreCase("Updated successfully")) {
                            Utility.show_success("Update Employee", "Data updated successfully", this);
                        } else if (sub_array.getString("status").equalsIgnoreCase("Mobile Number Already Exists")) {
                            Utility.show_failure("Update Employee", "Employee exists with same mobile number", this);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_upate_emp:
                // Both checks must pass; isValidData also refreshes every str_ field from the
                // form, so the request sends what is on screen.
                if (Utility.ConnectionDetector(this) && isValidData()) {
                    // Converted only after validation; str_dob keeps the converted text until
                    // isValidData reads the field again, so a second tap starts from the field's
                    // text, not from this value.
                    str_dob = Utility.change_format1(str_dob);
                    String lin = "http://shop-backend.example/services/hyper_mart/employee_mart_add.php?";
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("eCode", str_code);
                    hashMap.put("username", str_name);
                    hashMap.put("mobile", str_mobile);
                    hashMap.put("CreditAmount", str_credit_amt);
                    hashMap.put("dob", str_dob);
                    hashMap.put("gender", str_gender);
                    hashMap.put("age", str_age);
                    hashMap.put("valid_from", str_valid_from);
                    hashMap.put("valid_to", str_valid_to);
                    hashMap.put("address1", str_add1);
                    hashMap.put("address2", str_add2);
                    hashMap.put("pincode", str_pincode);
                    hashMap.put("designation", str_designation);
                    hashMap.put("cvv", str_cvv);
                    // Every value sent is a str_ field just refreshed by isValidData; Flag is
                    // fixed at "U" for this request.
                    hashMap.put("Flag", "U");
                    new PostDataAsync(this, lin, hashMap, 2, this).execute();
                }
                break;

            case R.id.reg_e_dob:
                // Date of birth uses getDateDialog while both validity dates use getDateDialog1.
                Utility.getDateDialog(this, et_dob);
                break;

            case R.id.reg_e_valid_from:
                Utility.getDateDialog1(UpdateEmployee.this, et_valid_from);
                break;

            case R.id.reg_e_valid_to:
                Utility.getDateDialog1(UpdateEmployee.this, et_valid_to);
                break;
        }
    }

    /**
     * Copies every form value into the str_ fields, then checks the required ones in a fixed
     * order; the first failure shows a Snackbar, takes focus and returns false. Employee code and
     * credit amount are copied but not checked. Gender becomes "F" only when the female button is
     * checked, otherwise "M".
     */
    boolean isValidData() {
        boolean valid = false;
        View focus = null;
        str_code = et_code.getText().toString();
        str_name = et_user_name.getText().toString();
        str_mobile = et_mobile.getText().toString();
        str_dob = et_dob.getText().toString();
        str_age = et_age.getText().toString();
        str_valid_from = et_valid_from.getText().toString();
        str_valid_to = et_valid_to.getText().toString();
        str_pincode = et_pincode.getText().toString();
        str_add1 = et_add1.getText().toString();
        str_add2 = et_add2.getText().toString();
        str_designation = et_designation.getText().toString();
        str_cvv = et_cvv.getText().toString();
        str_credit_amt = et_credit_amt.getText().toString();
        str_gender = female.isChecked() ? "F" : "M";

        if (TextUtils.isEmpty(str_name)) {
            focus = et_user_name;
            Snackbar.make(coordinatorLayout, "pleas enter employee name", Snackbar.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(str_mobile) || str_mobile.length() < 10) {
            focus = et_mobile;
            Snackbar.make(coordinatorLayout, "pleas enter valid mobile number", Snackbar.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(str_dob)) {
            focus = et_dob;
            Snackbar.make(coordinatorLayout, "pleas enter employee dob", Snackbar.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(str_valid_from)) {
            focus = et_valid_from;
            Snackbar.make(coordinatorLayout, "pleas enter employee valid from", Snackbar.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(str_valid_to)) {
            focus = et_valid_to;
            Snackbar.make(coordinatorLayout, "pleas enter employee valid to", Snackbar.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(str_age)) {
            focus = et_age;
            Snackbar.make(coordinatorLayout, "pleas enter employee age", Snackbar.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(str_cvv)) {
            focus = et_cvv;
            Snackbar.make(coordinatorLayout, "pleas enter employee cvv", Snackbar.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(str_add1)) {
            focus = et_add1;
            Snackbar.make(coordinatorLayout, "pleas enter employee address1", Snackbar.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(str_add2)) {
            focus = et_add2;
            Snackbar.make(coordinatorLayout, "pleas enter employee address2", Snackbar.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(str_pincode)) {
            focus = et_pincode;
            Snackbar.make(coordinatorLayout, "pleas enter employee pin code", Snackbar.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(str_designation)) {
            focus = et_designation;
            Snackbar.make(coordinatorLayout, "pleas enter employee designation", Snackbar.LENGTH_SHORT).show();
        } else {
            valid = true;
        }
        // Every failing branch sets focus, so it is non-null whenever valid is false.
        if (!valid) {
            focus.requestFocus();
        }
        return valid;
    }
}
