package unnamed;

/**
 * Reports how a trim ends: a path on success, cancellation, or failure.
 */
public interface TrimCallback
{
    void onTrimmed(String path);

    void onCancelled();

    void onTrimFailed();
}
