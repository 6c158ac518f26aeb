/*
 * Receives status text and a report-type code from RunTimeData.reportStatus.
 */
package mainPackage;

public interface StatusMessageListener {

    public void reportStatus(String status, int reportType);
}
