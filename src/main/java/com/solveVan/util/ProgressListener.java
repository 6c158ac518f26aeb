package com.solveVan.util;

/**
 * Told how far a zip or unzip has come
 */
public interface ProgressListener {

    public void started();

    /**
     * @param progress the part done, from 0 to 1
     */
    public void updateProgress(float progress);

    public void completed();
}
