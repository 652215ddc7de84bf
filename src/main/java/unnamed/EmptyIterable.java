/*
 * Iterable with no elements; every call returns the shared EmptyIterator instance.
 */
package unnamed;

import java.util.Iterator;

public final class EmptyIterable implements Iterable {

    @Override // java.lang.Iterable
    public final Iterator iterator() {
        return EmptyIterator.INSTANCE;
    }
}
