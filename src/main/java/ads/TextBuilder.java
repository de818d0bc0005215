/*
 * Starts a StringBuilder holding the given text, ready for chained appends.
 */
package ads;

public final class TextBuilder {
    public static StringBuilder newBuilder(String str){
        StringBuilder sb = new StringBuilder();
        sb.append(str);
        return sb;
    }
}
