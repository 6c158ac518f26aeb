/*
 * Callback with one method that receives a message string to report.
 */
package mainPackage;

public interface MessageListener {

    public void reportMessage(String message);
}
