/*
 * Iterates read-only sources of several shapes, and the kind byte chooses which: 0 a ReadOnlyList,
 * 1 an Object array, 2 a BufferStack, 3 to 5 byte, int and long arrays, and any other value a
 * short array. The cursor index is the only state that changes. hasNext compares the cursor with
 * the source's end, and next reads the element and then advances the cursor. Primitive elements
 * come back wrapped in box objects, and remove is rejected for every kind.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class CollectionIterator implements Iterator, IteratorMarker {
   public final byte kind;
   public final Object source;
   public int index;

   /**
    * The cursor starts at 0. kind must match source's runtime type, since each case casts without
    * checking.
    */
   public CollectionIterator(Object source, byte kind){
      this.kind = kind;
      this.source = source;
   }

   /**
    * The cursor starts at the stack's size and counts down, so hasNext holds while it is above 0.
    */
   public CollectionIterator(BufferStack stack){
      this.kind = 2;
      this.source = stack;
      this.index = stack.size;
   }

   public CollectionIterator(Object[] array){
      this.kind = 1;
      // getClass() makes a null array fail here with NullPointerException rather than on first
      // use.
      array.getClass();
      this.source = array;
   }

   @Override
   public final boolean hasNext() {
      boolean result = false;
      switch (this.kind){
         case 0:
            if (this.index < ((ReadOnlyList)this.source).size()) {
               result = true;
            }
            return result;
         case 1:
            if (this.index < ((Object[])this.source).length) {
               result = true;
            }
            return result;
         case 2:
            if (this.index > 0) {
               result = true;
            }
            return result;
         case 3:
            if (this.index < ((byte[])this.source).length) {
               result = true;
            }
            return result;
         case 4:
            if (this.index < ((int[])this.source).length) {
               result = true;
            }
            return result;
         case 5:
            if (this.index < ((long[])this.source).length) {
               result = true;
            }
            return result;
         default:
            if (this.index < ((short[])this.source).length) {
               result = true;
            }
            return result;
      }
   }

   @Override
   public final Object next() {
      switch (this.kind){
         case 0: {
            Object element;
            if (this.hasNext()) {
               element = ((ReadOnlyList)this.source).get(this.index++);
            } else {
               IterationErrors.noSuchElement();
               element = null;
            }
            return element;
         }
         case 1:
            try {
               return ((Object[])this.source)[this.index++];
            } catch (ArrayIndexOutOfBoundsException e) {
               // The post-increment has already run when the access fails, so this line undoes it.
               // The cursor stays at the length and hasNext keeps returning false. For example, on
               // a 2-element array a third next() moves index to 3 and back to 2.
               --this.index;
               throw new NoSuchElementException(e.getMessage());
            }
         case 2: {
            // index counts down from the buffer size, so elements come out from the first slot on
            ElementBuffer buffer = (BufferStack)this.source;
            // For a size of 3, index values 3, 2 and 1 give positions 0, 1 and 2. This case has no
            // bound check of its own, so callers must check hasNext first.
            int position = buffer.size - this.index--;
            return buffer.elements[position];
         }
         case 3: {
            // The cursor is read once and advanced only after the bound check, so a failed call
            // leaves index unchanged. The exception message carries that index.
            final int current = this.index;
            if (current >= ((byte[])this.source).length) {
               throw new NoSuchElementException(String.valueOf(current));
            } else {
               this.index = current + 1;
               return new ByteBox(((byte[])this.source)[current]);
            }
         }
         case 4: {
            final int current = this.index;
            if (current >= ((int[])this.source).length) {
               throw new NoSuchElementException(String.valueOf(current));
            } else {
               this.index = current + 1;
               return new IntBox(((int[])this.source)[current]);
            }
         }
         case 5: {
            final int current = this.index;
            if (current >= ((long[])this.source).length) {
               throw new NoSuchElementException(String.valueOf(current));
            } else {
               this.index = current + 1;
               return new LongBox(((long[])this.source)[current]);
            }
         }
         default: {
            final int current = this.index;
            if (current >= ((short[])this.source).length) {
               throw new NoSuchElementException(String.valueOf(current));
            } else {
               this.index = current + 1;
               return new ShortBox(((short[])this.source)[current]);
            }
         }
      }
   }

   @Override
   public final void remove() {
      // Every kind throws the same exception, so no source is ever changed through this iterator.
      switch (this.kind){
         case 0:
            throw new UnsupportedOperationException("Operation is not supported for read-only collection");
         case 1:
            throw new UnsupportedOperationException("Operation is not supported for read-only collection");
         case 2:
            throw new UnsupportedOperationException("Operation is not supported for read-only collection");
         case 3:
            throw new UnsupportedOperationException("Operation is not supported for read-only collection");
         case 4:
            throw new UnsupportedOperationException("Operation is not supported for read-only collection");
         case 5:
            throw new UnsupportedOperationException("Operation is not supported for read-only collection");
         default:
            throw new UnsupportedOperationException("Operation is not supported for read-only collection");
      }
   }
}
