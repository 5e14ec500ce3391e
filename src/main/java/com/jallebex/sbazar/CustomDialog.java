/*
 * Dialog with no title bar and a transparent window background, filled from a layout id given by
 * the caller, who then looks up its views with findViewById. mTitle stays null unless assigned, so
 * both setTitle overrides then only reach the base Dialog.
 */
package com.jallebex.sbazar;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class CustomDialog extends Dialog {

	public static Button dialog_ok;
	private TextView mTitle = null;
	public static TextView alert_text;
	public static CustomDialog signup_dialog;

	private Context mContext;

	@Override
	public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
		super.onWindowAttributesChanged(params);
	}
	
	  public CustomDialog(Context context, int layout) {
		    super(context);
		    mContext = context;
		    // Must come before setContentView, because window features cannot be requested once
		    // content has been added.
		    requestWindowFeature(Window.FEATURE_NO_TITLE);
	        setContentView(layout);
	        getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
		  }

	  @Override
	  public void setTitle(CharSequence title) {
		    super.setTitle(title);
		    if (mTitle != null) mTitle.setText(title);
		  }

	  @Override
	  public void setTitle(int titleId) {
		    super.setTitle(titleId);
		    if (mTitle != null) mTitle.setText(mContext.getResources().getString(titleId));
		  }
	
	  }
