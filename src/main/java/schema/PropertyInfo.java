/*
 * Describes one schema property: its name, column key and column name, type, collection kind,
 * computed and nullability flags, and any linked class. A nested static helper class works only
 * through these getters.
 */
package schema;

import io.realm.kotlin.internal.interop.e_2;
import io.realm.kotlin.internal.interop.s_2;

import kotlin.reflect.KProperty1;

public interface PropertyInfo {
    boolean isNullable();

    KProperty1 getProperty();

    boolean isComputed();

    boolean isCollection();

    e_2 getCollectionType();

    long getColumnKey();

    String getColumnName();

    String getName();

    s_2 getType();

    String getLinkedClassName();

    boolean isNullableLink();

    abstract class PropertyInfoHelper {
        // True when the property carries a Kotlin property reference.
        public static boolean hasLinkTarget(PropertyInfo property) {
            return property.getProperty() != null;
        }
    }
}
