/*
 * Numeric codes for the kinds of file group, running from UNKNOWN at 0 up to 86, with each
 * constant carrying its own int. A static map from code to constant is filled once when the class
 * loads. fromValue uses that map to turn a stored or transmitted code back into a constant, and
 * getValue gives the reverse.
 */
package com.hp.cmx.model.policy.filegroups;

import java.util.EnumSet;
import java.util.HashMap;

public enum FileGroupType {
    UNKNOWN(0),
    JUNK_FILES(1),
    AUDIO_FILES(2),
    VIDEO_FILES(3),
    MICROSOFT_OFFICE_FILES(4),
    PICTURE_FILES(5),
    EMAIL_FILES(6),
    DOCUMENTS(7),
    DATA_FILES(8),
    COMPRESSED_FILES(9),
    FINANCIAL_FILES(10),
    PARALLELS_FILES(11),
    SPARSE_IMAGE_FILES(12),
    PERSISTENT_STORAGE_MANAGER(13),
    TEMPORARY_INTERNET_FILES(14),
    PROGRAM_FILES(15),
    PROGRAM_FILES_X86(16),
    USER_PROFILE_DESKTOP(17),
    USER_PROFILE_FAVORITES(18),
    USER_PROFILE_MYDOCUMENTS(19),
    USER_PROFILE_APPDATA(20),
    USER_PROFILE_DOWNLOADS(21),
    USER_PROFILE_LINKS(22),
    USER_PROFILE_PICTURES(23),
    USER_PROFILE_CONTACTS(24),
    USER_PROFILE_COOKIES(25),
    USER_PROFILE_TEMP(26),
    USER_PROFILE_CACHE(27),
    WINDOWS_DIRECTORY(28),
    TMP_DIRECTORY(29),
    TEMP_DIRECTORY(30),
    TEMPORARY_FILES_TEMP(31),
    TEMPORARY_FILES_TMP(32),
    SYSTEM_VOLUME_INFORMATION(33),
    WINDOWSNT_RECYCLE_BIN(34),
    WINDOWSNT_RECYCLE_BIN2(35),
    WINDOWS_VISTA_RECYCLE_BIN(36),
    WINDOWS_DESKTOP_SEARCH_DIRECTORY(37),
    PROGRAM_DATA_RAC(38),
    SAFEBOOT_FILES(39),
    WINDOWS_PCHEALTH(40),
    WINDOWS_MSSCOLMN(41),
    WINDOWS_GATHRPRM(42),
    WINDOWS_SCHEMA(43),
    VIRUS_DLL(44),
    SPOTLIGHT(45),
    CACHES(46),
    TEMPORARY_ITEMS(47),
    TRASHES(48),
    TRASH(49),
    VAR(50),
    TMP(51),
    TIME_MACHINE(52),
    OUTLOOK_DATABASE_2011(53),
    OUTLOOK_DATA_RECORDS_2011(54),
    CACHE(55),
    AUTOMOUNT(56),
    HOME_DESKTOP(57),
    HOME_DOCUMENTS(58),
    HOME_DOWNLOADS(59),
    HOME_PICTURES(60),
    HOME_PROJECTS(61),
    HOME_LIBRARY(62),
    HOME_LIBRARY_LOGS(63),
    HOME_LIBRARY_COOKIES(64),
    HOME_LIBRARY_CACHE(65),
    WINDOWS_INDEX_DAT(66),
    WINDOWS_DESKTOP_INI(67),
    MOBILE_BACKUP(68),
    WINDOWS_RECOVERY(69),
    MAC_SKIP_APP(70),
    MAC_SKIP_LIBRARY(71),
    MAC_SKIP_SYSTEM(72),
    MAC_SKIP_BIN(73),
    MAC_SKIP_DEV(74),
    MAC_SKIP_ETC(75),
    MAC_SKIP_OPT(76),
    MAC_SKIP_PRIVATE(77),
    MAC_SKIP_SBIN(78),
    MAC_SKIP_TMP(79),
    MAC_SKIP_USR(80),
    MAC_SKIP_VAR(81),
    MAC_SKIP_FSEVENTS(82),
    VMWARE_FILES(83),
    OFFLINE_OUTLOOK_DATA_FILE(84),
    VIRTUAL_MACHINE_FILES(85),
    MAC_OUTLOOK_PROFILE(86);

    /**
     * Holds one entry per constant, 87 in all, since the codes 0 to 86 are all distinct.
     */
    private static final HashMap<Integer, FileGroupType> STATIC_LOOKUP_TABLE = new HashMap<Integer, FileGroupType>();
    static {
        for (final FileGroupType fileGroup : EnumSet.allOf(FileGroupType.class)) {
            STATIC_LOOKUP_TABLE.put(fileGroup.value, fileGroup);
        }
    }

    private int value;

    FileGroupType(final int value) {
        this.value = value;
    }

    /**
     * Constant-time map lookup: fromValue(5) gives PICTURE_FILES, while fromValue(87) or
     * fromValue(-1) finds no entry and throws IllegalArgumentException instead of returning null.
     */
    public static FileGroupType fromValue(final int value) {
        final FileGroupType returnType = STATIC_LOOKUP_TABLE.get(value);
        if (returnType == null) {
            throw new IllegalArgumentException("Invalid value for FileGroup: " + value);
        }
        return returnType;
    }

    public int getValue() {
        return this.value;
    }
};
