/*
 * Tree node; invalidate passes up the parent chain to the root.
 */
package unnamed;

public class Element {
    public Element parent = null;

    public void invalidate() {
        if (parent != null) {
            parent.invalidate();
        }
    }
}
