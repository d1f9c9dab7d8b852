package ElnoBex;

/**
 * Events of a cloud storage transfer (upload or delete).
 */
public interface TransferListener
{
    void onStart();
    void onRequestComplete();
    void onResponse();
    void onComplete();
    void onError(Exception ex);
    void onFatalError(Exception ex);
}
