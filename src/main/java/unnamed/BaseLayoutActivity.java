/*
 * Base activity that inflates the layout named by the subclass's getLayoutResId and installs it as
 * the content view during onCreate.
 */
package unnamed;

import androidx.appcompat.app.AppCompatActivity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

public abstract class BaseLayoutActivity extends AppCompatActivity {
    protected View contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A resource id of 0 means no layout: contentView stays null and setContentView is
        // skipped.
        if (getLayoutResId() != 0) {
            contentView = layoutInflater.inflate(getLayoutResId(), null, false);
        }

        if (contentView != null) {
            setContentView(contentView);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Subclasses return the layout to inflate, or 0 to skip inflation.
     */
    protected abstract int getLayoutResId();
}
