/*
 * Immutable boolean holder; off is one shared false instance, while of creates a new instance on
 * each call.
 */
package app.flags;

public class Flag {
    private final boolean value;

    public static final Flag off = new Flag(false);

    public static Flag of(boolean value) {
        return new Flag(value);
    }

    public boolean getValue() { return value; }

    Flag(boolean value) {
        super();

        this.value = value;
    }
}
