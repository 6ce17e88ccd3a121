package aaro.remembrall.android;

import android.content.Context;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The host's part of a device that Robolectric leaves out: external storage mounted at
 * $EXTERNAL_STORAGE, and $ANDROID_DATA/data/aaro.remembrall.android leading to the app's data
 * folder, as the paths the app builds by hand expect.
 */
public class Host {
    public static void arrange() throws IOException {
        Path external = Paths.get(env("EXTERNAL_STORAGE", "target/external-storage")).toAbsolutePath();
        Files.createDirectories(external);
        ShadowEnvironment.setExternalStorageDirectory(external);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        Context app = RuntimeEnvironment.getApplication();
        File databases = app.getDatabasePath("Remembrall.sqlite3").getParentFile();
        databases.mkdirs();
        Path link = new File(Environment.getDataDirectory(), "data/" + app.getPackageName()).toPath();
        Files.createDirectories(link.getParent());
        Files.deleteIfExists(link);
        Files.createSymbolicLink(link, databases.getParentFile().toPath());
    }

    private static String env(String name, String fallback) {
        String value = System.getenv(name);
        return value == null ? fallback : value;
    }
}
