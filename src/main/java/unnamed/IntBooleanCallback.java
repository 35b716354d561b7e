/*
 * Callback reporting that an option, identified by an int type, changed to a Boolean value.
 */
package unnamed;

public interface IntBooleanCallback {

    void onOptionChanged(int type, Boolean value);

}
