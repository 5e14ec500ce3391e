/*
 * Collects an employee's details, including gender from a radio group and three dates from picker
 * dialogs, and posts them to a registration service. The register button first checks the
 * connection and then calls isValidData, which copies every field into the str_ fields and checks
 * them in a fixed order. onClick then builds the request from those fields with Flag "I" and
 * request code 1. asyncRespone reads the first status in the reply, posts an audit record with
 * request code 5 and shows a dialog for the known statuses.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegisterEmployee extends AppCompatActivity implements View.OnClickListener, PostDataAsync.OnAsyncRequestComplete
{
	RadioButton            male, female;
	String                 str_code;
	EditText               et_code, et_user_name, et_mobile, et_dob, et_age, et_valid_from, et_valid_to,
						   et_add1, et_add2, et_pincode, et_cvv, et_credit_amt, et_designation;
	Toolbar                toolbar;
	Button                 btn_reg_cust;
	CoordinatorLayout      coordinatorLayout;
	String                 str_name, str_mobile, str_dob, str_age, str_valid_from, str_valid_to,
						   str_add1, str_add2, str_pincode, str_cvv, str_credit_amt, str_designation;
	SharedPreferences      preferences;
	SharedPreferences.Editor editor;
	RadioGroup             reg_gender_group;
	/**
	 * Stays "M" until the radio group reports a change.
	 */
	String                 str_gender	    = "M";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_register_employee);
		//		getting view from xml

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

		//		setting up toolbar

		toolbar = findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.drawable.ic_arrow_24dp);
		toolbar.setTitle("Register Employee");
		toolbar.setTitleTextColor(Color.parseColor("#ffffff"));
		toolbar.setNavigationOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				finish();
			}
		});

		coordinatorLayout = findViewById(R.id.coordinatorLayout);

		reg_gender_group = findViewById(R.id.reg_gender);
		male = findViewById(R.id.male);
		female = findViewById(R.id.female);
		btn_reg_cust = findViewById(R.id.register_employee);
		preferences=getSharedPreferences("pref", Context.MODE_PRIVATE);
		editor=preferences.edit();
		// Any check state other than male being checked, including a cleared group, sets "F".
		reg_gender_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				if (male.isChecked())
				{
					str_gender = "M";
				}
				else
				{
					str_gender = "F";
				}
			}
		});

		//		listening listeners

		btn_reg_cust.setOnClickListener(this);
		et_dob.setOnClickListener(this);
		// Tapping either validity field opens getDateDialog1, while the birth date field opens
		// getDateDialog.
		et_valid_to.setOnClickListener(this);
		et_valid_from.setOnClickListener(this);
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.reg_e_dob:
				Utility.getDateDialog(this, et_dob);

				break;
			case R.id.reg_e_valid_from:
				Utility.getDateDialog1(this, et_valid_from);
				break;
			case R.id.reg_e_valid_to:
				Utility.getDateDialog1(this, et_valid_to);
				break;
			case R.id.register_employee:
				// The && short-circuits, so with no connection no field is read or checked.
				if (Utility.ConnectionDetector(this) && isValidData())
				{
					// Only the birth date is converted, and only after validation, so isValidData
					// checked the raw text. The validity dates are sent as they appear in their
					// fields.
					str_dob = Utility.change_format1(str_dob);
					HashMap<String, String> postData = new HashMap<String, String>();
					postData.put("eCode", str_code);
					postData.put("username", str_name);
					postData.put("mobile", str_mobile);
					postData.put("CreditAmount", str_credit_amt);
					postData.put("dob", str_dob);
					postData.put("gender", str_gender);
					postData.put("age", str_age);
					postData.put("valid_from", str_valid_from);
					postData.put("valid_to", str_valid_to);
					postData.put("address1", str_add1);
					postData.put("address2", str_add2);
					postData.put("pincode", str_pincode);
					postData.put("designation", str_designation);
					postData.put("cvv", str_cvv);
					// "I" is always sent in the request.
					postData.put("Flag", "I");
					// Request code 1 is the only one asyncRespone acts on.
					new PostDataAsync(this, "http://shop-services.example/services/hyper_mart/employee_mart_add.php?", postData, 1, this).execute();
				}
				break;
		}
	}

	/**
	 * Copies all thirteen text fields before checking any of them, so the str_ fields are
	 * refreshed even when validation fails. Code, name, mobile, dob, valid from, valid to, age,
	 * cvv, credit amount, address 1, address 2, pin code and designation are checked in that
	 * order. Only the first failure gives a snackbar and focus.
	 */
	boolean isValidData()
	{
		View    view            = null;
		boolean is_admin_valid = true;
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

		// Codes shorter than ten characters are rejected, for example nine characters fails and
		// ten or more passes; there is no upper limit or character check.
		if (TextUtils.isEmpty(str_code)||et_code.getText().toString().length()<10)
		{
			view = et_code;
			Snackbar.make(coordinatorLayout, "pleas enter valid employee code", Snackbar.LENGTH_SHORT).show();
			is_admin_valid = false;
		}
		else if (TextUtils.isEmpty(str_name))
		{
			view = et_user_name;
			Snackbar.make(coordinatorLayout, "pleas enter employee name", Snackbar.LENGTH_SHORT).show();
			is_admin_valid = false;
		}
		else if (TextUtils.isEmpty(str_mobile)||str_mobile.length()<10)
		{
			view = et_mobile;
			Snackbar.make(coordinatorLayout, "pleas enter valid mobile number", Snackbar.LENGTH_SHORT).show();
			is_admin_valid = false;
		}
		else if (TextUtils.isEmpty(str_dob))
		{
			view = et_dob;
			Snackbar.make(coordinatorLayout, "pleas enter employee dob", Snackbar.LENGTH_SHORT).show();
			is_admin_valid = false;
		}
		else if (TextUtils.isEmpty(str_valid_from))
		{
			view = et_valid_from;
			Snackbar.make(coordinatorLayout, "pleas enter employee valid from", Snackbar.LENGTH_SHORT).show();
			is_admin_valid = false;
		}
		else if (TextUtils.isEmpty(str_valid_to))
		{
			view = et_valid_to;
			Snackbar.make(coordinatorLayout, "pleas enter employee valid to", Snackbar.LENGTH_SHORT).show();
			is_admin_valid = false;
		}
		else if (TextUtils.isEmpty(str_age))
		{
			view = et_age;
			Snackbar.make(coordinatorLayout, "pleas enter employee age", Snackbar.LENGTH_SHORT).show();
			is_admin_valid = false;
		}
		else if (TextUtils.isEmpty(str_cvv))
		{
			view = et_cvv;
			Snackbar.make(coordinatorLayout, "pleas enter employee cvv", Snackbar.LENGTH_SHORT).show();
			is_admin_valid = false;
		}
		else if (TextUtils.isEmpty(str_credit_amt))
		{
			view = et_credit_amt;
			Snackbar.make(coordinatorLayout, "pleas enter credit amount", Snackbar.LENGTH_SHORT).show();
			is_admin_valid = false;
		}
		else if (TextUtils.isEmpty(str_add1))
		{
			view = et_add1;
			Snackbar.make(coordinatorLayout, "pleas enter employee address1", Snackbar.LENGTH_SHORT).show();
			is_admin_valid = false;
		}
		else if (TextUtils.isEmpty(str_add2))
		{
			view = et_add2;
			Snackbar.make(coordinatorLayout, "pleas enter employee address2", Snackbar.LENGTH_SHORT).show();
			is_admin_valid = false;
		}
		else if (TextUtils.isEmpty(str_pincode))
		{
			view = et_pincode;
			Snackbar.make(coordinatorLayout, "pleas enter employee pin code", Snackbar.LENGTH_SHORT).show();
			is_admin_valid = false;
		}
		else if (TextUtils.isEmpty(str_designation))
		{
			view = et_designation;
			Snackbar.make(coordinatorLayout, "pleas enter employee designation", Snackbar.LENGTH_SHORT).show();
			is_admin_valid = false;
		}
		if (!is_admin_valid)
		{
			// Every failing branch assigns view, so it is non-null here.
			view.requestFocus();
		}
		return is_admin_valid;
	}

	@Override
	public void asyncRespone(String result, int flag)
	{
		// The audit request uses code 5, so its reply also arrives here and is skipped.
		if (flag == 1)
		{
			if (result != null)
			{
				try
				{
					JSONObject jsonObject = new JSONObject(result);
					JSONArray  jsonArray  = jsonObject.getJSONArray("output");
					// An empty "output" array, or a first element without "status", produces no
					// audit record and no dialog.
					if (jsonArray.length() > 0)
					{
						JSONObject jObj = jsonArray.getJSONObject(0);
						if(jObj.has("status"))
						{
							// Falls back to "0" when no "EmpCode" has been stored.
							String temp = preferences.getString("EmpCode","0");

							HashMap<String,String> postData=new HashMap<String, String>();
							postData.put("e_admin_code",temp);
							// str_code holds the code captured by the last isValidData call, not
							// the field's current text.
							postData.put("e_user_code",str_code);
							postData.put("emp_task","Register Employee");
							postData.put("emp_description","registering employee: "+ str_code +" status: "+ jObj.getString("status"));
							// The audit post is sent for every status the server returns, before
							// the dialog is chosen.
							new PostDataAsync(this, "http://shop-services.example/services/hyper_mart/emp_audit.php?",postData,5,this).execute();

							// Matching ignores case; any status other than these three shows no
							// dialog.
							if(jObj.getString("status").equalsIgnoreCase("Employee Registered successfully"))
							{
								Utility.show_success("Employee Registration","Employee Registered Successfully",this);
							}
							else if(jObj.getString("status").equalsIgnoreCase("Employee Already Registered"))
							{
								Utility.show_failure("Employee Registration","Employee already registered with same employee code",this);
							}
							else if(jObj.getString("status").equalsIgnoreCase("Mobile Number Already Exists"))
							{
								Utility.show_failure("Employee Registration","Employee already registered with same mobile number",this);

							}
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}
}
