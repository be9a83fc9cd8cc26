package com.lanlevel.fragmentAndAdapter;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.lanlevel.model.LocationList;
import com.lanlevel.model.LocationLog;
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
        log.captured_at_time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
                .format(new Date(System.currentTimeMillis() - minutesAgo * 60_000L - 1000));
        return log;
    }

    @Test
    public void historyOrderAndTimelineScale() {
        LocationLog at60 = log(60, "2"), at120 = log(120, "2"), untracked = log(120, "-1"), now = log(0, "2");
        LocationList list = new LocationList();
        list.history = new ArrayList<>(Arrays.asList(at60, at120, untracked, now));
        list.reverseOrderByTimeToNow(); // oldest first; an untracked entry stays after its log
        assertEquals(Arrays.asList(at120, untracked, at60, now), list.history);

        TimelineView timeline = new TimelineView(RuntimeEnvironment.getApplication());
        timeline.setHistoryLocationArray(list.history);
        timeline.draw(new Canvas(Bitmap.createBitmap(100, 20, Bitmap.Config.ARGB_8888))); // scale is set by drawing
        assertEquals(0f, timeline.scaleFromIndex(0), 0.001f);
        assertEquals(0.5f, timeline.scaleFromIndex(2), 0.001f);
        assertEquals(1f, timeline.scaleFromIndex(3), 0.001f);
        assertEquals(0f, timeline.scaleFromIndex(9), 0.001f);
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
        assertEquals("2 hours, 15 mins", log.capturedAtAge());
        log.captured_at = "soon";
        assertEquals("0 min", log.capturedAtAge());
        assertEquals(7, log(7, "2").minutesSinceLogCaptured(new Date()));

        assertEquals("none", UIUtil.friendlySpeed(5));
        assertEquals("999.5 m", UIUtil.friendlyDistance(999.5f));
    }
}
