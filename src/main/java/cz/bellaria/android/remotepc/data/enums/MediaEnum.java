/*
 * Lists the media players the remote can control, each with a typeCode, a separate index and the
 * set of operating systems it is offered on. Lookups by either number scan values() and return
 * null when nothing matches. isEnumValid checks a player against an OS, and getDefaultPlayer picks
 * one player per OS.
 */
package cz.bellaria.android.remotepc.data.enums;

import cz.bellaria.android.remotepc.utils.OSInfo;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public enum MediaEnum {

    /**
     * typeCode follows declaration order 0 to 9, while index is an independent numbering 0 to 7
     * with -1 for QUICKTIME and REALPLAYER. The two numbers must not be mixed up: WMP is typeCode
     * 7 and index 7, but RHYTHMBOX is typeCode 8 and index 4.
     */
    ITUNES(0, 0, new HashSet<OSInfo.OS>(Collections.singletonList(OSInfo.OS.MAC))),
    KMPLAYER(1, 2, new HashSet<OSInfo.OS>(Collections.singletonList(OSInfo.OS.WINDOWS))),
    POWERDVD(2, 3, new HashSet<OSInfo.OS>(Arrays.asList(OSInfo.OS.WINDOWS, OSInfo.OS.MAC, OSInfo.OS.UNIX, OSInfo.OS.OTHER))),
    QUICKTIME(3, -1, new HashSet<OSInfo.OS>(Arrays.asList(OSInfo.OS.WINDOWS, OSInfo.OS.MAC, OSInfo.OS.UNIX, OSInfo.OS.OTHER))),
    REALPLAYER(4, -1, new HashSet<OSInfo.OS>(Arrays.asList(OSInfo.OS.WINDOWS, OSInfo.OS.MAC, OSInfo.OS.UNIX, OSInfo.OS.OTHER))),
    VLC(5, 5, new HashSet<OSInfo.OS>(Arrays.asList(OSInfo.OS.WINDOWS, OSInfo.OS.MAC, OSInfo.OS.UNIX, OSInfo.OS.OTHER))),
    WINAMP(6, 6, new HashSet<OSInfo.OS>(Collections.singletonList(OSInfo.OS.WINDOWS))),
    WMP(7, 7, new HashSet<OSInfo.OS>(Collections.singletonList(OSInfo.OS.WINDOWS))),
    RHYTHMBOX(8, 4, new HashSet<OSInfo.OS>(Arrays.asList(OSInfo.OS.UNIX, OSInfo.OS.OTHER))),
    CLEMENTINE(9, 1, new HashSet<OSInfo.OS>(Arrays.asList(OSInfo.OS.UNIX, OSInfo.OS.OTHER)));

    private int typeCode;
    private int index;
    private Set<OSInfo.OS> OSInfos;

    MediaEnum(int typeCode, int index, Set<OSInfo.OS> OSInfos) {
        this.typeCode = typeCode;
        this.index = index;
        this.OSInfos = OSInfos;
    }

    public static MediaEnum getPlayerByTypeCode(int typeCode) {
        for (MediaEnum playerType : values()) {
            if (playerType.getTypeCode() == typeCode) {
                return playerType;
            }
        }
        return null;
    }

    /**
     * With index -1 the scan returns QUICKTIME, the first constant carrying that value.
     */
    public static MediaEnum getPlayerByIndex(int index) {
        for (MediaEnum playerType : values()) {
            if (playerType.getIndex() == index) {
                return playerType;
            }
        }
        return null;
    }

    public int getTypeCode() {
        return typeCode;
    }

    public int getIndex() {
        return index;
    }

    public Set<OSInfo.OS> getOSInfos() {
        return OSInfos;
    }

    public static boolean isEnumValid(OSInfo.OS OS, MediaEnum playerType) {
        if (OS == null || playerType == null) {
            return false;
        }

        return playerType.getOSInfos().contains(OS);
    }

    /**
     * Each default is one that isEnumValid accepts for its OS: Windows gets WMP, Mac gets ITUNES,
     * and UNIX, OTHER or any other value gets RHYTHMBOX. A null OS falls through to WMP.
     */
    public static MediaEnum getDefaultPlayer(OSInfo.OS OS) {
        if (OS != null) {
            if (OSInfo.OS.WINDOWS.equals(OS)) {
                return WMP;
            } else if (OSInfo.OS.MAC.equals(OS)) {
                return ITUNES;
            } else {
                return RHYTHMBOX;
            }
        }
        return WMP;
    }
}
