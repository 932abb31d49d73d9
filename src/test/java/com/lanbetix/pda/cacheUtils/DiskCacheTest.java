/*
 * Checks two disk-backed caches. A BackedDataCache computes each value once and writes it to a
 * file chosen from its key, so a second cache over the same folder reads the value back without
 * computing. A DiskDataCache keyed by File writes missing files, creating their parent folder, and
 * reads files that already exist.
 */
package com.lanbetix.pda.cacheUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DiskCacheTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void diskBackedCacheWritesValuesAndAFreshCacheReadsThemBack() {
        final File root = new File(tmp.getRoot(), "bbb");
        final AtomicInteger computed = new AtomicInteger();
        DataCache<String, Integer> cache = BackedDataCache.diskBackedDataCache(
                s -> { computed.incrementAndGet(); return s.length(); },
                s -> new File(root, s));

        assertEquals(Integer.valueOf(4), cache.get("aaaa"));
        // The second get is served without calling the function, so the count stays at 1.
        assertEquals(Integer.valueOf(4), cache.get("aaaa"));
        assertEquals(1, computed.get());
        assertTrue(new File(root, "aaaa").isFile());

        // This function returns -1, so getting 4 shows that the value came from the file the first
        // cache wrote.
        DataCache<String, Integer> fresh = BackedDataCache.diskBackedDataCache(
                s -> { computed.incrementAndGet(); return -1; },
                s -> new File(root, s));
        assertEquals(Integer.valueOf(4), fresh.get("aaaa"));
        assertEquals(1, computed.get());
    }

    @Test
    public void diskDataCacheComputesMissingFilesAndReadsExistingOnes() {
        File f = new File(tmp.getRoot(), "aa/7");
        // The function parses the file's name, so a file named 7 yields 7.
        DiskDataCache<Integer> cache = DiskDataCache.createDiskCache(key -> Integer.valueOf(key.getName()));
        assertEquals(Integer.valueOf(7), cache.get(f));
        assertTrue(f.isFile());
        // A second cache whose function returns -1 still reads 7 from the existing file.
        DiskDataCache<Integer> reader = DiskDataCache.createDiskCache(key -> -1);
        assertEquals(Integer.valueOf(7), reader.get(f));
    }
}
