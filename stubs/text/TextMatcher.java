// Stand-in for the Guava-like character matcher bundled with the app (CharMatcher): the characters a splitter trims.
package text;

public final class TextMatcher {
    // Matches no character, so nothing is trimmed.
    public static final TextMatcher defaultMatcher = new TextMatcher("");

    public final String chars;

    public TextMatcher(String chars) {
        this.chars = chars;
    }

    public boolean matches(char c) {
        return chars.indexOf(c) >= 0;
    }
}
