/*
 * Checks, for every TableType, that ProviderUris.buildContentUri with the type's base path yields
 * a URI whose authority is the app_content_provider string and which UriTypeResolver maps back to
 * that same type; an unknown path must throw UnsupportedOperationException.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The content URIs the DAOs build from the app's resources resolve to their tables. */
@RunWith(RobolectricTestRunner.class)
public class ProviderUrisTest {

    @Test
    public void tableUrisResolveToTheirTypes() {
        Context context = RuntimeEnvironment.getApplication();
        UriTypeResolver resolver = new UriTypeResolver(context);
        // Looping over values() means that any table type added later is checked automatically.
        for (TableType type : TableType.values()) {
            Uri uri = ProviderUris.buildContentUri(context, type.uriBasePath);
            assertEquals(context.getString(com.digitalvideobusinesscardmakes.R.string.app_content_provider), uri.getAuthority());
            assertEquals(type, resolver.matchType(uri));
        }
        assertThrows(UnsupportedOperationException.class,
                () -> resolver.matchType(ProviderUris.buildContentUri(context, "no_such_table")));
    }
}
