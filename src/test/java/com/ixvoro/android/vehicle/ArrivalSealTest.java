/*
 * Robolectric tests of the arrival seal page and its re-upload form. Each test opens a job by
 * plate and number, fills plate, trailer and seal rows through the page's views, takes photos and
 * reports exceptions, then submits. A broken rule is checked by its toast. A passing submit closes
 * the page, after which the job's recorded seals, actual plate and exception flag are checked.
 */
package com.ixvoro.android.vehicle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.ixvoro.android.kit.view.BestActivity;
import com.ixvoro.android.vehicle.data.task.Task;
import com.parkingwang.keyboard.view.InputView;

import org.junit.Test;

import java.util.Arrays;

/** J12 arrival seal page, J13 arrival re-upload page. */
public class ArrivalSealTest extends SealPages {

    @Test
    public void arrivalSealsAndPlateCorrectionAreRecorded() throws Exception {
        // The plate field starts empty, as the first toast of the next test shows, so typing
        // 京A12346 makes the plate differ from the job's and calls for a plate photo before submit.
        BestActivity page = openJob("京A12345", "VJ2024001");
        InputView plate = page.findViewById(R.id.numberPlate);
        plate.updateNumber("京A12346");
        idle();
        click(page.findViewById(R.id.ivAbnormalNumberPlate));
        assertEquals(View.VISIBLE, page.findViewById(R.id.carPhoto).getVisibility());
        click(page.findViewById(R.id.ivCarPhoto));
        takePhoto(page);
        click(page.findViewById(R.id.btnUploadCarPhoto));
        // the trailer is scanned from its label
        click(page.findViewById(R.id.rlCarRegistrationScan));
        // The scanned label fills the trailer field later, so the test waits for 京B1234挂 instead
        // of checking at once; the plate typed earlier stays unchanged.
        scan(page, "LB10002");
        InputView trailer = page.findViewById(R.id.carRegistration);
        waitUntil("trailer from label", () -> "京B1234挂".equals(trailer.getNumber()));
        assertEquals("京A12346", plate.getNumber());
        assertEquals(View.GONE, page.findViewById(R.id.ivAbnormalCarRegistration).getVisibility());
        // one seal typed, one scanned, each with its photo
        type(row(page, 0), "140000000101");
        click(row(page, 1).findViewById(R.id.ivScan));
        scan(page, "140000000102");
        idle();
        assertEquals("140000000102", text(row(page, 1), R.id.etNumber));
        click(row(page, 0).findViewById(R.id.ivPhoto));
        takePhoto(page);
        click(row(page, 1).findViewById(R.id.ivPhoto));
        takePhoto(page);
        // rows are added and removed
        click(row(page, 1).findViewById(R.id.ivAdd));
        click(row(page, 2).findViewById(R.id.ivAdd));
        // Rows are labelled 车尾 for row 0 and 车门n for row n, as the next test's toasts show, so
        // after two adds the fourth row, row 3, reads 车门3.
        assertEquals("车门3", text(row(page, 3), R.id.tvNumberInfo));
        click(row(page, 3).findViewById(R.id.ivRemove));
        confirm();
        assertEquals(3, rows(page).getAdapter().getItemCount());
        // the new row reports an exception: a reason of the server's, with a photo
        click(row(page, 2).findViewById(R.id.ivAbnormal));
        View panel = page.findViewById(R.id.sealPhoto);
        // The reason panel opens on 施封无效, which shows the llExpSeal number field; picking 封签破损
        // hides that field, so only a photo is needed.
        assertEquals("施封无效", text(panel, R.id.tvSealReason));
        click(panel.findViewById(R.id.rlChooseSealReason));
        pick("封签破损");
        assertEquals(View.GONE, panel.findViewById(R.id.llExpSeal).getVisibility());
        click(panel.findViewById(R.id.ivSealPhoto));
        takePhoto(page);
        click(panel.findViewById(R.id.btnUploadSealPhoto));
        // An uploaded exception replaces the row's number with 已上报异常, and that row adds no seal
        // number to the job.
        assertEquals("已上报异常", text(row(page, 2), R.id.etNumber));
        click(page.findViewById(R.id.btnSubmit));
        waitUntil("page closes", page::isFinishing);
        Task job = job("京A12345", 1002);
        assertTrue(job.isUploadSeal());
        assertEquals(Arrays.asList("140000000101", "140000000102"), job.getSeals());
        assertEquals("京A12346", job.getActualPlateNo());
        assertEquals(Boolean.TRUE, job.isExp());
    }

    @Test
    public void eachSubmitRuleToastsItsMessage() throws Exception {
        BestActivity page = openJob("京A12345", "VJ2024001");
        View submit = page.findViewById(R.id.btnSubmit);
        InputView plate = page.findViewById(R.id.numberPlate);
        InputView trailer = page.findViewById(R.id.carRegistration);
        // Rules fail in this order: plate, plate photo, trailer photo, trailer check, empty seal,
        // seal format, seal photo, duplicate; each step fixes only the rule just reported.
        click(submit);
        assertEquals(app.getString(R.string.tip_number_plate_empty), lastToast());
        plate.updateNumber("京A12346");
        click(submit);
        assertEquals(app.getString(R.string.tip_upload_number_plate_empty), lastToast());
        plate.updateNumber("京A12345");
        trailer.updateNumber("京B12345");
        click(submit);
        assertEquals(app.getString(R.string.tip_upload_car_register_empty), lastToast());
        click(page.findViewById(R.id.ivAbnormalCarRegistration));
        click(page.findViewById(R.id.btnUploadCarPhoto));
        assertEquals(app.getString(R.string.tip_upload_car_register_empty), lastToast());
        click(page.findViewById(R.id.ivCarPhoto));
        takePhoto(page);
        click(page.findViewById(R.id.btnUploadCarPhoto));
        // Even with its photo uploaded, the typed trailer 京B12345 is refused with
        // tip_car_register_error, so it is cleared and the trailer is left empty.
        click(submit);
        assertEquals(app.getString(R.string.tip_car_register_error), lastToast());
        trailer.updateNumber("");
        click(submit);
        assertEquals(app.getString(R.string.seal_empty, "车尾"), lastToast());
        // The ten-digit 1400000001 is refused with seal_error, while the twelve-digit 140000000101
        // passes.
        type(row(page, 0), "1400000001");
        click(submit);
        assertEquals(app.getString(R.string.seal_error, "车尾"), lastToast());
        type(row(page, 0), "140000000101");
        click(submit);
        assertEquals(app.getString(R.string.photo_empty), lastToast());
        click(row(page, 0).findViewById(R.id.ivPhoto));
        takePhoto(page);
        type(row(page, 1), "140000000101");
        click(row(page, 1).findViewById(R.id.ivPhoto));
        takePhoto(page);
        click(submit);
        assertEquals(app.getString(R.string.tip_seal_repeat), lastToast());
        // an invalid seal is reported with the number found on it
        click(row(page, 1).findViewById(R.id.ivAbnormal));
        View panel = page.findViewById(R.id.sealPhoto);
        assertEquals(View.VISIBLE, panel.findViewById(R.id.llExpSeal).getVisibility());
        click(panel.findViewById(R.id.btnUploadSealPhoto));
        assertEquals(app.getString(R.string.seal_info), lastToast());
        ((EditText) panel.findViewById(R.id.etExpSeal)).setText("12345");
        click(panel.findViewById(R.id.btnUploadSealPhoto));
        assertEquals(app.getString(R.string.seal_error, "车门1"), lastToast());
        ((EditText) panel.findViewById(R.id.etExpSeal)).setText("300000000999");
        click(panel.findViewById(R.id.btnUploadSealPhoto));
        click(submit);
        waitUntil("page closes", page::isFinishing);
        Task job = job("京A12345", 1002);
        assertEquals(Arrays.asList("140000000101", "300000000999"), job.getSeals());
        // The plate matched the job's, so no actual plate is recorded.
        assertNull(job.getActualPlateNo());
    }

    @Test
    public void reuploadAddsOnlyNewSeals() throws Exception {
        BestActivity page = openJob("冀R45678", "VJ2024004");
        // A re-upload shows the job's plate and earlier seals read-only. With nothing new, submit
        // toasts tip_data_no_changed_error, and a new row repeating the earlier seal 600000301
        // gets tip_seal_repeat. Only new rows are added to the recorded seals.
        assertEquals("冀R45678", ((InputView) page.findViewById(R.id.numberPlate)).getNumber());
        assertFalse(page.findViewById(R.id.numberPlate).isEnabled());
        assertEquals("600000302", text(row(page, 1), R.id.etNumber));
        assertFalse(row(page, 1).findViewById(R.id.etNumber).isEnabled());
        View submit = page.findViewById(R.id.btnSubmit);
        click(submit);
        assertEquals(app.getString(R.string.tip_data_no_changed_error), lastToast());
        click(row(page, 1).findViewById(R.id.ivAdd));
        type(row(page, 2), "600000301");
        click(row(page, 2).findViewById(R.id.ivPhoto));
        takePhoto(page);
        click(submit);
        assertEquals(app.getString(R.string.tip_seal_repeat), lastToast());
        type(row(page, 2), "600000303");
        click(submit);
        waitUntil("page closes", page::isFinishing);
        assertEquals(Arrays.asList("600000301", "600000302", "600000303"), job("冀R45678", 1008).getSeals());
    }

    @Test
    public void reuploadAfterOnlyAnExceptionOffersSealRows() throws Exception {
        BestActivity page = openJob("京A12345", "VJ2024001");
        ((InputView) page.findViewById(R.id.numberPlate)).updateNumber("京A12345");
        click(row(page, 1).findViewById(R.id.ivRemove));
        confirm();
        click(row(page, 0).findViewById(R.id.ivAbnormal));
        View panel = page.findViewById(R.id.sealPhoto);
        click(panel.findViewById(R.id.rlChooseSealReason));
        pick("封签破损");
        click(panel.findViewById(R.id.ivSealPhoto));
        takePhoto(page);
        click(panel.findViewById(R.id.btnUploadSealPhoto));
        click(page.findViewById(R.id.btnSubmit));
        waitUntil("page closes", page::isFinishing);
        // Reporting only an exception records an empty seal list, yet reopening the job still
        // offers two rows with the add button shown.
        assertEquals(Arrays.asList(), job("京A12345", 1002).getSeals());
        BestActivity reupload = openJob("京A12345", "VJ2024001");
        assertEquals(2, rows(reupload).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, row(reupload, 1).findViewById(R.id.ivAdd).getVisibility());
    }
}
