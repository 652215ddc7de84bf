/*
 * Wraps one of several kinds of source as a Kotlin Sequence, with kind choosing how iterator()
 * reaches the elements.
 */
package unnamed;

import java.util.Iterator;

import kotlin.jvm.functions.Function2;
import kotlin.sequences.Sequence;

public final class ProxySequence implements Sequence {
    public final byte kind;
    public final Object source;

    public ProxySequence(Object source, byte kind) {
        this.kind = kind;
        this.source = source;
    }

    // kind selects how source is turned into an iterator.
    @Override // kotlin.sequences.Sequence
    public final Iterator iterator() {
        byte kind = this.kind;
        Object source = this.source;
        switch (kind) {
            case 0:
                return new CollectionIterator((Object[]) source);
            case 1:
                return ((Iterable) source).iterator();
            case 2:
                return new SequenceIterator(this);
            case 3:
                return IteratorBuilder.build((Function2) source);
            case 4:
                // The same Iterator object is returned every time, so a second traversal resumes
                // where the first one stopped.
                return (Iterator) source;
            default:
                // Any kind other than 0 to 4 treats source as a CharSequence.
                return new TextIterator((CharSequence) source);
        }
    }
}
