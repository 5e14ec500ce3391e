/*
 * Tests employee registration by an admin. A complete form is saved and audited, while a taken
 * code, a taken mobile, a malformed code or a blank designation is refused. form builds a freshly
 * filled screen each time, and each refusal case changes one value of it.
 */
package com.jallebex.sbazar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jallebex.sbazar.stub.Backend;

import java.util.Map;

import org.junit.Test;

public class RegisterEmployeeTest extends AppTest {

    // The form filled as an admin would, the dates through their dialogs and the gender through its radio button
    static RegisterEmployee form(String code, String mobile) {
        // Saving the admin sign-in first gives the audit entry its admin code.
        signedIn("A", "9000000001", "Asha Admin", "ADM0000001");
        RegisterEmployee register = start(RegisterEmployee.class);
        register.et_code.setText(code);
        register.et_user_name.setText("Meera Nair");
        register.et_mobile.setText(mobile);
        pick(register.et_dob, "15-08-1995");
        register.et_age.setText("31");
        pick(register.et_valid_from, "01-01-2027");
        pick(register.et_valid_to, "31-12-2027");
        register.et_add1.setText("5 Park Lane");
        register.et_add2.setText("South Side");
        register.et_pincode.setText("560010");
        register.et_cvv.setText("567");
        register.et_credit_amt.setText("2500");
        register.et_designation.setText("Clerk");
        register.female.performClick();
        return register;
    }

    @Test
    public void registersAnEmployee() {
        form("EMP0000010", "9000000010").btn_reg_cust.performClick();
        alert("Employee Registered Successfully");
        Map<String, String> employee = Backend.employee("EMP0000010");
        // Dates picked as day-month-year reach the backend as year-month-day, and the female radio
        // button arrives as F.
        assertEquals("Meera Nair|9000000010|1995-08-15|F|2027-01-01|2027-12-31|2500", employee.get("username") + "|" + employee.get("mobile") + "|"
                + employee.get("dob") + "|" + employee.get("gender") + "|" + employee.get("valid_from") + "|" + employee.get("valid_to") + "|"
                + employee.get("CreditAmount"));
        // The audit entry carries both the admin code and the new employee code.
        waitFor(() -> Backend.audit().contains(
                "ADM0000001|EMP0000010|Register Employee|registering employee: EMP0000010 status: Employee Registered successfully"));
    }

    @Test
    public void refusesTakenCodesAndMobilesAndIncompleteForms() {
        // EMP0000001 already exists, so this form fails on its code. The next form uses a new code
        // with a mobile that is already registered, so it fails on the mobile.
        form("EMP0000001", "9000000011").btn_reg_cust.performClick();
        alert("Employee already registered with same employee code");
        form("EMP0000011", "9000000002").btn_reg_cust.performClick();
        alert("Employee already registered with same mobile number");
        // EMP012 is shorter than the ten-character codes used elsewhere; it is refused with a
        // toast, not a backend alert.
        RegisterEmployee register = form("EMP012", "9000000012");
        register.btn_reg_cust.performClick();
        waitShown(register, "pleas enter valid employee code");
        register = form("EMP0000012", "9000000012");
        register.et_designation.setText("");
        register.btn_reg_cust.performClick();
        waitShown(register, "pleas enter employee designation");
        // Neither form refused with a toast may have created a record.
        assertNull(Backend.employee("EMP012"));
        assertNull(Backend.employee("EMP0000012"));
    }
}
