// Stand-in for the Guava-like splitter's strategy bundled with the app (Splitter.Strategy): where the separators are.
package text;

public interface Strategy {

    // Index where the next separator at or after start begins, or -1 when there is none.
    int separatorStart(CharSequence text, int start);

    // Index just past the separator that begins at separatorStart.
    int separatorEnd(CharSequence text, int separatorStart);
}
