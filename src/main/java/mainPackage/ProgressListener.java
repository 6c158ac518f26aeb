/*
 * Callback receiving an int progress value together with a log string.
 */
package mainPackage;

public interface ProgressListener {

    public void notifyProgress(int progress, String progressLog);
}
