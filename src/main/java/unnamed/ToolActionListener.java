/*
 * Two callbacks, onConfirm and onDiscard, each reporting one of two choices.
 */
package unnamed;

public interface ToolActionListener {
    void onConfirm();

    void onDiscard();
}
