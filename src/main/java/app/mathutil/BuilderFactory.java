/*
 * Creates a new StringBuilder that already holds base, ready for further appends.
 */
package app.mathutil;

public final class BuilderFactory {

    public static StringBuilder startBuilder(String base) {
        return new StringBuilder().append(base);
    }

}
