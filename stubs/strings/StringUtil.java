// Stand-in for the obfuscated AndroidX string-concatenation helper bundled with the app.
package strings;

public final class StringUtil {

    public static String concat(StringBuilder builder, String middle, String end) {
        return builder.append(middle).append(end).toString();
    }
}
