/*
 * Supplies an auto-complete list of Employee rows showing name and mobile, with its own filter.
 * The filter matches typed text against the start of the mobile, the name or the employee code,
 * ignoring case. The constructor keeps the caller's list as the adapter's live backing list and
 * makes two copies: tempEmployees, the fixed source each filtering pass searches, and filterList,
 * replaced by each pass. Picking a suggestion puts the employee's mobile number into the text box.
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

public class EmployeeAdapter extends ArrayAdapter<Employee> {

    Context co;
    ArrayList<Employee> employees, filterList;
    ArrayList<Employee> tempEmployees;

    public EmployeeAdapter (Context context, ArrayList<Employee> object) {
        super(context,android.R.layout.simple_list_item_1,object);
        co = context;
        employees = object;
        // Snapshot of the full list; because each pass searches it, a narrow earlier result never
        // limits a later search.
        tempEmployees = new ArrayList<>(object);
        filterList = new ArrayList<Employee>(object);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Employee employee = getItem(position);

        if (convertView == null) {

            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.report_item, parent, false);

        }

        TextView name = convertView.findViewById(R.id.name);
        TextView mob = convertView.findViewById(R.id.mob);

        if(name != null){
            name.setText(employee.getUsername());
        }

        if(mob != null){
            mob.setText(employee.getMobile());
        }

        return convertView;

    }
    @Override
    public Filter getFilter() {
        return myFilter;
    }

    Filter myFilter = new Filter() {
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // The text written into the box for a picked suggestion is the mobile number.
            return ((Employee) resultValue).getMobile();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            if(constraint != null) {
                filterList = new ArrayList<>();
                for (Employee employee: tempEmployees) {
                    // Matches on the start of mobile, user name or employee code
                    if (employee.getMobile().toLowerCase().startsWith(constraint.toString().toLowerCase()) || employee.getUsername().toLowerCase().startsWith(constraint.toString().toLowerCase())
                            || employee.geteCode().toLowerCase().startsWith(constraint.toString().toLowerCase()))  {
                        filterList.add(employee);
                    }
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = filterList;
                filterResults.count = filterList.size();
                return filterResults;
            } else {
                return new FilterResults();

            }
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            ArrayList<Employee> filteredList = (ArrayList<Employee>) results.values;
            // Only a non-empty result replaces the shown items, so with no match the previous
            // suggestions stay. clear and add change the adapter's backing list, which is the list
            // the caller passed to the constructor.
            if(results != null && results.count > 0) {
                clear();
                for (Employee c : filteredList) {
                    add(c);
                    notifyDataSetChanged();
                }
            }
        }
    };
}
