/*
 * Holds one shared zero-length array, returned where no descriptors exist.
 */
package app.serialization;

public abstract class EmptyDescriptors {
   public static final ih.a_2[] EMPTY_DESCRIPTORS = new ih.a_2[]{};
}
