/*
 * Holds one nullable Int as a Realm model object. The companion supplies the class, its name, a
 * map of properties to accessors, the schema and a factory for empty instances. Until a managed
 * reference is attached through t, the value lives in a plain field. After that, reads and writes
 * go through the native object, converting between Int and Long. Equality, hashing and text form
 * are delegated to a shared helper.
 */
package paladin.com.mantra.data.local.cache_ktx.dbmodel

import ig.h2_2
import ig.l2_2
import ig.r2_2
import ig.u2_2
import io.realm.kotlin.internal.interop.CollectionType
import io.realm.kotlin.internal.interop.PropertyType
import io.realm.kotlin.internal.interop.d0_2
import io.realm.kotlin.internal.interop.i_2
import io.realm.kotlin.internal.interop.j_2
import io.realm.kotlin.internal.interop.k0_2
import io.realm.kotlin.internal.interop.r_2
import io.realm.kotlin.internal.interop.u_2
import kotlin.reflect.KClass
import kotlin.reflect.KMutableProperty1
import schema.g_2
import tg.c_2
import ug.f_2

class IntegerDB : f_2, r2_2 {
    constructor() {
    }
    /**
     * Goes through the property setter, and since no reference is attached yet, the value lands in
     * unmanagedValue.
     */
    constructor(integer: Int?) : this() {
        this.integer = integer
    }
    companion object: h2_2 {
        private val modelClass: KClass<IntegerDB> = IntegerDB::class

        private val policy: c_2 = c_2.STANDARD

        private val className: String = "IntegerDB"

        /**
         * One entry, keyed by the same name the getter and setter pass to D.
         */
        private val propertyTypes: Map<String, Pair<KClass<*>, KMutableProperty1<IntegerDB, *>>> =
            mapOf(
                "integer" to Pair(Int::class, IntegerDB::integer),
            )

        private val integerProperty: KMutableProperty1<IntegerDB, *> = IntegerDB::integer

        override fun a(): c_2 = policy

        override fun c(): String = className

        override fun d(): KClass<IntegerDB> = modelClass

        override fun e(): Map<String, Pair<KClass<*>, KMutableProperty1<IntegerDB, *>>> = propertyTypes

        override fun g(): KMutableProperty1<IntegerDB, *> = integerProperty

        /**
         * Schema for this class with a single INT property named "integer" and no collection type.
         */
        override fun b(): Any =
            g_2(io.realm.kotlin.internal.interop.c_2.h.a(className, "integer", 1L, false),
                listOf(
                    ng.e_2.a("integer", "", PropertyType.RLM_PROPERTY_TYPE_INT,
                        CollectionType.RLM_COLLECTION_TYPE_NONE, null, "", true, true, false, false)
                ))

        /**
         * Fresh instance with no reference attached and integer null.
         */
        override fun f(): Any = IntegerDB()
    }

    /**
     * Read and written only while managedObject is null, and ignored once a reference is attached.
     */
    private var unmanagedValue: Int? = null
    private var managedObject: u2_2? = null

    override fun B(): u2_2? = managedObject

    /**
     * Attaching a reference switches the accessors to native access, and passing null switches
     * them back to unmanagedValue.
     */
    override fun t(reference: u2_2?) {
        managedObject = reference
    }

    var integer: Int?
        get() {
            val reference = B()
            if (reference == null) return unmanagedValue
            // Managed objects read the value from the native object
            val key = reference.D("integer").f()
            val nativeValue = u_2.a.X(i_2.a, reference.c(), key)
            // A native null becomes Kotlin null, and anything else is read as Long and narrowed
            // with toInt, so a stored 2147483648 reads back as -2147483648.
            val value = if (nativeValue.l() == k0_2.RLM_TYPE_NULL.c()) null else nativeValue
            val longValue: Long? = if (value != null) d0_2.a(value).f().g() else null
            return longValue?.toInt()
        }
        set(value) {
            val reference = B()
            if (reference == null) { unmanagedValue = value; return }
            // Widened to Long before writing, while null stays null and is written through
            // allocator.i() instead.
            val longValue: Long? = value?.toLong()
            reference.g()
            val key = reference.D("integer").f()
            val metadata = reference.r()
            val primaryKeyProperty = metadata.e()
            val primaryKey = if (primaryKeyProperty != null) r_2.a(primaryKeyProperty.f()) else null
            // The primary key of a managed object cannot be changed
            if (primaryKey != null && r_2.c(key, primaryKey)) {
                val name = metadata.c(primaryKey.g())!!.name
                throw IllegalArgumentException("Cannot update primary key property '" + reference.n() + "." + name + "'")
            }
            // Allocator is created for each write and released by c() after the value is stored.
            val allocator = j_2()
            if (longValue == null) {
                l2_2.a.D(reference, key, allocator.i())
            } else {
                l2_2.a.D(reference, key, allocator.m(longValue))
            }
            allocator.c()
        }

    override fun equals(other: Any?): Boolean = l2_2.a.A(this, other)

    override fun hashCode(): Int = l2_2.a.B(this)

    override fun toString(): String = l2_2.a.C(this)
}
