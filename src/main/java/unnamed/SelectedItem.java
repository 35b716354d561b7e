/*
 * Mutable pair of an image path and how many times it has been picked. PhotoAdapter keeps one of
 * these per distinct path.
 */
package unnamed;

public class SelectedItem {
    private String path;
    int count = 0;

    public SelectedItem(String path, int count) {
        this.path = path;
        this.count = count;
    }

    public String getPath() {
        return path;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
