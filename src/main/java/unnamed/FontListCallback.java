/*
 * Declares three callbacks: a font chosen by its tag, a retry and a reset.
 */
package unnamed;

public interface FontListCallback {
    void onFontSelected(String tag);

    void onRetry();
    void  onReset();
}
