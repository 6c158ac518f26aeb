/*
 * Checks ZipUtil's expanding and zipping against real files in a temp folder that is made fresh
 * before each test. zipOf builds an input zip whose folder entries end in "/" and carry no data.
 * Every other entry holds its own name as content, so an expanded file can be checked against its
 * path. entries reads the names back sorted, so entry order does not matter. The anonymous
 * listener records each call into told as a string, so the expected sequence can be compared
 * exactly.
 */
package com.solveVan.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;

public class ZipUtilTest {

    File work;
    /**
     * JUnit makes a new instance for each test, so told starts empty every time.
     */
    List<String> told = new ArrayList<>();
    ProgressListener listener = new ProgressListener() {
        public void started() {
            told.add("started");
        }

        public void updateProgress(float progress) {
            told.add(String.valueOf(progress));
        }

        public void completed() {
            told.add("completed");
        }
    };

    @Before
    public void makeFolder() throws IOException {
        work = Files.createTempDirectory("zip").toFile();
    }

    File zipOf(String... names) throws IOException {
        File zip = new File(work, "in.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String name : names) {
                out.putNextEntry(new ZipEntry(name));
                // Folder entries get no bytes; a file entry's content is its own name.
                if (!name.endsWith("/")) {
                    out.write(name.getBytes());
                }
            }
        }
        return zip;
    }

    List<String> entries(File zip) throws IOException {
        List<String> names = new ArrayList<>();
        try (ZipFile zipFile = new ZipFile(zip)) {
            zipFile.stream().forEach(entry -> names.add(entry.getName()));
        }
        Collections.sort(names);
        return names;
    }

    @Test
    public void expandZipFileWritesEveryEntryAndTellsTheListener() throws IOException {
        File out = new File(work, "out");
        List<File> files = ZipUtil.expandZipFile(zipOf("p/", "p/a.ini", "p/b.gif"), out, null, listener);
        assertEquals(3, files.size());
        assertEquals("p/a.ini", new String(Files.readAllBytes(new File(out, "p/a.ini").toPath())));
        // The three entries, folder included, each add a progress step: 1/3 and 2/3 print as
        // floats 0.33333334 and 0.6666667, between the 0.0 before the first entry and the 1.0
        // after the last.
        assertEquals(Arrays.asList("started", "0.0", "0.33333334", "0.6666667", "1.0", "completed"), told);
    }

    @Test
    public void expandZipFileWithFilterWritesOnlyFoldersAndImages() throws IOException {
        File out = new File(work, "out");
        // The "images" filter is expected to keep folders and both image files, whatever the case
        // of the extension, and to drop the .ini file.
        ZipUtil.expandZipFile(zipOf("p/", "p/a.ini", "p/b.gif", "p/c.JPEG"), out, "images");
        assertTrue(new File(out, "p/b.gif").isFile());
        assertTrue(new File(out, "p/c.JPEG").isFile());
        assertFalse(new File(out, "p/a.ini").exists());
    }

    @Test
    public void zipWritesTheListedFilesByName() throws IOException {
        File a = new File(work, "a.txt");
        File b = new File(work, "b.txt");
        Files.write(a.toPath(), "a".getBytes());
        Files.write(b.toPath(), "b".getBytes());
        File zip = new File(work, "out.zip");
        new ZipUtil().zip(Arrays.asList(a.getPath(), b.getPath()), zip.getPath());
        // Entries are expected to be named by the file name alone, not by the full path that was
        // passed in.
        assertEquals(Arrays.asList("a.txt", "b.txt"), entries(zip));
        File gone = new File(work, "gone.txt");
        // A listed file that does not exist must make zip fail with an IOException.
        assertThrows(IOException.class, () -> new ZipUtil().zip(Arrays.asList(a.getPath(), gone.getPath()), zip.getPath()));
    }

    @Test
    public void zipDirectoryNamesAcceptedFilesRelativeToTheFolder() throws IOException {
        File dir = new File(work, "dir");
        new File(dir, "sub").mkdirs();
        Files.write(new File(dir, "sub/x.txt").toPath(), "x".getBytes());
        Files.write(new File(dir, "y.txt").toPath(), "y".getBytes());
        Files.write(new File(dir, "z.log").toPath(), "z".getBytes());
        File zip = ZipUtil.zipDirectory(dir, new File(work, "dir.zip"), f -> f.getName().endsWith(".txt"), listener);
        // Only the two .txt files pass the filter, so progress runs 0.0, 0.5, 1.0, and names are
        // relative to dir with "/" between parts.
        assertEquals(Arrays.asList("sub/x.txt", "y.txt"), entries(zip));
        assertEquals(Arrays.asList("started", "0.0", "0.5", "1.0", "completed"), told);
    }
}
