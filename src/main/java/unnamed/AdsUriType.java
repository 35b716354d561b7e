/*
 * Enumerates the content-provider URI kinds, each with a match code, a table path and a MIME type
 * derived once at construction.
 */
package unnamed;

public enum AdsUriType {
    ADVERTISE(1, "tbl_ob_ads_master", false);

    public int uriCode;
    public String uriBasePath;
    public String contentType;

    AdsUriType(int code, String uriBasePath, Boolean multiRow) {
        this.uriCode = code;
        this.uriBasePath = uriBasePath;
        // True yields the item MIME type and false the directory type.
        this.contentType = multiRow ? ProviderUris2.getItemMimeType(uriBasePath) : ProviderUris2.getDirMimeType(uriBasePath);
    }
}
