/*
 * Walks a closed range of chars with an int counter; each iterator() call starts again at first.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

/** The characters from first to last, both included, in order. */
public final class CharInterval implements Iterable<Character> {
    public final char first;
    public final char last;

    public CharInterval(char first, char last) {
        this.first = first;
        this.last = last;
    }

    @Override
    public Iterator<Character> iterator() {
        return new Iterator<Character>() {
            private int next = first;

            @Override
            public boolean hasNext() {
                // If first is greater than last, iteration is empty; ('z','a') yields nothing.
                return next <= last;
            }

            @Override
            public Character next() {
                if (next > last) {
                    throw new NoSuchElementException();
                }
                // Returns the value and then increments it, so ('a','c') yields 'a', 'b', 'c'.
                return (char) next++;
            }
        };
    }
}
