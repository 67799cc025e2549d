/*
 * Builds expansion-file paths under the storage directory's Android/obb/package folder.
 * obbFileName gives names such as main.3.p.obb for main, version 3 and package p, or patch.3.p.obb
 * otherwise.
 */
package app.util;

import java.io.File;

public class ObbFileNames {

    private final static String obbDirSuffix = File.separator + "Android" + File.separator + "obb" + File.separator;

    private static String obbDirFor(String pkg) {
        return AppUtils.getStorageDir().toString() + obbDirSuffix + pkg;
    }

    public static String obbPath(String pkg, String filename) {
        return obbDirFor(pkg) + File.separator + filename;
    }

    public static String obbFileName(String pkg, boolean main, int version) {
        return (main ? "main." : "patch.") + version + "." + pkg + ".obb";
    }
}
