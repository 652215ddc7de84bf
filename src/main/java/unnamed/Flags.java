/*
 * Defines a zero flag constant in a static initializer that also looks up the class's loader.
 */
package unnamed;

public abstract class Flags {
   public static final int NO_FLAGS;

   static {
      NO_FLAGS = 0;
      Flags.class.getClassLoader();
   }
}
