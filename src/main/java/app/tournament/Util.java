/*
 * Holds no members; its private constructor prevents instances.
 */
package app.tournament;

public final class Util {

    private Util() {}
}
