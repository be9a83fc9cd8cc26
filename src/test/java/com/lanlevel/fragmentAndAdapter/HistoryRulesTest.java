/*
 * Checks the rules behind the history screens: the order of a LocationList, the TimelineView's
 * mapping between entries and a 0 to 1 scale, LocationLog ages, UIUtil's speed and distance text,
 * LocationUtils distance, and HistoryVisualView's scaling. log() and at() build entries a given
 * number of minutes before now, so every expected value is measured against the clock while the
 * test runs.
 */
package com.lanlevel.fragmentAndAdapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.RelativeLayout;

import com.lanlevel.model.LocationList;
import com.lanlevel.model.LocationLog;
import com.lanlevel.util.LocationUtils;
import com.lanlevel.util.TimelineView;
import com.lanlevel.util.UIUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the history and last-location screens rest on: order, timeline scale, ages, units. */
@RunWith(RobolectricTestRunner.class)
public class HistoryRulesTest {

    private static LocationLog log(int minutesAgo, String userId) {
        LocationLog log = new LocationLog();
        log.user_id = userId;
        // Written in local time with no zone, and set one extra second in the past so the age read
        // back is past the whole minute count.
        log.captured_at_time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
                .format(new Date(System.currentTimeMillis() - minutesAgo * 60_000L - 1000));
        return log;
    }

    @Test
    public void historyOrderAndTimelineScale() {
        // A user id of "-1" marks an entry as untracked.
        LocationLog at60 = log(60, "2"), at120 = log(120, "2"), untracked = log(120, "-1"), now = log(0, "2");
        LocationList list = new LocationList();
        list.history = new ArrayList<>(Arrays.asList(at60, at120, untracked, now));
        list.reverseOrderByTimeToNow(); // oldest first; an untracked entry stays after its log
        assertEquals(Arrays.asList(at120, untracked, at60, now), list.history);

        TimelineView timeline = new TimelineView(RuntimeEnvironment.getApplication());
        timeline.setHistoryLocationArray(list.history);
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 20, Bitmap.Config.ARGB_8888));
        timeline.draw(canvas); // scale is set by drawing
        // Four entries at two circles each make 8.
        assertEquals("a marker (two circles) for each entry", 8, shadowOf(canvas).getCirclePaintHistoryCount());
        // The scale follows time, not position: the span is 120 minutes, so at60 at index 2 sits
        // at (120 - 60) / 120 = 0.5, and an index out of range gives 0.
        assertEquals(0f, timeline.scaleFromIndex(0), 0.001f);
        assertEquals(0.5f, timeline.scaleFromIndex(2), 0.001f);
        assertEquals(1f, timeline.scaleFromIndex(3), 0.001f);
        assertEquals(0f, timeline.scaleFromIndex(9), 0.001f);
        // 0.25 lies halfway between 0, where indexes 0 and 1 sit, and 0.5 at index 2; 0.4 is
        // nearer 0.5, so it picks index 2.
        assertEquals(0, timeline.indexFromScale(0.25f)); // a tie goes to the earlier entry
        assertEquals(2, timeline.indexFromScale(0.4f));
        assertEquals(3, timeline.indexFromScale(1f));
    }

    @Test
    public void agesAndUnits() {
        LocationLog log = new LocationLog();
        SimpleDateFormat zoned = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);
        zoned.setTimeZone(TimeZone.getTimeZone("GMT+05:00"));
        log.captured_at = zoned.format(new Date(System.currentTimeMillis() - 135 * 60_000L - 1000));
        // The age is read with the stamp's own +05:00 offset: 135 minutes comes out as 2 hours and
        // 15 mins.
        assertEquals("2 hours, 15 mins", log.capturedAtAge());
        log.captured_at = "soon";
        // Text that cannot be parsed, and null, both give "0 min" instead of an exception.
        assertEquals("0 min", log.capturedAtAge());
        log.captured_at = null;
        assertEquals("0 min", log.capturedAtAge());
        assertEquals(7, log(7, "2").minutesSinceLogCaptured(new Date()));

        assertEquals("none", UIUtil.friendlySpeed(5));
        assertEquals("999.5 m", UIUtil.friendlyDistance(999.5f));
        // Identical points must come out as 0 instead of NaN, which acos returns for anything
        // above 1.
        assertEquals(0, LocationUtils.distanceBetTwoLatLngInMetres(12.0, 2.35, 12.0, 2.35), 0.001); // cosines summing past 1
    }

    @Test
    public void lineViewScalesEachListAndDrawsEveryEntry() {
        float[] title = {0};
        RelativeLayout parent = new RelativeLayout(RuntimeEnvironment.getApplication());
        // The view adds its drawing child to the parent and reports a distance to the callback,
        // which the test keeps in title[0].
        HistoryVisualView view = new HistoryVisualView(RuntimeEnvironment.getApplication(), parent, 300, 100, 10, 10,
                distance -> title[0] = distance);
        view.setHistoryLocationArray(new ArrayList<>(Arrays.asList(at(180, "51.5"), at(120, "51.6"), at(60, "51.5"))));
        Canvas canvas = new Canvas(Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888));
        parent.getChildAt(parent.getChildCount() - 1).draw(canvas);
        // 11,119 m is one 0.1 degree step of latitude, 51.5 to 51.6, not the roughly 22 km that
        // the two legs add up to.
        assertEquals(11_119, title[0], 1);
        // Three entries draw three stays and two links.
        assertEquals("a stay and a link for each entry, but the last has no link", 5, shadowOf(canvas).getLinePaintHistoryCount());

        view.setHistoryLocationArray(new ArrayList<>(Arrays.asList(at(180, "51.5"), at(120, "51.51"))));
        parent.getChildAt(parent.getChildCount() - 1).draw(canvas);
        // A 0.01 degree step gives about 1,112 m, so the second draw used the new list, not the
        // scale from the first.
        assertEquals("scaled to the new list", 1_112, title[0], 1);
    }

    private static LocationLog at(int minutesAgo, String latitude) {
        LocationLog log = log(minutesAgo, "2");
        log.latitude = latitude;
        log.longitude = "-0.12";
        return log;
    }
}
