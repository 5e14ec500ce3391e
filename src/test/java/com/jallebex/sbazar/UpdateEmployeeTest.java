/*
 * Tests editing an employee. Choosing a search suggestion fills the form, changes to designation,
 * gender and birth date are saved and audited, and a mobile that belongs to another employee is
 * refused.
 */
package com.jallebex.sbazar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jallebex.sbazar.stub.Backend;

import org.junit.Test;

public class UpdateEmployeeTest extends AppTest {

    @Test
    public void updatesAnEmployee() {
        signedIn("A", "9000000001", "Asha Admin", "ADM0000001");
        UpdateEmployee update = start(UpdateEmployee.class);
        waitFor(() -> update.adapter != null);
        // The test types part of the name and chooses the suggestion by its mobile, which fills
        // the whole form.
        AdminActivityTest.search(update.text, "Sita", "9000000003");
        assertEquals("EMP0000002|Sita Devi|9000000003|1993-02-20|3000", update.et_code.getText() + "|" + update.et_user_name.getText() + "|"
                + update.et_mobile.getText() + "|" + update.et_dob.getText() + "|" + update.et_credit_amt.getText());
        assertTrue(update.female.isChecked());
        update.et_designation.setText("Store Manager");
        update.male.setChecked(true);
        // The birth date moves by one day, so the stored value proves that the picker's choice was
        // sent.
        pick(update.et_dob, "21-02-1993");
        update.btn_update_emp.performClick();
        alert("Data updated successfully");
        assertEquals("Store Manager|1993-02-21|M", Backend.employee("EMP0000002").get("designation") + "|" + Backend.employee("EMP0000002").get("dob")
                + "|" + Backend.employee("EMP0000002").get("gender"));
        waitFor(() -> Backend.audit().contains("ADM0000001|EMP0000002|Updating Employee|update employee: EMP0000002 status: Updated successfully"));
        update.et_mobile.setText("9000000004");
        update.btn_update_emp.performClick();
        alert("Employee exists with same mobile number");
        // The refused change leaves the stored mobile as it was.
        assertEquals("9000000003", Backend.employee("EMP0000002").get("mobile"));
    }
}
