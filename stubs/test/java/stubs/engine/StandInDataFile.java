package stubs.engine;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import app.override.OverrideLoader;

/**
 * Stand-in for the download of the dictionary data file: puts the stand-in engine's data file
 * (resource stubs/engine/engine-standin.txt, see {@link EngineData}) where the app's own code looks
 * for it first, OverrideLoader.overridePath(): {external storage}/AkebiOverride/akebi_files_79.akebi.
 * The external storage directory is the one AppUtils.getStorageDir() fixed for the process, so
 * the file lands where the app looks even when Robolectric gives a later test another directory.
 */
public final class StandInDataFile {
    public static final String RESOURCE = "/stubs/engine/engine-standin.txt";

    private StandInDataFile() {
    }

    /** Copies the data file to the override path and returns that file. */
    public static File install() throws IOException {
        File target = target();
        try (InputStream in = StandInDataFile.class.getResourceAsStream(RESOURCE)) {
            if (in == null) throw new IOException("missing resource " + RESOURCE);
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return target;
    }

    /** Writes other content (e.g. a broken file) to the override path and returns that file. */
    public static File installText(String content) throws IOException {
        File target = target();
        Files.write(target.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return target;
    }

    private static File target() throws IOException {
        File target = new File(OverrideLoader.overridePath());
        File dir = target.getParentFile();
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
        return target;
    }
}
