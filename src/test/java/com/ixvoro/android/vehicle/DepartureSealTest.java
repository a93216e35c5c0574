/*
 * Drives the departure seal page end to end through the SealPages helpers. The first test opens a
 * fresh job, types a seal into each row, checks the tip the page fetches for that row, takes the
 * photos, submits, and then reads the stored seals back from the server with job(). The second
 * test opens a job that already has a seal: that row is locked, and submit is refused until a new
 * seal with its photo is added.
 */
package com.ixvoro.android.vehicle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ixvoro.android.kit.view.BestActivity;
import com.ixvoro.android.vehicle.data.task.Task;

import org.junit.Test;

import java.util.Arrays;

/** J14 departure seal page with the seal tips, J15 departure re-upload page. */
public class DepartureSealTest extends SealPages {

    @Test
    public void departureSealsAreRecordedWithTheirTips() throws Exception {
        BestActivity page = openJob("京A12345", "VJ2024005");
        assertEquals(app.getString(R.string.text_car_registration, "京B1234挂"), text(page.findViewById(R.id.tvCarRegistration), 0));
        View submit = page.findViewById(R.id.btnSubmit);
        click(submit);
        // The first submit, with every row empty, is refused with the seal_empty toast formatted
        // for the first row. This check comes before any photo check.
        assertEquals(app.getString(R.string.seal_empty, "车尾"), lastToast());
        // packages under seal 501 go to a stop that is not the next one
        type(row(page, 0), "140000000501");
        // The tip appears only after the page has looked up the seal, so the test waits instead of
        // asserting right after typing. For these two seals, each row shows one tip and hides the
        // other.
        waitUntil("next stop tip", () -> row(page, 0).findViewById(R.id.tvTipNextStation).isShown());
        assertEquals(app.getString(R.string.tip_next_station) + "廊坊广阳分拨中心。", text(row(page, 0), R.id.tvTipNextStation));
        assertFalse(row(page, 0).findViewById(R.id.tvTipLessNumber).isShown());
        // seal 502 holds too few packages
        type(row(page, 1), "140000000502");
        waitUntil("package tip", () -> row(page, 1).findViewById(R.id.tvTipLessNumber).isShown());
        // The expected text is tip_less_number formatted with 20, the count the page shows for
        // seal 502.
        assertEquals(app.getString(R.string.tip_less_number, 20), text(row(page, 1), R.id.tvTipLessNumber));
        assertFalse(row(page, 1).findViewById(R.id.tvTipNextStation).isShown());
        click(submit);
        // With both seals typed, the next refusal is for missing photos, so the page checks seals
        // before photos.
        assertEquals(app.getString(R.string.photo_empty), lastToast());
        click(row(page, 0).findViewById(R.id.ivPhoto));
        takePhoto(page);
        click(row(page, 1).findViewById(R.id.ivPhoto));
        takePhoto(page);
        click(submit);
        // A successful submit closes the page, and only then is the server queried, so the seals
        // are already stored when job() reads them.
        waitUntil("page closes", page::isFinishing);
        Task job = job("京A12345", 1009);
        assertTrue(job.isUploadSeal());
        assertEquals(Arrays.asList("140000000501", "140000000502"), job.getSeals());
    }

    @Test
    public void reuploadAddsOnlyNewSeals() throws Exception {
        BestActivity page = openJob("京D24680", "VJ2024007");
        // A job with a stored seal opens with that seal filled into row 0, and the row cannot be
        // edited.
        assertEquals("140000000701", text(row(page, 0), R.id.etNumber));
        assertFalse(row(page, 0).findViewById(R.id.etNumber).isEnabled());
        View submit = page.findViewById(R.id.btnSubmit);
        click(submit);
        // Submitting with no change is refused, so a re-upload must add at least one seal.
        assertEquals(app.getString(R.string.tip_data_no_changed_error), lastToast());
        // Adding a row puts an empty row 1 under the locked one, and the scanner fills it.
        click(row(page, 0).findViewById(R.id.ivAdd));
        click(row(page, 1).findViewById(R.id.ivScan));
        scan(page, "140000000702");
        waitUntil("package tip", () -> row(page, 1).findViewById(R.id.tvTipLessNumber).isShown());
        click(row(page, 1).findViewById(R.id.ivPhoto));
        takePhoto(page);
        click(submit);
        waitUntil("page closes", page::isFinishing);
        // The stored list keeps the old seal first and appends the scanned one.
        assertEquals(Arrays.asList("140000000701", "140000000702"), job("京D24680", 1013).getSeals());
    }
}
