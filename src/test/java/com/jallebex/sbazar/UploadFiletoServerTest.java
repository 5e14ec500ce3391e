/*
 * Checks the bulk employee upload. A downloaded employee sheet is edited in one cell, saved as a
 * new file and sent with UploadFiletoServer, and the test waits for the answer its callback
 * receives.
 */
package com.jallebex.sbazar;

import static org.junit.Assert.assertEquals;

import com.jallebex.sbazar.stub.Backend;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

public class UploadFiletoServerTest extends AppTest {

    @Test
    public void updatesTheEmployeesOfASheet() throws Exception {
        AdminActivity admin = AdminActivityTest.admin();
        File sheet = AdminActivityTest.downloadEmployees(admin);
        try (XSSFWorkbook workbook = new XSSFWorkbook(sheet.getPath())) {
            for (Row row : workbook.getSheetAt(0)) {
                if (row.getCell(0).getStringCellValue().equals("EMP0000003")) {
                    // Column 9 of the downloaded sheet holds the designation.
                    row.getCell(9).setCellValue("Floor Manager");
                }
            }
            // The workbook was opened from the downloaded path, so it is saved under a new name
            // rather than over its own source.
            workbook.write(new FileOutputStream(sheet.getPath() + ".new.xlsx"));
        }
        // A one-slot array lets the callback lambda hand the answer back to the test.
        String[] answer = new String[1];
        new UploadFiletoServer(admin, sheet.getPath() + ".new.xlsx", response -> answer[0] = response).execute();
        waitFor(() -> answer[0] != null);
        // Every downloaded employee counts as updated, not only the one whose cell changed.
        assertEquals(admin.cust_data.size() + " employees updated", answer[0].trim());
        assertEquals("Floor Manager", Backend.employee("EMP0000003").get("designation"));
    }
}
