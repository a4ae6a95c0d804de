/*
 * Holds one static method that does nothing; the class cannot be instantiated.
 */
package app.tournament;

public final class Stub {
    private Stub() {}

    public static void noOp() {
    }
}
