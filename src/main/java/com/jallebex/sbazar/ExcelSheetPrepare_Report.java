/*
 * Builds one employee's bill report as an .xlsx from a workbook template in the raw resources, off
 * the main thread. The constructor only stores the heads and the bill rows. doInBackground hands
 * them to write_report, which fills column B of the first six template rows with the heads and
 * writes one row per bill from row 8, then lets ExcelSheetPrepare.save write the file.
 * onPostExecute passes the resulting File to the caller on the main thread, and only when writing
 * succeeded.
 */
package com.jallebex.sbazar;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

// Writes one employee's bills of a period on the raw/report template, for the admin
public class ExcelSheetPrepare_Report extends AsyncTask<Object, Object, File> {
    Context context;
    ArrayList<Report> disp_data;
    String str_period, str_admin_name, str_user_name, str_user_mobile, str_user_code;
    Double total_amt;
    OnAsyncRequestComplete caller;

    /**
     * Implemented by the screen that starts the export; it receives the saved file.
     */
    public interface OnAsyncRequestComplete {
        void asyncRespone_excel_report(File str_result);
    }

    public ExcelSheetPrepare_Report(Context context, ArrayList<Report> disp_data, String str_period, String str_admin_name, String str_user_name,
                                    String str_user_mobile, String str_user_code, Double total_amt, OnAsyncRequestComplete caller) {
        this.context = context;
        this.disp_data = disp_data;
        this.str_period = str_period;
        this.str_admin_name = str_admin_name;
        this.str_user_name = str_user_name;
        this.str_user_mobile = str_user_mobile;
        this.str_user_code = str_user_code;
        this.total_amt = total_amt;
        this.caller = caller;
    }

    @Override
    protected File doInBackground(Object... objects) {
        try {
            return write_report(context, disp_data, str_period, str_user_name, str_user_mobile, str_user_code, total_amt, str_admin_name);
        } catch (IOException e) {
            e.printStackTrace();
            // An IOException from reading the template or from saving gives a null result, and
            // onPostExecute then skips the callback, so the caller hears nothing.
            return null;
        }
    }

    @Override
    protected void onPostExecute(File file) {
        if (file != null) {
            caller.asyncRespone_excel_report(file);
        }
    }

    // Fills the raw/report template: the heads in column B of rows 0-5, the bills from row 8
    static File write_report(Context context, ArrayList<Report> disp_data, String str_period, String str_user_name, String str_user_mobile,
                             String str_user_code, Double total_amt, String str_generated_by) throws IOException {
        // Keeps at most two fraction digits for the total.
        DecimalFormat df2 = new DecimalFormat(".##");
        // Read from sample excel file
        InputStream ip = context.getResources().openRawResource(R.raw.report);
        XSSFWorkbook xssfWorkbook = new XSSFWorkbook(ip);
        XSSFSheet sheet = xssfWorkbook.getSheetAt(0);
        XSSFCellStyle cellStyle = xssfWorkbook.createCellStyle();
        cellStyle.setAlignment(HorizontalAlignment.CENTER);

        // The template must already hold rows 0 to 5, because getRow returns null for a row the
        // sheet lacks and createCell would then throw. Row j takes the period, name, mobile, code,
        // total and generator, in that order.
        for (int j = 0; j < 6; j++) {
            Row rw = sheet.getRow(j);
            Cell cell = rw.createCell(1);
            cell.setCellStyle(cellStyle);
            if (j == 0) {
                cell.setCellValue(str_period);
            } else if (j == 1) {
                cell.setCellValue(str_user_name);
            } else if (j == 2) {
                cell.setCellValue(str_user_mobile);
            } else if (j == 3) {
                cell.setCellValue(str_user_code);
            } else if (j == 4) {
                cell.setCellValue("Rs " + df2.format(total_amt));
            } else if (j == 5) {
                cell.setCellValue(str_generated_by);
            }
        }

        for (int i = 0; i < disp_data.size(); i++) {
            // Bill i goes to row i + 8, so the first bill lands on row 8 and rows 6 and 7 keep
            // whatever the template has there.
            Row row = sheet.createRow(i + 8);
            Cell cell0 = row.createCell(0);
            cell0.setCellValue(disp_data.get(i).getBillDate());
            cell0.setCellStyle(cellStyle);
            Cell cell1 = row.createCell(1);
            // String.valueOf turns a null field into the text null instead of failing.
            cell1.setCellValue(String.valueOf(disp_data.get(i).getLocName()));
            cell1.setCellStyle(cellStyle);
            Cell cell2 = row.createCell(2);
            cell2.setCellValue(String.valueOf(disp_data.get(i).getBillNo()));
            cell2.setCellStyle(cellStyle);
            Cell cell3 = row.createCell(3);
            cell3.setCellValue(String.valueOf(disp_data.get(i).getAmount()));
            cell3.setCellStyle(cellStyle);
            Cell cell4 = row.createCell(4);
            cell4.setCellValue(String.valueOf(disp_data.get(i).getBillType()));
            cell4.setCellStyle(cellStyle);
        }
        // Spaces are removed from the period, so a period written as X - Y gives the name
        // Report(X-Y).xlsx.
        String filename = "Report" + "(" + str_period.replace(" ", "") + ")" + ".xlsx";
        return ExcelSheetPrepare.save(context, xssfWorkbook, filename);
    }
}
