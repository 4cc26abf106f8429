/*
 * Drives a meter and a diary directly, with no game world, checking clamping, level bands,
 * windowed counts and removal by id.
 */
package net.jalvetra.friend;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.jalvetra.friend.diary.Diary;
import net.jalvetra.friend.meter.Meter;
import org.junit.jupiter.api.Test;

/** Borya's meters and diary, which his tasks and the debug panel read. */
class MeterDiaryTest {
    @Test
    void meterClampsAndCountsItsBands() {
        Meter m = new Meter("силы", 0, 10, 12, 1, 3, 7);
        assertEquals(10, m.value());
        assertEquals(2, m.level());
        m.add(-8);
        assertEquals(0, m.level());
        // A drop far past the floor leaves the value at 0, never negative.
        m.add(-100);
        assertEquals(0, m.value());
    }

    @Test
    void diaryCountsRecentEventsAndDropsById() {
        Diary d = new Diary();
        d.write(100, "поел", "", "", "еда");
        d.write(200, "поел", "", "", "еда");
        // Both entries, at 100 and 200, lie within the 1000 before 300.
        assertEquals(2, d.times(300, "поел", 1000));
        // At 5000 the newest entry, at 200, is 4800 back, outside the 1000 window.
        assertFalse(d.happened(5000, "поел", 1000));
        assertTrue(d.drop(d.all(300).get(0).id()));
        assertEquals(1, d.times(300, "поел", 1000));
        // No entry carries id -1, so nothing is removed.
        assertFalse(d.drop(-1));
    }
}
