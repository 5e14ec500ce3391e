/*
 * Tests the admin screen end to end under Robolectric: signing in as an admin, finding employees,
 * listing and exporting one employee's bills, exporting all employees, and opening the admin
 * screens from the menu. admin, search and ravisBills build the shared starting states. Each one
 * waits on the main looper through AppTest until the expected text or data appears. The export
 * tests wait for the share dialog before opening the written workbook.
 */
package com.jallebex.sbazar;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;

import java.io.File;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AdminActivityTest extends AppTest {

    /**
     * Waits for AdminActivity to start after sign-in, then for its greeting, then for the employee
     * adapter, so the search box has data to filter.
     */
    static AdminActivity admin() {
        LoginActivityTest.signIn("9000000001", "admin123");
        AdminActivity admin = next(AdminActivity.class);
        waitShown(admin, "Hello Asha Admin");
        waitFor(() -> admin.adapter != null);
        return admin;
    }

    // Types into the search box and picks the first employee that it offers, as UpdateEmployee and UpdateCreditAmount do too
    static void search(AutoCompleteTextView box, String typed, String offered) {
        box.setText(typed);
        // Waits until exactly one suggestion is offered and it contains the expected text. It then
        // fires the item-click listener with that row's view, as a tap would.
        waitFor(() -> box.getAdapter().getCount() == 1 && row(box.getAdapter(), 0).contains(offered));
        box.getOnItemClickListener().onItemClick(null, box.getAdapter().getView(0, null, new LinearLayout(box.getContext())), 0, 0);
    }

    static AdminActivity ravisBills() {
        AdminActivity admin = admin();
        search(admin.text, "Ra", "Ravi Kumar");
        getBills(admin, "01-11-2026", "30-11-2026");
        waitShown(admin, "T Amt:(Rs) 450.0");
        return admin;
    }

    /**
     * The dialog text that Utility.Share_dialog builds when an export succeeds.
     */
    static final String SHARE = "Exporting data successfully\nDo you want to share the exported data file ?";

    @Test
    public void findsEmployeesAndRefreshes() {
        AdminActivity admin = admin();
        assertEquals("No Of Employee: " + admin.cust_data.size(), admin.tv_employee_count.getText().toString());
        assertTrue(admin.cust_data.size() >= 3);
        search(admin.text, "9000000002", "Ravi Kumar");
        search(admin.text, "EMP0000002", "Sita Devi");
        assertEquals(View.VISIBLE, admin.lay_dates_r.getVisibility());
        // Clearing the toasts first makes the wait below see the refresh's toast, not one left
        // from the first load.
        ShadowToast.reset();
        admin.refresh_data.performClick();
        assertEquals("", admin.text.getText().toString());
        assertEquals(View.GONE, admin.lay_dates_r.getVisibility());
        waitFor(() -> "Data fetched from server successfully,now you can search".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void listsAnEmployeesBills() {
        AdminActivity admin = ravisBills();
        assertEquals(3, admin.lview.getAdapter().getCount());
        assertEquals("25-11-2026|POS1|79.50|B1003|Main Store|Credit", row(admin.lview.getAdapter(), 2));
        assertTrue(shows(admin.tv_title, "Detail report for Ravi Kumar for period of ( 01-11-2026 - 30-11-2026 )"));
        assertTrue(shows(admin.tv_name_mob_code, "EMP0000001   |   Ravi Kumar   |   9000000002"));
        getBills(admin, "01-10-2026", "31-10-2026");
        waitFor(() -> admin.tv_no_data.isShown());
        assertFalse(admin.lview.isShown());
        admin.et_from.setText("");
        // With the from date cleared, the click stops at the period check and shows a toast.
        admin.bt_get_report.performClick();
        assertEquals("please select report period", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exportsAnEmployeesBills() throws Exception {
        AdminActivity admin = ravisBills();
        // The exported file is written to and read back from external storage, so the permission
        // is granted before the click.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        admin.tv_export_data.performClick();
        alert(SHARE);
        // The expected text is the six heads from column B in order, then the first bill from row
        // 8, matching the layout of write_report.
        assertEquals("01-11-2026 - 30-11-2026|Ravi Kumar|9000000002|EMP0000001|Rs 450.0|Asha Admin|02-11-2026,Main Store,B1001,250.00,Cash",
                UserActivityTest.cells(new File(Environment.getExternalStorageDirectory(), "sbazar/Report(01-11-2026-30-11-2026).xlsx"), 8));
    }

    static File downloadEmployees(AdminActivity admin) {
        admin.tv_download_emp.performClick();
        alert(SHARE);
        return new File(Environment.getExternalStorageDirectory(), "sbazar/Employees.xlsx");
    }

    @Test
    public void downloadsAllEmployees() throws Exception {
        AdminActivity admin = admin();
        int loaded = admin.cust_data.size();
        // Searching first narrows the box to one employee, yet the export must still hold every
        // loaded employee.
        search(admin.text, "Sita", "Sita Devi");
        try (XSSFWorkbook workbook = new XSSFWorkbook(downloadEmployees(admin))) {
            Sheet sheet = workbook.getSheetAt(0);
            // getLastRowNum is zero-based and the first employee is on row 2. With 3 employees
            // they fill rows 2 to 4, so the last index is 3 + 1.
            assertEquals(loaded + 1, sheet.getLastRowNum());
            assertEquals("Asha Admin", sheet.getRow(0).getCell(1).getStringCellValue());
            assertEquals("Ravi Kumar|9000000002|5000|1990-06-15", sheet.getRow(2).getCell(1).getStringCellValue() + "|"
                    + sheet.getRow(2).getCell(2).getStringCellValue() + "|" + sheet.getRow(2).getCell(3).getStringCellValue() + "|"
                    + sheet.getRow(2).getCell(4).getStringCellValue());
        }
    }

    @Test
    public void opensTheAdminScreens() {
        AdminActivity admin = admin();
        int[] items = {R.id.navigation_home, R.id.navigation_home1, R.id.navigation_home2, R.id.navigation_dashboard, R.id.navigation_notifications};
        Class<?>[] screens = {RegisterEmployee.class, UpdateEmployee.class, UpdateCreditAmount.class, OfferUpload.class, LocationReports.class};
        // Menu item i must open screen i; next fails if a different screen starts.
        for (int i = 0; i < items.length; i++) {
            admin.navigationView.getMenu().performIdentifierAction(items[i], 0);
            next(screens[i].asSubclass(Activity.class));
        }
    }
}
