/*
 * Declares access to two arrays of ih.a_2 values. DefaultImpls supplies an empty fallback array.
 */
package app.serialization;

public interface ChildDescriptors extends ih.a_2 {
   ih.a_2[] getChildDescriptors();

   ih.a_2[] getFallbackDescriptors();

   public abstract static class DefaultImpls {
      // Default for getFallbackDescriptors(): no descriptors.
      public static ih.a_2[] getFallbackDescriptors(ChildDescriptors descriptors) {
         return EmptyDescriptors.EMPTY_DESCRIPTORS;
      }
   }
}
