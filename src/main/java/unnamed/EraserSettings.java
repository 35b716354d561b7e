/*
 * Holds process-wide static undo and redo string lists, plus a default brush size of 200 and
 * offset of 25.
 */
package unnamed;

import java.util.ArrayList;

public class EraserSettings {
    public static ArrayList<String> undoStack = new ArrayList<>();
    public static ArrayList<String> redoStack = new ArrayList<>();

    public static int DEFAULT_BRUSH_SIZE = 200;

    public static int DEFAULT_BRUSH_OFFSET = 25;
}
