package unnamed;

import java.util.ArrayList;

/**
 * Receives the outcome of SelectionChecker.checkSelection: the picker is finished with the
 * accepted paths once the check is done.
 */
public interface SelectionCheckListener {
    void setResultAndFinish(ArrayList<String> selectedPaths, boolean original, int resultCode);
}
