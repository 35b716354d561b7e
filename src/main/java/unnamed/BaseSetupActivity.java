package unnamed;

import androidx.appcompat.app.AppCompatActivity;
import android.annotation.SuppressLint;
import android.os.Bundle;

/**
 * Base Activity that runs its setup right after {@link #onCreate(Bundle)}.
 * <p>
 * {@link #setupViews()} is called first, then {@link #onPostSetup()}. Any exception thrown
 * during the setup is printed and swallowed.
 */
@SuppressLint("Registered")
public abstract class BaseSetupActivity extends AppCompatActivity
{
    /**
     * super.onCreate must run first so the activity is initialised before subclasses build views
     * in setupViews().
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A failure in setupViews() or onPostSetup() is only printed, so the activity stays open,
        // possibly half set up.
        try
        {
            setup();
        }
        catch (Exception exc)
        {
            exc.printStackTrace();
        }
    }



    private void setup()
    {
        // If setupViews() throws, onPostSetup() is skipped.
        setupViews();
        onPostSetup();
    }


    /**
     * Subclasses set up their layout and views here instead of overriding {@link #onCreate(Bundle)}.
     */
    protected abstract void setupViews();



    /**
     * Called after {@link #setupViews()}; does nothing by default.
     */
    protected void onPostSetup()
    {
    }

}
