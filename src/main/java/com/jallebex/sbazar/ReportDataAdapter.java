/*
 * Supplies ListView rows for a list of Report objects, with six text fields per row. getView
 * inflates listview_row only when no recycled row is given. It stores the looked-up TextViews in a
 * ViewHolder tag, so reused rows skip the lookups and only have their text reset.
 */
package com.jallebex.sbazar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class ReportDataAdapter extends BaseAdapter
{
	/**
	 * Count and items are read directly from this list on every call, so it must not be null once
	 * the adapter is in use.
	 */
	public ArrayList<Report> reportList = null;
	Context context;

	public ReportDataAdapter(Context context, ArrayList<Report> reportList)
	{
		this.context = context;
		this.reportList = reportList;
	}

	@Override
	public int getCount()
	{
		return reportList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return reportList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertview, ViewGroup parent)
	{

		ViewHolder holder;
		if (convertview == null)
		{
			convertview = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_row, parent, false);
			holder = new ViewHolder();
			holder.mDate = convertview.findViewById(R.id.mDate);
			holder.mPosNo = convertview.findViewById(R.id.mPosNo);
			holder.mBillAmt = convertview.findViewById(R.id.mBill);
			holder.mBillNo = convertview.findViewById(R.id.mBillNo);
			holder.mLocName=convertview.findViewById(R.id.mLoca);
			holder.mBillType=convertview.findViewById(R.id.mBillty);

			convertview.setTag(holder);
		}
		else
		{

			// A recycled row always carries the holder set when it was first inflated, because
			// only this method creates rows.
			holder = (ViewHolder)convertview.getTag();
		}

		Report report=reportList.get(position);
		holder.mDate.setText(report.getBillDate());
		holder.mBillAmt.setText(report.getAmount());
		holder.mPosNo.setText(report.getPosNo());
		holder.mBillNo.setText(report.getBillNo());
		holder.mLocName.setText(report.getLocName());
		holder.mBillType.setText(report.getBillType());

		return convertview;
	}

	private class ViewHolder
	{
		TextView mDate;
		TextView mPosNo;
		TextView mBillAmt;
		TextView mBillNo;
		TextView mCustomer;
		TextView mLocName;
		TextView mBillType;
	}

}
