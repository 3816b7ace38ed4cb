/*
 * Callback for reporting progress as done versus total, plus a final completion signal.
 */
package velrifen.client.helpers;

public interface IProgressListener {

    void updateProgress(long done, long total);

    void onCompleted();
}
