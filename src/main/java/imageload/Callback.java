package imageload;

/**
 * Image loading callbacks
 */
public interface Callback {

    /**
     * Success callback
     */
    void onSuccess();

    /**
     * Error callback
     *
     * @param error Exception
     */
    void onError(Exception error);
}
