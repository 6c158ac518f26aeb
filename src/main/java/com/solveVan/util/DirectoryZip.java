package com.solveVan.util;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips up the files in a directory and its sub directories
 */
public class DirectoryZip {

    /**
     * Same as the four-argument form with no filter and no listener, so every file under dir is
     * zipped.
     */
    public File zipDirectory(File dir, File zipFile) throws IOException {
        return zipDirectory(dir, zipFile, null);
    }

    public File zipDirectory(File dir, File zipFile, FileFilter filter) throws IOException {
        return zipDirectory(dir, zipFile, filter, null);
    }

    /**
     * Zips the files under dir that the filter accepts, entries named relative to dir
     *
     * @param filter when non-null, only the files it accepts are zipped
     * @param listener when non-null, told of the progress
     * @return the zip file
     */
    public File zipDirectory(File dir, File zipFile, FileFilter filter, ProgressListener listener) throws IOException {
        // The try/finally makes completed() reach the listener even when listing or writing
        // throws.
        try {
            if (listener != null) {
                listener.started();
            }
            // The files are all listed before writing, so the total is known for the progress
            // fractions.
            List<File> files = new ArrayList<File>();
            addFiles(dir, filter, files);
            if (listener != null) {
                listener.updateProgress(0);
            }
            try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
                int finishedFiles = 0;
                for (File file : files) {
                    // The entry name is the path relative to dir, always with forward slashes,
                    // e.g. dir/sub/x.txt becomes "sub/x.txt".
                    String name = dir.toURI().relativize(file.toURI()).getPath();
                    out.putNextEntry(new ZipEntry(name));
                    Files.copy(file.toPath(), out);
                    out.closeEntry();
                    finishedFiles++;
                    if (listener != null) {
                        // With two files the listener gets 0.5 and then 1.0; with none it only
                        // gets the 0 above.
                        listener.updateProgress(((float) finishedFiles) / ((float) files.size()));
                    }
                }
            }
            return zipFile;
        } finally {
            if (listener != null) {
                listener.completed();
            }
        }
    }

    private void addFiles(File dir, FileFilter filter, List<File> files) {
        // Only files get entries, so empty sub directories leave nothing in the zip.
        for (File file : dir.listFiles()) {
            if (file.isDirectory()) {
                addFiles(file, filter, files);
            } else if (filter == null || filter.accept(file)) {
                files.add(file);
            }
        }
    }
}
