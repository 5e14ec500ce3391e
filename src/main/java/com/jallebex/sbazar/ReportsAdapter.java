/*
 * Supplies Report rows to a list or autocomplete field, showing each row's name and mobile in the
 * report_item layout and narrowing the rows as the user types. The adapter's own rows start as a
 * copy of the given reports, and tempReports keeps a fixed snapshot that every filter pass scans,
 * so earlier narrowing never shrinks later searches. Filtering runs in performFiltering off the UI
 * thread, and publishResults then swaps the adapter's rows for the matches on the UI thread.
 */
package com.jallebex.sbazar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;

public class ReportsAdapter extends ArrayAdapter<Report> {
    /**
     * Holds the caller's list itself; the rows the adapter displays are a separate copy given to
     * the superclass, so the clear and add calls below leave this list untouched.
     */
    ArrayList<Report> reports;
    /**
     * Snapshot taken at construction that performFiltering scans on every pass, so typing a
     * shorter prefix after a longer one can bring rows back.
     */
    ArrayList<Report> tempReports;
    /**
     * Replaced with a new list on each non-null constraint, so its initial copy is never read by
     * the filter.
     */
    ArrayList<Report> filterList;
    Context co;

    public ReportsAdapter(Context context, ArrayList<Report> reports) {
        // The superclass gets its own copy because publishResults clears and refills the adapter's
        // rows.
        super(context, android.R.layout.simple_list_item_1, new ArrayList<>(reports));
        this.co = context;
        this.reports = reports;
        tempReports = new ArrayList<>(reports);
        filterList = new ArrayList<>(reports);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        Report report = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            // attachToRoot is false so the parent only supplies layout parameters and the list
            // attaches the row itself.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.report_item, parent, false);
        }

        TextView name = convertView.findViewById(R.id.name);
        TextView mob = convertView.findViewById(R.id.mob);
        // Populate the data into the template view using the data object
        if (name != null)
            name.setText(report.getUser_name());
        if (mob != null)
            mob.setText(report.getUser_mobile());
        // Return the completed view to render on screen
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return myFilter;
    }

    Filter myFilter = new Filter() {

        // Matches by mobile number, name or employee code prefix
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // When a suggestion is picked, the autocomplete field is filled with the report's user
            // name.
            return ((Report) resultValue).getUser_name();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            if (constraint != null) {

                filterList = new ArrayList<>();

                for (Report people : tempReports) {
                    // The constraint and all three fields are lower-cased, so "ra" matches a name
                    // "Ravi" or a code "RA01" by prefix.
                    if (people.getUser_mobile().toLowerCase().startsWith(constraint.toString().toLowerCase()) || people.getUser_name().toLowerCase().startsWith(constraint.toString().toLowerCase())
                            || people.getE_code1().toLowerCase().startsWith(constraint.toString().toLowerCase())) {
                        filterList.add(people);
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = filterList;
                filterResults.count = filterList.size();
                return filterResults;
            } else {
                // A null constraint yields results with count 0, which publishResults ignores,
                // leaving the rows as they were.
                return new FilterResults();
            }
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            ArrayList<Report> filterList = (ArrayList<Report>) results.values;
            // Only a non-empty match set replaces the rows; with zero matches the previous list
            // stays on screen.
            if (results != null && results.count > 0) {
                clear();
                for (Report people : filterList) {
                    add(people);
                    notifyDataSetChanged();
                }

            }
        }
    };
}
