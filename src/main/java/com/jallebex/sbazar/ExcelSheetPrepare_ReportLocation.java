/*
 * Builds one location's bill list as a new single-sheet workbook on a background thread and saves
 * it through ExcelSheetPrepare. The resulting file goes to the caller on the main thread. The
 * heads take rows 0 to 2 and row 3 stays empty. The column titles sit on row 4, and bill i sits on
 * row i + 5.
 */
package com.jallebex.sbazar;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

// Writes one location's bills of a period to an .xlsx in the export folder
public class ExcelSheetPrepare_ReportLocation extends AsyncTask<Object, Object, File> {
    Context context;
    ArrayList<Report> disp_data;
    String str_period, str_loc_code;
    Double total_bill;
    OnAsyncRequestComplete caller;

    public interface OnAsyncRequestComplete {
        void asyncRespone_excel_report(File result);
    }

    public ExcelSheetPrepare_ReportLocation(Context context, ArrayList<Report> disp_data, String str_period, String str_loc_code, Double total_bill, OnAsyncRequestComplete caller) {
        this.context = context;
        this.disp_data = disp_data;
        this.str_period = str_period;
        this.str_loc_code = str_loc_code;
        this.total_bill = total_bill;
        this.caller = caller;
    }

    @Override
    protected File doInBackground(Object... objects) {
        XSSFWorkbook xssfWorkbook = new XSSFWorkbook();
        XSSFSheet sheet = xssfWorkbook.createSheet("Location Report");
        ExcelSheetPrepare.row(sheet, 0, "Period", str_period);
        ExcelSheetPrepare.row(sheet, 1, "Location Code", str_loc_code);
        // The total is concatenated as a Double, so 450.0 shows as Rs 450.0, without the two-digit
        // formatting that the employee report applies.
        ExcelSheetPrepare.row(sheet, 2, "Total Amount", "Rs " + total_bill);
        ExcelSheetPrepare.row(sheet, 4, "Date", "Employee", "Location", "Bill No", "Amount", "Bill Type");
        for (int i = 0; i < disp_data.size(); i++) {
            Report r = disp_data.get(i);
            // The employee column reads getUsername, which Report inherits from Employee, not
            // Report's own user_name.
            ExcelSheetPrepare.row(sheet, i + 5, r.getBillDate(), r.getUsername(), r.getLocName(), r.getBillNo(), r.getAmount(), r.getBillType());
        }
        try {
            return ExcelSheetPrepare.save(context, xssfWorkbook, "LocationReport(" + str_loc_code + ")(" + str_period.replace(" ", "") + ").xlsx");
        } catch (IOException e) {
            e.printStackTrace();
            // On failure the result is null, and onPostExecute then makes no callback.
            return null;
        }
    }

    @Override
    protected void onPostExecute(File file) {
        if (file != null) {
            caller.asyncRespone_excel_report(file);
        }
    }
}
