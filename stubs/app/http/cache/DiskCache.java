// Stand-in for the smart-cache Retrofit library (not served by a registry): only the members this app calls.
package http.cache;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.ByteString;
import okio.Okio;

/**
 * Byte arrays kept as one file per entry in a folder, named by the SHA-256 of the key. When more
 * than maxEntries entries or maxBytes bytes are stored, the least recently used entries are deleted.
 * Instances on the same folder share one lock and one record of use; files deleted by someone
 * else (for example the folder being emptied) are simply misses.
 */
public class DiskCache {

    private static final String DIR_NAME = "myDir";
    private static final long DEFAULT_MAX_BYTES = 1024 * 1024L;
    private static final int DEFAULT_MAX_ENTRIES = 50;
    private static final String TEMP_SUFFIX = ".tmp";

    /** Per folder: the last use of each entry file. Each map is also the lock of its folder. */
    private static final Map<String, Map<String, Long>> USES_BY_FOLDER = new HashMap<>();
    private static final AtomicLong CLOCK = new AtomicLong();

    private final File directory;
    private final long maxBytes;
    private final int maxEntries;
    private final Map<String, Long> uses;

    public DiskCache(File directory, long maxBytes, int maxEntries) {
        if (directory == null) {
            throw new NullPointerException("directory == null");
        }
        if (maxBytes <= 0 || maxEntries <= 0) {
            throw new IllegalArgumentException("maxBytes and maxEntries must be positive");
        }
        this.directory = directory;
        this.maxBytes = maxBytes;
        this.maxEntries = maxEntries;
        synchronized (USES_BY_FOLDER) {
            Map<String, Long> shared = USES_BY_FOLDER.get(directory.getAbsolutePath());
            if (shared == null) {
                shared = new HashMap<>();
                USES_BY_FOLDER.put(directory.getAbsolutePath(), shared);
            }
            uses = shared;
        }
    }

    /** The app's cache: folder "myDir" under context.getCacheDir(), 1 MiB and 50 entries at most. */
    public static DiskCache fromContext(Context context) {
        return new DiskCache(new File(context.getCacheDir(), DIR_NAME), DEFAULT_MAX_BYTES, DEFAULT_MAX_ENTRIES);
    }

    /** Returns the bytes stored under key, or null when there are none. */
    public byte[] get(String key) throws IOException {
        synchronized (uses) {
            File file = fileFor(key);
            byte[] data;
            try (BufferedSource source = Okio.buffer(Okio.source(file))) {
                data = source.readByteArray();
            } catch (FileNotFoundException missing) {
                uses.remove(file.getName());
                return null;
            }
            touch(file);
            return data;
        }
    }

    /**
     * Stores data under key in place of any earlier value, then evicts the least recently used
     * entries over the limits. Data larger than maxBytes is not stored (the earlier value is dropped).
     */
    public void put(String key, byte[] data) throws IOException {
        synchronized (uses) {
            File file = fileFor(key);
            if (data.length > maxBytes) {
                file.delete();
                uses.remove(file.getName());
                return;
            }
            if (!directory.mkdirs() && !directory.isDirectory()) {
                throw new IOException("Cannot create " + directory);
            }
            // Written aside then renamed, so a reader never sees half an entry.
            File temp = new File(directory, file.getName() + TEMP_SUFFIX);
            try (BufferedSink sink = Okio.buffer(Okio.sink(temp))) {
                sink.write(data);
            }
            if (!temp.renameTo(file)) {
                temp.delete();
                throw new IOException("Cannot write " + file);
            }
            touch(file);
            trim();
        }
    }

    private File fileFor(String key) {
        return new File(directory, ByteString.encodeUtf8(key).sha256().hex());
    }

    private void touch(File file) {
        uses.put(file.getName(), CLOCK.incrementAndGet());
        // Keeps the order for the next process, where the file system allows it.
        file.setLastModified(System.currentTimeMillis());
    }

    /** Entries not used by this process (last use 0) come first, ordered by modification time. */
    private void trim() {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        final Map<File, Long> modified = new HashMap<>();
        List<File> entries = new ArrayList<>();
        Set<String> names = new HashSet<>();
        long bytes = 0;
        for (File file : files) {
            if (!file.isFile()) {
                continue;
            }
            if (file.getName().endsWith(TEMP_SUFFIX)) {
                file.delete(); // left by an interrupted write
                continue;
            }
            entries.add(file);
            names.add(file.getName());
            modified.put(file, file.lastModified());
            bytes += file.length();
        }
        uses.keySet().retainAll(names);
        Collections.sort(entries, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                int byUse = Long.compare(lastUse(a), lastUse(b));
                return byUse != 0 ? byUse : Long.compare(modified.get(a), modified.get(b));
            }
        });
        int count = entries.size();
        for (File file : entries) {
            if (count <= maxEntries && bytes <= maxBytes) {
                break;
            }
            bytes -= file.length();
            count--;
            file.delete();
            uses.remove(file.getName());
        }
    }

    private long lastUse(File file) {
        Long use = uses.get(file.getName());
        return use == null ? 0 : use;
    }
}
