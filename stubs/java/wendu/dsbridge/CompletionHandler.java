// Stand-in for DSBridge's CompletionHandler (wendu.dsbridge, not served by any registry here).
package wendu.dsbridge;

/**
 * Carries answers of a bridge call back to the page's callback.
 */
public interface CompletionHandler<T> {
    /**
     * Only setProgressData is declared in this stub; DSBridge's CompletionHandler also has
     * complete() and complete(value), which end the call.
     */
    void setProgressData(T value);
}
