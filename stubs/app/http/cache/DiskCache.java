// Stand-in for the smart-cache Retrofit library (not served by a registry): only the members this app calls.
package http.cache;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.ByteString;
import okio.Okio;

/**
 * Byte arrays kept as one file per entry in a folder, named by the SHA-256 of the key. When more
 * than maxEntries entries or maxBytes bytes are stored, the least recently used entries (by the
 * files' last-modified time) are deleted.
 */
public class DiskCache {

    private static final String DIR_NAME = "myDir";
    private static final long DEFAULT_MAX_BYTES = 1024 * 1024L;
    private static final int DEFAULT_MAX_ENTRIES = 50;

    private final File directory;
    private final long maxBytes;
    private final int maxEntries;

    public DiskCache(File directory, long maxBytes, int maxEntries) {
        this.directory = directory;
        this.maxBytes = maxBytes;
        this.maxEntries = maxEntries;
    }

    /** The app's cache: folder "myDir" under context.getCacheDir(), 1 MiB and 50 entries at most. */
    public static DiskCache fromContext(Context context) {
        return new DiskCache(new File(context.getCacheDir(), DIR_NAME), DEFAULT_MAX_BYTES, DEFAULT_MAX_ENTRIES);
    }

    /** Returns the bytes stored under key, or null when there are none. */
    public synchronized byte[] get(String key) throws IOException {
        File file = fileFor(key);
        try (BufferedSource source = Okio.buffer(Okio.source(file))) {
            byte[] data = source.readByteArray();
            file.setLastModified(System.currentTimeMillis());
            return data;
        } catch (FileNotFoundException missing) {
            return null;
        }
    }

    /** Stores data under key in place of any earlier value, then evicts entries over the limits. */
    public synchronized void put(String key, byte[] data) throws IOException {
        directory.mkdirs();
        File file = fileFor(key);
        try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
            sink.write(data);
        }
        file.setLastModified(System.currentTimeMillis());
        trim();
    }

    private File fileFor(String key) {
        return new File(directory, ByteString.encodeUtf8(key).sha256().hex());
    }

    /** Deletes the least recently used files until both limits hold. */
    private void trim() {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        long bytes = 0;
        for (File file : files) {
            bytes += file.length();
        }
        int count = files.length;
        for (File file : files) {
            if (count <= maxEntries && bytes <= maxBytes) {
                break;
            }
            bytes -= file.length();
            count--;
            file.delete();
        }
    }
}
