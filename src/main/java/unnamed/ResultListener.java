/*
 * Callbacks delivering a result code with either an Object payload or detailed fields.
 */
package unnamed;

public interface ResultListener {
    void onResult(int resultCode, Object data);
    void onDetailedResult(int resultCode, String message, String code, boolean success, String info, CreditNote note);
}
