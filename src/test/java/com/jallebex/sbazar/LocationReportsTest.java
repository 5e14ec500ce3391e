/*
 * Drives the location report screen through a period with bills, an export of that period to a
 * workbook, and a period without bills. Both tests start the screen, type a location code and
 * choose a period through getBills, then wait for the screen before checking its views.
 */
package com.jallebex.sbazar;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;

import java.io.File;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LocationReportsTest extends AppTest {

    @Test
    public void listsAndExportsTheBillsOfALocation() throws Exception {
        LocationReports location = start(LocationReports.class);
        // Nothing is chosen yet, so the click must do no more than show a toast.
        location.btn_get_reports.performClick();
        assertEquals("please select period", ShadowToast.getTextOfLatestToast());
        location.loca_code.setText("L001");
        getBills(location, "01-11-2026", "30-11-2026");
        waitShown(location, "Total Amt:(Rs) 629.50");
        // The location has three bills in this period, and the entries in disp_data carry the
        // employee name beside each bill.
        assertEquals(3, location.lview.getAdapter().getCount());
        assertEquals("Sita Devi", location.disp_data.get(1).getUsername());
        assertFalse(location.tv_no_data.isShown());
        // The permission is granted before the click, so the export writes at once and skips the
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        location.tv_export_data.performClick();
        alert(AdminActivityTest.SHARE);
        // The file name is built from the location code and the period, under the sbazar folder of
        // external storage.
        try (XSSFWorkbook workbook = new XSSFWorkbook(new File(Environment.getExternalStorageDirectory(), "sbazar/LocationReport(L001)(01-11-2026-30-11-2026).xlsx"))) {
            Sheet sheet = workbook.getSheetAt(0);
            StringBuilder cells = new StringBuilder();
            // Rows 0 to 2 each hold a label and its value, and row 6 is read as the first bill
            // row.
            for (int r : new int[]{0, 1, 2, 6}) {
                for (int c = 0; c < sheet.getRow(r).getLastCellNum(); c++) {
                    cells.append(sheet.getRow(r).getCell(c).getStringCellValue()).append(",");
                }
            }
            // The sheet writes the total as Rs 629.5 while the screen shows 629.50, so each format
            // is checked on its own.
            assertEquals("Period,01-11-2026 - 30-11-2026,Location Code,L001,Total Amount,Rs 629.5,10-11-2026,Sita Devi,Main Store,B1004,300.00,Credit,",
                    cells.toString());
        }
    }

    @Test
    public void showsTheNoDataTextOnlyWithoutBills() {
        LocationReports location = start(LocationReports.class);
        location.loca_code.setText("L002");
        getBills(location, "01-10-2026", "31-10-2026");
        waitFor(() -> location.tv_no_data.isShown());
        // The list and the export link must both be hidden once the no-data text shows.
        assertFalse(location.lview.isShown() || location.tv_export_data.isShown());
    }
}
