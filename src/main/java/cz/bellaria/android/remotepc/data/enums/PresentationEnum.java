/*
 * Lists the presentation programs the remote can drive, each identified by a short codename and an
 * OS set. getPlayerByCodename maps a codename back to its constant, and isEnumValid checks a
 * program against an OS.
 */
package cz.bellaria.android.remotepc.data.enums;

import cz.bellaria.android.remotepc.utils.OSInfo;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public enum PresentationEnum {

    POWERPOINT("pwt",   new HashSet<OSInfo.OS>(Arrays.asList(OSInfo.OS.WINDOWS, OSInfo.OS.MAC, OSInfo.OS.UNIX, OSInfo.OS.OTHER))),
    ADOBEREADER("arr",  new HashSet<OSInfo.OS>(Arrays.asList(OSInfo.OS.WINDOWS, OSInfo.OS.MAC, OSInfo.OS.UNIX, OSInfo.OS.OTHER)));

    private String codename;
    private Set<OSInfo.OS> OSInfos;

    PresentationEnum(String codename, Set<OSInfo.OS> OSInfos) {
        this.codename = codename;
        this.OSInfos = OSInfos;
    }

    /**
     * The match ignores case, so "PWT" yields POWERPOINT; a null or unknown codename yields null.
     */
    public static PresentationEnum getPlayerByCodename(String codename) {
        if (codename == null) {
            return null;
        }

        for (PresentationEnum playerType : values()) {
            if (playerType.getCodename().equalsIgnoreCase(codename)) {
                return playerType;
            }
        }
        return null;
    }

    public String getCodename() {
        return codename;
    }

    public Set<OSInfo.OS> getOSInfos() {
        return OSInfos;
    }

    /**
     * For WINDOWS, MAC, UNIX and OTHER this is true for either constant; it is false when either
     * argument is null.
     */
    public static boolean isEnumValid(OSInfo.OS OS, PresentationEnum playerType) {
        if (OS == null || playerType == null) {
            return false;
        }

        return playerType.getOSInfos().contains(OS);
    }
}
