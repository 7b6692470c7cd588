// Stand-in for the Guava-like splitter's iterator bundled with the app (SplittingIterator): the pieces of a text.
package text;

import app.effect.ResultBuilder;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class SplitIterator implements Iterator<String> {
    public final Strategy strategy;
    public final CharSequence text;
    public final TextMatcher trimmer;
    // Pieces still allowed; the last allowed piece takes the rest of the text.
    public int limit;
    // Start of the next piece, or -1 when the text is used up.
    public int offset;

    // The splitter's values hold its trimmer and previousIndex its piece limit.
    public SplitIterator(Strategy strategy, ResultBuilder splitter, CharSequence text) {
        this.strategy = strategy;
        this.text = text;
        this.trimmer = (TextMatcher) splitter.values;
        this.limit = splitter.previousIndex;
    }

    @Override
    public boolean hasNext() {
        return offset != -1;
    }

    @Override
    public String next() {
        if (offset == -1) {
            throw new NoSuchElementException();
        }
        int start = offset;
        int end;
        int separator = limit == 1 ? -1 : strategy.separatorStart(text, start);
        if (separator == -1) {
            end = text.length();
            offset = -1;
        } else {
            end = separator;
            offset = strategy.separatorEnd(text, separator);
        }
        limit--;
        while (start < end && trimmer.matches(text.charAt(start))) {
            start++;
        }
        while (end > start && trimmer.matches(text.charAt(end - 1))) {
            end--;
        }
        return text.subSequence(start, end).toString();
    }
}
