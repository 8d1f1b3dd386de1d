/*
 * Keeps string key/value pairs in a properties file under the external storage root, loaded once
 * when the single instance is first created. putString changes only the in-memory set until commit
 * rewrites the whole file. A missing or unreadable file leaves the set empty, and getString then
 * returns null.
 */
package com.talvetro.analytics;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

/**
 * The SD-card copy of EventTracker's preferences, so that they outlive a reinstall.
 */
final class FileStore {
    private static FileStore instance;
    private final File file = new File(Environment.getExternalStorageDirectory(), "dgc/analytics.properties");
    private final Properties values = new Properties();

    private FileStore() {
        try {
            FileInputStream in = new FileInputStream(file);
            values.load(in);
            in.close();
        } catch (Exception e) {
        }
    }

    static synchronized FileStore getInstance() {
        if (instance == null)
            instance = new FileStore();
        return instance;
    }

    void putString(String key, String value) {
        values.setProperty(key, value);
    }

    String getString(String key) {
        return values.getProperty(key);
    }

    void commit() throws Exception {
        // The dgc folder is created first, because the output stream cannot create missing
        // directories.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        values.store(out, null);
        out.close();
    }
}
