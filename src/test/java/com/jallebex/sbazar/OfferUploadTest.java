/*
 * Tests the admin offer upload screen: choosing a picture through the document picker, filling in
 * the title, code and expiry, and the checks made before sending. upload saves an admin sign-in
 * and opens the screen. The first test then follows the new offer into the backend, the audit log
 * and the offers list.
 */
package com.jallebex.sbazar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

import com.jallebex.sbazar.stub.Backend;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.shadows.ShadowBitmapFactory;

public class OfferUploadTest extends AppTest {

    static OfferUpload upload() {
        signedIn("A", "9000000001", "Asha Admin", "ADM0000001");
        return start(OfferUpload.class);
    }

    @Test
    public void uploadsAnOfferThatTheListShows() throws Exception {
        OfferUpload upload = upload();
        upload.img_offer.performClick();
        // The picker intent is kept so that the chosen file can be handed back to the screen as
        // its result.
        Intent picker = started();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        File picture = File.createTempFile("offer", ".png");
        // A 6 by 6 RGB PNG written to a temp file serves as the chosen picture.
        ImageIO.write(new BufferedImage(6, 6, BufferedImage.TYPE_INT_RGB), "png", picture);
        shadowOf(upload).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        upload.et_of_title.setText("Spring Deal");
        // The code is typed in lower case, yet the backend record and the audit entry hold
        // SPRING5, so the screen sends it in upper case.
        upload.et_of_code.setText("spring5");
        pick(upload.et_expiry, "31-01-2027");
        upload.bt_offer_upload.performClick();
        alert("Inserted Successfully");
        Map<String, String> offer = Backend.offer("SPRING5");
        // The expiry is picked as day-month-year but stored as year-month-day.
        assertEquals("Spring Deal|2027-01-31", offer.get("title") + "|" + offer.get("expiry_date"));
        waitFor(() -> Backend.audit().contains("ADM0000001||Offer Upload|inserting offer with code: SPRING5 status: Inserted successfully"));
        // Sending the same offer again must be refused as a duplicate.
        upload.bt_offer_upload.performClick();
        alert("Offer already Exists");
        shadowOf(upload).clickMenuItem(R.id.offer_list);
        OffersList offers = next(OffersList.class);
        ViewGroup rows = offers.findViewById(R.id.recycler_view);
        // The list loads in the background, so its rows are polled for the title and for the
        // labelled code.
        waitFor(() -> shows(rows, "Spring Deal") && shows(rows, "Offer Code: SPRING5"));
    }

    @Test
    public void asksForEachPartOfTheOffer() throws Exception {
        OfferUpload upload = upload();
        // Each empty field is reported in turn: title first, then code, then expiry. So each step
        // fills in only the field that was just asked for.
        upload.bt_offer_upload.performClick();
        waitShown(upload, "please enter offer title");
        upload.et_of_title.setText("Empty Deal");
        upload.bt_offer_upload.performClick();
        waitShown(upload, "please enter offer Code");
        upload.et_of_code.setText("EMPTY1");
        upload.bt_offer_upload.performClick();
        waitShown(upload, "please enter offer expiry date");
        pick(upload.et_expiry, "31-01-2027");
        ShadowBitmapFactory.setAllowInvalidImageData(false); // decodes as Android does: no picture, no bitmap
        upload.img_offer.performClick();
        File text = File.createTempFile("offer", ".txt");
        Files.write(text.toPath(), "no picture".getBytes());
        // A text file comes back as the chosen picture. It decodes to no bitmap, so the upload is
        // still refused for want of an image.
        shadowOf(upload).receiveResult(started(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(text)));
        upload.bt_offer_upload.performClick();
        waitShown(upload, "please select image to upload");
        // None of the refused attempts may have reached the backend.
        assertNull(Backend.offer("EMPTY1"));
    }
}
