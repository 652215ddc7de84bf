package unnamed;

import java.util.Collection;

public final class IterableUtils {
    /** Adds every element of the iterable to the collection, in order, and returns the collection. */
    public static <T, C extends Collection<? super T>> C toCollection(Iterable<? extends T> source, C destination) {
        // Fills destination in place and returns that same object; a set drops duplicates as
        // usual.
        for (T element : source) {
            destination.add(element);
        }
        return destination;
    }
}
