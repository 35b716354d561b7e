/*
 * Lists each provider table with a fixed match code, its table name used as the URI path, and a
 * MIME type. Every constant passes false, so each type is a directory type such as
 * vnd.android.cursor.dir/sync_history.
 */
package unnamed;

public enum TableType {

    USER(1, "user_master", false),
    PURCHASE_ITEM(2, "tbl_purchase_items", false),
    PURCHASE_QUEUE(3, "tbl_purchase_queue", false),
    SAMPLE(4, "Tbl_sample_master", false),
    SYNC(5, "sync_history", false),
    RE_EDIT(6, "tbl_re_edit", false),
    ADVERTISE(7, "tbl_advertise_master", false);

    public int uriCode;
    public String uriBasePath;
    public String contentType;

    TableType(int code, String basePath, Boolean isItem) {
        this.uriCode = code;
        this.uriBasePath = basePath;
        this.contentType = isItem ? ProviderUris.getItemMimeType(basePath) : ProviderUris.getDirMimeType(basePath);
    }
}
