/*
 * Runs without Robolectric and checks each lookup against fixed inputs. OSInfo.initialize sets
 * static state that the later checks read through OSInfo.getOs.
 */
package cz.bellaria.android.remotepc;

import cz.bellaria.android.remotepc.data.Constant;
import cz.bellaria.android.remotepc.data.enums.Key;
import cz.bellaria.android.remotepc.data.enums.MediaEnum;
import cz.bellaria.android.remotepc.data.enums.PresentationEnum;
import cz.bellaria.android.remotepc.utils.OSInfo;

import org.junit.Test;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules that the remote tabs rest on: the server's OS, the players it can run, key codes, times.
 */
public class RulesTest {

    @Test
    public void theServersOsNameDecidesItsKind() {
        // Darwin counts as Mac, and SunOS and FreeBSD count as Unix; a name that matches none,
        // such as Haiku, gives OTHER.
        String[][] cases = {{"Windows XP", "WINDOWS"}, {"Mac OS X", "MAC"}, {"Darwin", "MAC"},
                {"Linux", "UNIX"}, {"SunOS", "UNIX"}, {"FreeBSD", "UNIX"}, {"Haiku", "OTHER"}};
        for (String[] c : cases) {
            OSInfo.initialize(c[0], "1.0");
            assertEquals(c[0], OSInfo.OS.valueOf(c[1]), OSInfo.getOs());
        }
        // A null name still gives OTHER and keeps the version passed with it.
        OSInfo.initialize(null, "2.0");
        assertEquals(OSInfo.OS.OTHER, OSInfo.getOs());
        assertEquals("2.0", OSInfo.getOs().getVersion());
    }

    @Test
    public void eachOsHasADefaultPlayerItCanRun() {
        // Each OS's default player must be one that isEnumValid allows for that OS. A null OS
        // defaults to WMP but is allowed no player, here VLC.
        for (OSInfo.OS os : OSInfo.OS.values()) {
            assertTrue(os.name(), MediaEnum.isEnumValid(os, MediaEnum.getDefaultPlayer(os)));
        }
        assertEquals(MediaEnum.WMP, MediaEnum.getDefaultPlayer(null));
        assertFalse(MediaEnum.isEnumValid(OSInfo.OS.UNIX, MediaEnum.WMP));
        assertFalse(MediaEnum.isEnumValid(null, MediaEnum.VLC));
        // Index 1 is Clementine and type code 10 finds no player; the codename "PWT" finds
        // PowerPoint, and null finds nothing.
        assertEquals(MediaEnum.CLEMENTINE, MediaEnum.getPlayerByIndex(1));
        assertNull(MediaEnum.getPlayerByTypeCode(10));
        assertEquals(PresentationEnum.POWERPOINT, PresentationEnum.getPlayerByCodename("PWT"));
        assertNull(PresentationEnum.getPlayerByCodename(null));
    }

    @Test
    public void everyKeyCodeIsDistinctAndFindsItsKey() {
        // HashSet.add returns false on a repeat, so a duplicate code fails with its key's name.
        // Each code must also map back to its own key, and 1000 maps to none.
        Set<Integer> codes = new HashSet<>();
        for (Key key : Key.values()) {
            assertTrue(key.name(), codes.add(key.getKeyCode()));
            assertEquals(key, Key.getKeyByKeyCode(key.getKeyCode()));
        }
        assertNull(Key.getKeyByKeyCode(1000));
    }

    @Test
    public void timesShowTheClockTodayTheDayThisYearAndTheYearBefore() {
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, 15);
        time.set(Calendar.MINUTE, 5);
        // A time today shows as a 12-hour clock, so 15:05 becomes "3:05 PM".
        assertEquals("3:05 PM", Constant.formatTime(time.getTimeInMillis()));

        // Moving to day 1, or to day 2 when today is day 1, leaves today but stays in this year,
        // and such a time shows month and day.
        time.set(Calendar.DAY_OF_YEAR, time.get(Calendar.DAY_OF_YEAR) == 1 ? 2 : 1);
        assertEquals(time.get(Calendar.DAY_OF_YEAR) == 1 ? "Jan 1" : "Jan 2", Constant.formatTime(time.getTimeInMillis()));

        // A time in an earlier year shows only month and year.
        time.set(Calendar.YEAR, 2001);
        assertEquals("Jan 2001", Constant.formatTime(time.getTimeInMillis()));
    }
}
