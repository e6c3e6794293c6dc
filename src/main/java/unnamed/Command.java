/*
 * Abstract base holding an integer type code that is set once at construction.
 */
package unnamed;

public abstract class Command {
    private int type;

    public Command(int atype) {
        type = atype;
    }

    public int getType() {
        return type;
    }
}
