/*
 * Runs one POST through Utility.PostDataToServer on a background thread, showing a progress dialog
 * during the call. The caller gets the response string back on the UI thread, together with the
 * request code it supplied. The result is null if the call throws.
 */
package com.jallebex.sbazar;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.HashMap;

public class PostDataAsync extends AsyncTask<Object, Object, String>
{
	String                 url;
	String                 result_string;
	HashMap<String, String> input_data;
	Context                context;
	OnAsyncRequestComplete caller;
	int                    request_code;
	ProgressDialog         progressdialog;

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		// The dialog is built in the constructor, so it exists before execute() shows it here.
		progressdialog.show();
	}

	public PostDataAsync(Context context, String url, HashMap<String, String> input_data, int request_code, OnAsyncRequestComplete caller)
	{
		this.caller = caller;
		this.context = context;
		this.url = url;
		this.request_code = request_code;
		this.input_data = input_data;
		progressdialog = new ProgressDialog(this.context);
		progressdialog.setMessage("Please Wait....");
		progressdialog.setCanceledOnTouchOutside(false);
	}

	@Override
	protected String doInBackground(Object... params)
	{
		try
		{
			result_string = Utility.PostDataToServer(url, input_data);
			Log.v("result_string_login>>>>", "" + result_string);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result_string;
	}

	@Override
	protected void onPostExecute(String result)
	{
		super.onPostExecute(result);
		progressdialog.dismiss();
		// The dialog is dismissed before the callback, so the callback can open its own dialogs.
		// request_code comes back as flag so one listener can tell its requests apart.
		caller.asyncRespone(result, request_code);
	}

	public interface OnAsyncRequestComplete
	{
		public void asyncRespone(String result, int flag);
	}
}
