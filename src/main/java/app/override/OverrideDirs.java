/*
 * Builds the data file path from the package name through ObbFileNames, and creates the file's
 * directory or deletes the file.
 */
package app.override;

import android.content.Context;

import app.util.AppUtils;
import app.util.ObbFileNames;

import java.io.File;

public class OverrideDirs {
	public static boolean ensureDirectory(Context context) {
		String dataPath = dataPath(context);
		// Cuts the path at its last separator; mkdirs returns false when the directory already
		// exists.
		int separator = dataPath.lastIndexOf(File.separator);
		String pathDir = dataPath.substring(0, separator);
		return (new File(pathDir)).mkdirs();
	}

	public static String dataPath(Context context) {
		String packageName = context.getPackageName();
		String file = ObbFileNames.obbFileName(packageName, true, 79);
		return ObbFileNames.obbPath(packageName, file);
	}

	public static void deleteData(Context context) {
		AppUtils.deleteFile(dataPath(context));
	}
}
