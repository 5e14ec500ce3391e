/*
 * Tests changing an employee's credit amount, which the screen allows only after a one-time
 * password sent for that employee is verified. showsPicture tells the error and checked status
 * icons apart by the resource each drawable was built from.
 */
package com.jallebex.sbazar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.jallebex.sbazar.stub.Backend;

import org.junit.Test;

public class UpdateCreditAmountTest extends AppTest {

    static boolean showsPicture(UpdateCreditAmount credit, int picture) {
        return credit.gifImageView.isShown() && shadowOf(credit.gifImageView.getDrawable()).getCreatedFromResId() == picture;
    }

    @Test
    public void changesCreditBehindAnOtp() {
        signedIn("A", "9000000001", "Asha Admin", "ADM0000001");
        UpdateCreditAmount credit = start(UpdateCreditAmount.class);
        // The search adapter exists only once the employee list has loaded, so searching any
        // earlier would find nothing.
        waitFor(() -> credit.adapter != null);
        AdminActivityTest.search(credit.text, "John", "John Mathew");
        assertEquals("4000", credit.et_credit_amount.getText().toString());
        // The update button stays disabled until an OTP is verified.
        assertFalse(credit.btn_upate_amount.isEnabled());
        credit.tv_generate_otp.performClick();
        waitShown(credit, "OTP sent to registered mobile number");
        String otp = Backend.otp("EMP0000003");
        // The test chooses a code that surely differs from the one sent, so the wrong-OTP path is
        // taken.
        credit.et_credit_otp.setText(otp.equals("000000") ? "111111" : "000000");
        waitFor(() -> showsPicture(credit, R.drawable.error));
        assertFalse(credit.btn_upate_amount.isEnabled());
        credit.et_credit_otp.setText(otp);
        waitFor(() -> showsPicture(credit, R.drawable.checked));
        assertTrue(credit.btn_upate_amount.isEnabled());
        credit.et_credit_amount.setText("4500");
        credit.btn_upate_amount.performClick();
        alert("Data updated successfully");
        assertEquals("4500", Backend.employee("EMP0000003").get("CreditAmount"));
        waitFor(() -> Backend.audit().contains("ADM0000001|EMP0000003|Update Credit Amount|updating amount as:4500 from amt: 4000 status:1"));
        // Sending the same amount again changes nothing, and the screen reports this as data
        // already existing.
        credit.btn_upate_amount.performClick();
        alert("Data already exists");
        credit.et_credit_amount.setText("");
        credit.btn_upate_amount.performClick();
        waitShown(credit, "please enter credit amount");
        credit.et_credit_amount.setText("4600");
        // With the OTP box cleared, the screen asks for the OTP again even though one was verified
        // earlier.
        credit.et_credit_otp.setText("");
        credit.btn_upate_amount.performClick();
        waitShown(credit, "please enter otp to verify");
        // Choosing another employee disables the button again until a new OTP is verified.
        AdminActivityTest.search(credit.text, "Sita", "Sita Devi");
        assertFalse(credit.btn_upate_amount.isEnabled());
    }
}
