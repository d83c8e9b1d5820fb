/*
 * Drives HistoryActivity under Robolectric with real touches and clicks against a database seeded
 * with two codes through QcodeDao. setUp inserts the rows before building the activity so that its
 * first load sees them. The helpers idle the main looper before reading views, so that posted
 * binds and label updates have already run. The tests cover list order and the detail panel, copy,
 * share and open, the select-all label in edit mode, deleting the selected rows, swipe-to-delete,
 * and the order in which back closes the detail panel, then edit mode, then the screen.
 */
package com.zalmetia.agold.agoldscanning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalmetia.agold.agoldscanning.dao.QcodeDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {
    private HistoryActivity activity;
    private RecyclerView list;
    private QcodeDao dao;

    @Before
    public void setUp() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4x4 PNG; the detail test later checks for width 4 to confirm that the stored bytes
        // decode back to this image.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        dao = new QcodeDao(context);
        // The row inserted second is expected at list position 0, and this one at position 1.
        dao.insertData("first code", "2026-12-01 10:00:00", png.toByteArray());
        dao.insertData("https://example.com/b", "2026-12-02 10:00:00", png.toByteArray());
        // setup() runs create, start and resume, so the activity is showing the list when it
        // returns.
        activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        list = (RecyclerView) activity.findViewById(R.id.recycler_history);
    }

    private View row(int position) {
        // findViewHolderForAdapterPosition gives null for a position not yet bound, so pending
        // layout must run first.
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(int id) {
        // Labels such as the select-all text may change in posted work, so the looper is idled
        // before reading them.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    /**
     * A finger on the row from x {@code from} to x {@code to} in five moves; a tap where both are
     * the same.
     */
    private void drag(View row, float from, float to) {
        // Every event shares one timestamp; only the x position changes along the drag.
        long now = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, 10, 0));
        for (int i = 1; i <= 5; i++) {
            // Worked case: a drag from 300 to 10 visits x = 242, 184, 126, 68 and 10, and its
            // first 58-pixel step already passes the touch slop that SwipeMenuLayout checks. When
            // from equals to, every move has dx 0, so the row never intercepts and the content
            // gets a plain click.
            float x = from + (to - from) * i / 5;
            row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, 10, 0));
        }
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, to, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void openDetail(int position) {
        drag(row(position), 50, 50);
    }

    private void longPress(int position) {
        // A long click on the row's content puts the list into edit mode.
        row(position).findViewById(R.id.content).performLongClick();
    }

    private void checkbox(int position) {
        row(position).findViewById(R.id.checkbox).performClick();
    }

    @Test
    public void listsNewestFirstAndTapShowsTheDetail() {
        // The title carries the row count.
        assertEquals("History(2)", activity.getActionBar().getTitle());
        assertEquals("https://example.com/b", ((TextView) row(0).findViewById(R.id.tv_titlt)).getText().toString());
        assertEquals("first code", ((TextView) row(1).findViewById(R.id.tv_titlt)).getText().toString());

        openDetail(1);
        assertEquals(View.VISIBLE, view(R.id.rl_detail).getVisibility());
        assertEquals("first code", text(R.id.tv_strcode));
        // The image view shows the thumbnail decoded from the stored PNG bytes.
        BitmapDrawable image = (BitmapDrawable) ((android.widget.ImageView) view(R.id.iv_barcode)).getDrawable();
        assertEquals(4, image.getBitmap().getWidth());
    }

    @Test
    public void detailCopiesSharesAndOpensTheCode() {
        openDetail(0);
        view(R.id.tv_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://example.com/b", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        view(R.id.tv_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://example.com/b", share.getStringExtra(Intent.EXTRA_TEXT));

        view(R.id.tv_open).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://example.com/b", open.getDataString());

        // From here on, an intent that no activity can handle throws ActivityNotFoundException, so
        // opening the plain-text code must show the error toast. Back closes the first detail
        // panel before the other row is tapped.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.onBackPressed();
        openDetail(1);
        view(R.id.tv_open).performClick();
        assertEquals("No app can open this code", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void selectAllLabelFollowsTheCheckboxes() {
        // A long press also checks the pressed row, as the assertion on row 1 below shows.
        longPress(1);
        assertEquals(View.VISIBLE, view(R.id.rl_bottom).getVisibility());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.checkbox).getVisibility());
        // In edit mode swiping is disabled, so a full-width drag leaves the row unscrolled.
        drag(row(0), 300, 10);
        assertEquals(0, row(0).getScrollX());
        assertTrue(((CheckBox) row(1).findViewById(R.id.checkbox)).isChecked());
        // With one of two rows checked the label still offers Select all; it becomes Cancel all
        // only once every row is checked.
        assertEquals("Select all", text(R.id.tv_selected));
        checkbox(0);
        assertEquals("Cancel all", text(R.id.tv_selected));
        checkbox(1);
        assertEquals("Select all", text(R.id.tv_selected));
        // Tapping the label with one row checked checks all of them; tapping it again clears all
        // of them.
        view(R.id.tv_selected).performClick();
        assertEquals("Cancel all", text(R.id.tv_selected));
        assertTrue(((CheckBox) row(1).findViewById(R.id.checkbox)).isChecked());
        view(R.id.tv_selected).performClick();
        assertEquals("Select all", text(R.id.tv_selected));
    }

    @Test
    public void deletesTheSelectedRows() {
        // The long press checks row 0 and the click unchecks it, so delete finds nothing selected
        // and both rows stay.
        longPress(0);
        checkbox(0);
        view(R.id.tv_deleted).performClick();
        assertEquals("Nothing selected", ShadowToast.getTextOfLatestToast());
        assertEquals(2, dao.queryAllDatas().size());

        longPress(0);
        view(R.id.tv_selected).performClick();
        view(R.id.tv_deleted).performClick();
        assertEquals("2 deleted", ShadowToast.getTextOfLatestToast());
        // An empty table gives null from queryAllDatas rather than an empty list.
        assertNull(dao.queryAllDatas());
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.GONE, view(R.id.rl_bottom).getVisibility());
        // Called only to idle the looper, so the title has updated before it is read.
        text(R.id.tv_selected);
        assertEquals("History(0)", activity.getActionBar().getTitle());
    }

    @Test
    public void swipingARowRevealsItsDeleteButton() {
        View row = row(0);
        // Starting 10 pixels in from the right edge keeps every point of the leftward drag inside
        // the row.
        int right = row.getWidth() - 10;
        // A short 30-pixel drag ends with the row closed, whether it stayed under the slop or
        // under half the menu width.
        drag(row, right, right - 30);
        assertEquals(0, row.getScrollX());
        // A drag across nearly the whole row ends past half the menu, so it snaps fully open; the
        // delete button is the only menu child, so the full scroll equals its width.
        drag(row, right, 10);
        View delete = row.findViewById(R.id.btnDelete);
        assertTrue(delete.getWidth() > 0);
        assertEquals(delete.getWidth(), row.getScrollX());

        // Deletes row 0, which leaves only the earlier code in the database.
        delete.performClick();
        text(R.id.tv_selected);
        assertEquals("History(1)", activity.getActionBar().getTitle());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("first code", dao.queryAllDatas().get(0).getCodestr());
    }

    @Test
    public void backClosesDetailThenEditModeThenLeaves() {
        openDetail(0);
        activity.onBackPressed();
        assertEquals(View.GONE, view(R.id.rl_detail).getVisibility());
        longPress(0);
        activity.onBackPressed();
        assertEquals(View.GONE, view(R.id.rl_bottom).getVisibility());
        assertEquals(View.GONE, row(0).findViewById(R.id.checkbox).getVisibility());
        // With neither the detail panel nor edit mode open, the home item finishes the activity.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
