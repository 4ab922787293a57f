package app.serialization;

import java.util.Collection;
import java.util.List;

public abstract class CollectionArrays {
   /**
    * Shared zero-length result, so null or empty input allocates nothing and callers never get
    * null back.
    */
   private static final jh.b_2[] EMPTY = new jh.b_2[0];

   // Returns the list as an array, or the shared empty array when the list is null or empty.
   public static final jh.b_2[] toDescriptorArray(final List<? extends jh.b_2> descriptors) {
      Collection collection = (Collection)descriptors;
      jh.b_2[] result;
      if (collection != null && !collection.isEmpty()) {
         result = (jh.b_2[])((Collection)descriptors).toArray(new jh.b_2[0]);
         if (result != null) {
            return result;
         }
      }
      result = EMPTY;
      return result;
   }
}
