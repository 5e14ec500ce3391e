/*
 * Tests the employee home: the greeting, listing and exporting the bills of a period, sharing the
 * export, the storage permission request, the offers list and signing out. ravi signs in through
 * the login screen and waits for the credit amount, so each test starts from a loaded home. cells
 * reads an exported workbook back as one string.
 */
package com.jallebex.sbazar;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.security.Permission;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class UserActivityTest extends AppTest {

    static UserActivity ravi() {
        LoginActivityTest.signIn("9000000002", "ravi1234");
        UserActivity user = next(UserActivity.class);
        // Waiting on the credit text ensures the profile answer has arrived before any test acts.
        waitShown(user, "Credit Amt:(Rs) 5000");
        return user;
    }

    // The workbook's cells of column B, rows 0-5, then the first bill row
    static String cells(File file, int firstBill) throws Exception {
        try (XSSFWorkbook workbook = new XSSFWorkbook(file)) {
            Sheet sheet = workbook.getSheetAt(0);
            StringBuilder cells = new StringBuilder();
            for (int r = 0; r < 6; r++) {
                cells.append(sheet.getRow(r).getCell(1).getStringCellValue()).append("|");
            }
            for (int c = 0; c < 5; c++) {
                // Each of the six column-B values is followed by a bar, while the five bill cells
                // are joined with commas and have no trailing comma.
                cells.append(sheet.getRow(firstBill).getCell(c).getStringCellValue()).append(c < 4 ? "," : "");
            }
            return cells.toString();
        }
    }

    @Test
    public void showsTheEmployeeHome() {
        waitShown(ravi(), "Hello Ravi Kumar");
    }

    @Test
    public void listsTheBillsOfAPeriod() {
        UserActivity user = ravi();
        getBills(user, "01-11-2026", "30-11-2026");
        waitShown(user, "T Amt:(Rs) 450.0");
        assertEquals(3, user.lview.getAdapter().getCount());
        assertEquals("10-11-2026|POS2|120.50|B1002|City Mall|Credit", row(user.lview.getAdapter(), 1));
        assertTrue(shows(user.lay_mob_code, "EMP0000001   |   Ravi Kumar   |   9000000002"));
        // A null answer for request code 2 must switch the screen to the no-data text.
        user.asyncRespone(null, 2); // what PostDataAsync hands on when the request fails
        assertTrue(user.tv_no_data.isShown() && !user.lview.isShown());
        getBills(user, "01-10-2026", "31-10-2026");
        waitFor(() -> user.tv_no_data.isShown());
        // A period without bills hides both the list and the export link.
        assertFalse(user.lview.isShown() || user.tv_export_data.isShown());
    }

    @Test
    public void asksForThePeriod() {
        UserActivity user = ravi();
        // Opening the end date before a start date is chosen is refused with a toast.
        user.et_to.performClick();
        waitShown(user, "please select from date");
        user.bt_get_report.performClick();
        waitShown(user, "please select report period");
    }

    @Test
    public void exportsAndSharesTheBills() throws Exception {
        UserActivity user = ravi();
        getBills(user, "01-11-2026", "30-11-2026");
        waitShown(user, "T Amt:(Rs) 450.0");
        // With the permission already granted, the export runs at once and ends in the share
        // question.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        user.tv_export_data.performClick();
        AlertDialog share = alert("Exporting data successfully\nDo you want to share the exported data file ?");
        // The export is named by the period alone, under the sbazar folder.
        File file = new File(Environment.getExternalStorageDirectory(), "sbazar/Report(01-11-2026-30-11-2026).xlsx");
        // Row 8 is the first bill row of this export. Column B of rows 0 to 5 holds the period,
        // name, mobile, code, total and the name again.
        assertEquals("01-11-2026 - 30-11-2026|Ravi Kumar|9000000002|EMP0000001|Rs 450.0|Ravi Kumar|02-11-2026,Main Store,B1001,250.00,Cash",
                cells(file, 8));
        share.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent[] chooser = new Intent[1];
        // The chooser starts only after the dialog button is handled, so the started intent is
        // polled and kept in a one-slot array.
        waitFor(() -> (chooser[0] = started()) != null);
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared stream must be the content URI that the app's file provider gives for the
        // exported file.
        assertEquals(FileProvider.getUriForFile(user, "com.jallebex.sbazar.provider", file), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void asksForStoragePermissionBeforeExporting() {
        UserActivity user = ravi();
        getBills(user, "01-11-2026", "30-11-2026");
        waitShown(user, "T Amt:(Rs) 450.0");
        user.tv_export_data.performClick();
        // Without the permission, the click only requests it, using request code 100.
        assertEquals(100, shadowOf(user).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // The grant is delivered by hand, and it must resume the export.
        user.onRequestPermissionsResult(100, new String[]{WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        alert("Exporting data successfully\nDo you want to share the exported data file ?");
    }

    @Test
    public void opensTheOffers() {
        UserActivity user = ravi();
        user.img_offers_list.performClick();
        OffersList offers = next(OffersList.class);
        waitShown(offers, "Total Offers Count: ");
        ViewGroup rows = offers.findViewById(R.id.recycler_view);
        waitFor(() -> shows(rows, "Winter Sale") && shows(rows, "Offer Code: WINTER10") && shows(rows, "Expiry Date: 2026-12-31"));
        ImageView picture = rows.getChildAt(0).findViewById(R.id.image_off);
        // The placeholder drawable must be replaced once the offer picture has loaded.
        waitFor(() -> shadowOf(picture.getDrawable()).getCreatedFromResId() != R.drawable.no_image);
        assertEquals(8, picture.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void signsOut() {
        UserActivity user = ravi();
        user.im_img_sign_out.performClick();
        // Declining the logout must leave the saved sign-in in place.
        alert("Do you want to logout from application").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", user.preferences.getString("Flag", ""));
        user.im_img_sign_out.performClick();
        // Confirming the logout exits the process. This security manager turns the exit into an
        // exception, so the test survives to check what happened before it.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit");
            }
        });
        try {
            alert("Do you want to logout from application").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            fail("the app did not exit");
        } catch (SecurityException exit) {
            // Before exiting, the logout must have cleared every saved preference and started the
            // login screen.
            assertTrue(user.getSharedPreferences("pref", Context.MODE_PRIVATE).getAll().isEmpty());
            next(LoginActivity.class);
        } finally {
            // Removing the manager restores normal exits for later tests, whether or not the exit
            // happened.
            System.setSecurityManager(null);
        }
    }
}
