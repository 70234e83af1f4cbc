/*
 * Scans a directory for .bin upgrade files whose names begin with the connected device's machine
 * code, and turns each file whose type code marks it as core or app into an UpgradePackage holding
 * its absolute path and a version cut from its name. The result is then emptied if it holds only a
 * core package, or if any core or app version sorts below the version the session reports, so
 * callers get either the whole set or nothing.
 */
package com.dorvovan.oaf.mpos.upgrade;

import com.dorvovan.common.LogUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

import org.scf4a.ConnSession;

/**
 * Instances are built only inside listUpgradePackages, which sets every field directly, since
 * there are no setters.
 */
public class UpgradePackage {

    private PackageType type;
    /**
     * listUpgradePackages always sets this to 0.
     */
    private int interval;
    private String path;
    private String version;

    public PackageType getType() {
        return type;
    }

    public int getInterval() {
        return interval;
    }

    public String getPath() {
        return path;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Each constant carries the two-letter code compared with a file name's type code, ignoring
     * case. RES is never compared while listing, so rs files are skipped.
     */
    public enum PackageType {
        RES("rs"),
        CORE("cr"),
        APP("ap");
        String code;

        PackageType(String code) {
            this.code = code;
        }
    }

    /**
     * Returns the 17 characters just before the last dot, so a name ending in a 17-character
     * version plus ".bin" yields exactly that version.
     */
    private static String extractCoreVersion(String name) {
        int index = name.lastIndexOf(".");
        return name.substring(index - 17, index);
    }

    /**
     * Works like extractCoreVersion but takes 16 characters before the last dot.
     */
    private static String extractAppVersion(String name) {
        int index = name.lastIndexOf(".");
        return name.substring(index - 16, index);
    }

    // The type code sits at characters 2-3 of the file name
    private static String extractTypeCode(String name) {
        return name.substring(2,4);
    }

    public static List<UpgradePackage> listUpgradePackages(String path) {
        List<UpgradePackage> list = new ArrayList<>();

        File dir = new File(path);
        for (File file : dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // Lower-casing both the name and the machine code makes the prefix and the .bin
                // suffix match regardless of case.
                name = name.toLowerCase();
                return name.startsWith(ConnSession.getInstance().getMachineCode().toLowerCase()) && name.endsWith(".bin");
            }
        })) {
            // A name whose code is neither cr nor ap adds nothing to the list.
            if (extractTypeCode(file.getName()).equalsIgnoreCase(PackageType.CORE.code)) {
                UpgradePackage upgPack = new UpgradePackage();
                upgPack.type = PackageType.CORE;
                upgPack.path = file.getAbsolutePath();
                upgPack.interval = 0;
                upgPack.version = extractCoreVersion(file.getName());
                list.add(upgPack);
            }
            if (extractTypeCode(file.getName()).equalsIgnoreCase(PackageType.APP.code)) {
                UpgradePackage upgPack = new UpgradePackage();
                upgPack.type = PackageType.APP;
                upgPack.path = file.getAbsolutePath();
                upgPack.interval = 0;
                upgPack.version = extractAppVersion(file.getName());
                list.add(upgPack);
            }
        }
        if (list.size() == 1 && PackageType.CORE.equals(list.get(0).type)) {
            LogUtils.error("只有core的升级包不可升级");
            list.clear();
        }
        // Builds a string of 17 F characters. When the session's app version equals it, ignoring
        // case, the app downgrade check is skipped.
        String ignoreVersion = "";
        for (int i = 0; i < 17; i++) {
            ignoreVersion += "F";
        }
        for (UpgradePackage pack : list) {
            // Versions are compared as upper-cased strings, so ordering is lexicographic, with "A"
            // sorting after "9". One downgrade clears every package, not only the offending one.
            if (PackageType.CORE.equals(pack.type) && pack.version.toUpperCase().compareTo(ConnSession.getInstance().getFirmwareVersion().toUpperCase()) < 0) {
                LogUtils.error("即将升级的core版本小于目前版本,from {},to{}", ConnSession.getInstance().getFirmwareVersion(), pack.version);
                list.clear();
                break;
            } else if (PackageType.APP.equals(pack.type) && !ignoreVersion.equalsIgnoreCase(ConnSession.getInstance().getAppVersion()) && pack.version.toUpperCase().compareTo(ConnSession.getInstance().getAppVersion().toUpperCase()) < 0) {
                LogUtils.error("即将升级的APP版本小于目前版本,from {},to{}", ConnSession.getInstance().getAppVersion(), pack.version);
                list.clear();
                break;
            }
        }
        return list;
    }

    @Override
    public String toString() {
        return "FileConfiguration{" +
                "type=" + type +
                ", interval=" + interval +
                ", path='" + path + '\'' +
                ", version='" + version + '\'' +
                '}';
    }
}
