/*
 * Exposes one shared instance whose c() always returns the same descriptor, built once with the
 * name "kotlin.String".
 */
package app.serialization;

public final class StringSerializer implements ih.a_2 {
   public static final StringSerializer INSTANCE = new StringSerializer();
   private static final jh.b_2 DESCRIPTOR;

   private StringSerializer() {
   }

   @Override
   public jh.b_2 c() {
      return DESCRIPTOR;
   }

   static {
      DESCRIPTOR = new PrimitiveDescriptor("kotlin.String", jh.a_2.a_3.a);
   }
}
