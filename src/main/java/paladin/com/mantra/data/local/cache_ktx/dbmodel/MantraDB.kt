/*
 * Defines a Realm-backed record of eight properties, keyed by numTrack, that keeps values in plain
 * backing fields until a managed handle is attached through t(), and afterwards reads and writes
 * them through that handle. The companion object supplies the fixed metadata: class name, KClass,
 * update policy, a name-to-type-and-accessor map, the primary-key accessor and a factory for empty
 * instances. Its b() builds the schema entry from the same eight names. Every accessor first calls
 * B() and branches on whether it returns null. Managed setters throw instead of writing the
 * primary-key column. Equality, hashing and text form are all delegated to l2_2.a.
 */
package paladin.com.mantra.data.local.cache_ktx.dbmodel

import ig.h2_2
import ig.l2_2
import ig.r2_2
import ig.u2_2
import io.realm.kotlin.internal.interop.d0_2
import io.realm.kotlin.internal.interop.e_2
import io.realm.kotlin.internal.interop.i_2
import io.realm.kotlin.internal.interop.j_2
import io.realm.kotlin.internal.interop.k0_2
import io.realm.kotlin.internal.interop.q_2
import io.realm.kotlin.internal.interop.r_2
import io.realm.kotlin.internal.interop.s_2
import io.realm.kotlin.internal.interop.u_2
import kotlin.reflect.KClass
import kotlin.reflect.KMutableProperty1
import schema.g_2
import tg.c_2
import ug.f_2

/**
 * The eight property names appear in three places that must agree: the propertyReferences map, the
 * schema built by b(), and the string passed to managed.D in each accessor. Renaming or adding a
 * field means changing all three.
 */
open class MantraDB : f_2, r2_2 {

	companion object: h2_2 {
		private var modelClass: KClass<*> = MantraDB::class

		private var className: String = "MantraDB"

		private var updatePolicy: c_2 = c_2.STANDARD

		/**
		 * Maps each stored name to its Kotlin type and a mutable property reference, so callers
		 * can get or set a field by name. size is listed as Long::class, matching its Kotlin
		 * declaration, while b() registers it with the same intType as the Int fields.
		 */
		private var propertyReferences: Map<String, Pair<KClass<*>, KMutableProperty1<MantraDB, *>>> = mapOf(
			"numTrack" to Pair(Int::class, MantraDB::numTrack),
			"id" to Pair(Int::class, MantraDB::id),
			"name" to Pair(String::class, MantraDB::name),
			"link" to Pair(String::class, MantraDB::link),
			"time" to Pair(String::class, MantraDB::time),
			"path" to Pair(String::class, MantraDB::path),
			"size" to Pair(Long::class, MantraDB::size),
			"infoFileName" to Pair(String::class, MantraDB::infoFileName)
		)

		/**
		 * Must name the same property that b() passes as the key to c_2.h.a, which is "numTrack".
		 */
		private var primaryKey: KMutableProperty1<MantraDB, Int> = MantraDB::numTrack

		override fun a(): c_2 = updatePolicy

		override fun c(): String = className

		override fun d(): KClass<*> = modelClass

		override fun e(): Map<String, Pair<KClass<*>, KMutableProperty1<MantraDB, *>>> = propertyReferences

		/**
		 * Returns a new instance with no handle attached, so every property starts at its declared
		 * default: 0, 0L or null.
		 */
		override fun f(): Any = MantraDB()

		override fun g(): KMutableProperty1<*, *> = primaryKey

	    /**
	     * Builds the schema description from a class descriptor and the list of per-property
	     * entries, all added in declaration order.
	     */
	    override fun b(): Any {
	        // The count 8L equals the eight entries added below: numTrack, id, name, link, time,
	        // path, size and infoFileName.
	        val classInfo = io.realm.kotlin.internal.interop.c_2.h.a("MantraDB", "numTrack", 8L, false)
	        val finalProperties = mutableListOf<q_2>()
	        val intType = s_2.RLM_PROPERTY_TYPE_INT
	        val stringType = s_2.RLM_PROPERTY_TYPE_STRING
	        val noCollection = e_2.RLM_COLLECTION_TYPE_NONE

          // numTrack is the only entry whose eighth argument is true, and it is also the name
          // given as the class key above. The seventh argument is true only for the String?
          // fields.
          val numTrackAccessor = ng.e_2.a("numTrack", "", intType, noCollection, null, "", false, true, false, false)

		  finalProperties.add(numTrackAccessor)

          val idAccessor = ng.e_2.a("id", "", intType, noCollection, null, "", false, false, false, false)

		  finalProperties.add(idAccessor)

          val nameAccessor = ng.e_2.a("name", "", stringType, noCollection, null, "", true, false, false, false)

		  finalProperties.add(nameAccessor)

          val linkAccessor = ng.e_2.a("link", "", stringType, noCollection, null, "", true, false, false, false)

		  finalProperties.add(linkAccessor)

          val timeAccessor = ng.e_2.a("time", "", stringType, noCollection, null, "", true, false, false, false)

		  finalProperties.add(timeAccessor)

          val pathAccessor = ng.e_2.a("path", "", stringType, noCollection, null, "", true, false, false, false)

		  finalProperties.add(pathAccessor)

          // size uses intType even though the Kotlin property is Long, so the same Long read path
          // (g()) serves it as well as the Int fields.
          val sizeAccessor = ng.e_2.a("size", "", intType, noCollection, null, "", false, false, false, false)

		  finalProperties.add(sizeAccessor)

          val infoFileNameAccessor = ng.e_2.a("infoFileName", "", stringType, noCollection, null, "", true, false, false, false)

		  finalProperties.add(infoFileNameAccessor)

	        return g_2(classInfo, finalProperties)
	    }

	}

	/**
	 * Null while the object is standalone. Once t() sets it, every getter and setter switches from
	 * the backing fields to the managed path.
	 */
	private var managedObject: u2_2? = null


	/**
	 * With no handle, the backing field is used directly. With one, the value is looked up by the
	 * name "numTrack" and read as a Long.
	 */
	var numTrack: Int = 0
		get(): Int {
			val managed: u2_2? = B()
			if (managed == null) {
				return field
			}
			val key = managed.D("numTrack").f()
			val realmValue = u_2.a.X(i_2.a, managed.c(), key)
			// A value whose type code equals k0_2.RLM_TYPE_NULL is turned into a Kotlin null
			// before any conversion is attempted.
			val nonNullValue = if (realmValue.l() == k0_2.RLM_TYPE_NULL.c()) null else realmValue
			val number: Long? = if (nonNullValue != null) d0_2.a(nonNullValue).f().g() else null
			// The !! throws if the stored value was null, which relies on this column being
			// registered as non-nullable in b(). toInt() keeps only the low 32 bits, so a stored
			// 4294967297 would come back as 1.
			return number!!.toInt()
		}
		set(value: Int): Unit {
			// Unmanaged objects just keep the value. Managed ones widen it to Long and check it
			// against the primary key before anything is written.
			val managed: u2_2? = B()
			if (managed == null) {
				field = value
				return
			}
			val boxed: Long = value.toLong()
			managed.g()
			val key = managed.D("numTrack").f()
			val metadata = managed.r()
			val primaryKeyProperty = metadata.e()
			val primaryKeyId = if (primaryKeyProperty != null) r_2.a(primaryKeyProperty.f()) else null
			// The primary key of a managed object cannot be changed
			if (primaryKeyId != null && r_2.c(key, primaryKeyId)) {
				val propertyName = metadata.c(primaryKeyId.g())!!.name
				throw IllegalArgumentException("Cannot update primary key property '" + managed.n() + "." + propertyName + "'")
			}
			// A fresh j_2 is created for each write, wraps the value, and has c() called once D
			// has returned. If D throws, c() is not reached.
			val allocator = j_2()
			l2_2.a.D(managed, key, allocator.m(boxed))
			allocator.c()
		}

	/**
	 * Same read and write path as numTrack, but id is not the primary key, so managed writes go
	 * through. Narrowing on read works the same way, Long to Int.
	 */
	var id: Int = 0
		get(): Int {
			val managed: u2_2? = B()
			if (managed == null) {
				return field
			}
			val key = managed.D("id").f()
			val realmValue = u_2.a.X(i_2.a, managed.c(), key)
			val nonNullValue = if (realmValue.l() == k0_2.RLM_TYPE_NULL.c()) null else realmValue
			val number: Long? = if (nonNullValue != null) d0_2.a(nonNullValue).f().g() else null
			return number!!.toInt()
		}
		set(value: Int): Unit {
			val managed: u2_2? = B()
			if (managed == null) {
				field = value
				return
			}
			val boxed: Long = value.toLong()
			managed.g()
			val key = managed.D("id").f()
			val metadata = managed.r()
			val primaryKeyProperty = metadata.e()
			val primaryKeyId = if (primaryKeyProperty != null) r_2.a(primaryKeyProperty.f()) else null
			// The primary key of a managed object cannot be changed
			if (primaryKeyId != null && r_2.c(key, primaryKeyId)) {
				val propertyName = metadata.c(primaryKeyId.g())!!.name
				throw IllegalArgumentException("Cannot update primary key property '" + managed.n() + "." + propertyName + "'")
			}
			val allocator = j_2()
			l2_2.a.D(managed, key, allocator.m(boxed))
			allocator.c()
		}

	/**
	 * Nullable string field. On the managed path, a null read comes back as null rather than
	 * throwing, unlike the numeric getters.
	 */
	var name: String? = null
		get(): String? {
			val managed: u2_2? = B()
			if (managed == null) {
				return field
			}
			val key = managed.D("name").f()
			val realmValue = u_2.a.X(i_2.a, managed.c(), key)
			val nonNullValue = if (realmValue.l() == k0_2.RLM_TYPE_NULL.c()) null else realmValue
			// j() extracts the string from the non-null value.
			return if (nonNullValue != null) d0_2.a(nonNullValue).f().j() else null
		}
		set(value: String?): Unit {
			val managed: u2_2? = B()
			if (managed == null) {
				field = value
				return
			}
			managed.g()
			val key = managed.D("name").f()
			val metadata = managed.r()
			val primaryKeyProperty = metadata.e()
			val primaryKeyId = if (primaryKeyProperty != null) r_2.a(primaryKeyProperty.f()) else null
			// The primary key of a managed object cannot be changed
			if (primaryKeyId != null && r_2.c(key, primaryKeyId)) {
				val propertyName = metadata.c(primaryKeyId.g())!!.name
				throw IllegalArgumentException("Cannot update primary key property '" + managed.n() + "." + propertyName + "'")
			}
			val allocator = j_2()
			// Null and non-null strings are wrapped by different allocator calls, i() and
			// d(value), so clearing a field stores a typed null rather than an empty string.
			if (value == null) {
				l2_2.a.D(managed, key, allocator.i())
			} else {
				l2_2.a.D(managed, key, allocator.d(value))
			}
			allocator.c()
		}

	/**
	 * Same nullable-string handling as name, keyed by "link".
	 */
	var link: String? = null
		get(): String? {
			val managed: u2_2? = B()
			if (managed == null) {
				return field
			}
			val key = managed.D("link").f()
			val realmValue = u_2.a.X(i_2.a, managed.c(), key)
			val nonNullValue = if (realmValue.l() == k0_2.RLM_TYPE_NULL.c()) null else realmValue
			return if (nonNullValue != null) d0_2.a(nonNullValue).f().j() else null
		}
		set(value: String?): Unit {
			val managed: u2_2? = B()
			if (managed == null) {
				field = value
				return
			}
			managed.g()
			val key = managed.D("link").f()
			val metadata = managed.r()
			val primaryKeyProperty = metadata.e()
			val primaryKeyId = if (primaryKeyProperty != null) r_2.a(primaryKeyProperty.f()) else null
			// The primary key of a managed object cannot be changed
			if (primaryKeyId != null && r_2.c(key, primaryKeyId)) {
				val propertyName = metadata.c(primaryKeyId.g())!!.name
				throw IllegalArgumentException("Cannot update primary key property '" + managed.n() + "." + propertyName + "'")
			}
			val allocator = j_2()
			if (value == null) {
				l2_2.a.D(managed, key, allocator.i())
			} else {
				l2_2.a.D(managed, key, allocator.d(value))
			}
			allocator.c()
		}

	/**
	 * Same nullable-string handling as name, keyed by "time".
	 */
	var time: String? = null
		get(): String? {
			val managed: u2_2? = B()
			if (managed == null) {
				return field
			}
			val key = managed.D("time").f()
			val realmValue = u_2.a.X(i_2.a, managed.c(), key)
			val nonNullValue = if (realmValue.l() == k0_2.RLM_TYPE_NULL.c()) null else realmValue
			return if (nonNullValue != null) d0_2.a(nonNullValue).f().j() else null
		}
		set(value: String?): Unit {
			val managed: u2_2? = B()
			if (managed == null) {
				field = value
				return
			}
			managed.g()
			val key = managed.D("time").f()
			val metadata = managed.r()
			val primaryKeyProperty = metadata.e()
			val primaryKeyId = if (primaryKeyProperty != null) r_2.a(primaryKeyProperty.f()) else null
			// The primary key of a managed object cannot be changed
			if (primaryKeyId != null && r_2.c(key, primaryKeyId)) {
				val propertyName = metadata.c(primaryKeyId.g())!!.name
				throw IllegalArgumentException("Cannot update primary key property '" + managed.n() + "." + propertyName + "'")
			}
			val allocator = j_2()
			if (value == null) {
				l2_2.a.D(managed, key, allocator.i())
			} else {
				l2_2.a.D(managed, key, allocator.d(value))
			}
			allocator.c()
		}

	/**
	 * Same nullable-string handling as name, keyed by "path".
	 */
	var path: String? = null
		get(): String? {
			val managed: u2_2? = B()
			if (managed == null) {
				return field
			}
			val key = managed.D("path").f()
			val realmValue = u_2.a.X(i_2.a, managed.c(), key)
			val nonNullValue = if (realmValue.l() == k0_2.RLM_TYPE_NULL.c()) null else realmValue
			return if (nonNullValue != null) d0_2.a(nonNullValue).f().j() else null
		}
		set(value: String?): Unit {
			val managed: u2_2? = B()
			if (managed == null) {
				field = value
				return
			}
			managed.g()
			val key = managed.D("path").f()
			val metadata = managed.r()
			val primaryKeyProperty = metadata.e()
			val primaryKeyId = if (primaryKeyProperty != null) r_2.a(primaryKeyProperty.f()) else null
			// The primary key of a managed object cannot be changed
			if (primaryKeyId != null && r_2.c(key, primaryKeyId)) {
				val propertyName = metadata.c(primaryKeyId.g())!!.name
				throw IllegalArgumentException("Cannot update primary key property '" + managed.n() + "." + propertyName + "'")
			}
			val allocator = j_2()
			if (value == null) {
				l2_2.a.D(managed, key, allocator.i())
			} else {
				l2_2.a.D(managed, key, allocator.d(value))
			}
			allocator.c()
		}

	/**
	 * Stored and returned as Long with no narrowing, so values beyond the Int range round-trip
	 * unchanged.
	 */
	var size: Long = 0L
		get(): Long {
			val managed: u2_2? = B()
			if (managed == null) {
				return field
			}
			val key = managed.D("size").f()
			val realmValue = u_2.a.X(i_2.a, managed.c(), key)
			val nonNullValue = if (realmValue.l() == k0_2.RLM_TYPE_NULL.c()) null else realmValue
			val number: Long? = if (nonNullValue != null) d0_2.a(nonNullValue).f().g() else null
			// The !! throws if the column holds null, as with the other numeric getters.
			return number!!
		}
		set(value: Long): Unit {
			val managed: u2_2? = B()
			if (managed == null) {
				field = value
				return
			}
			val boxed: Long = value
			managed.g()
			val key = managed.D("size").f()
			val metadata = managed.r()
			val primaryKeyProperty = metadata.e()
			val primaryKeyId = if (primaryKeyProperty != null) r_2.a(primaryKeyProperty.f()) else null
			// The primary key of a managed object cannot be changed
			if (primaryKeyId != null && r_2.c(key, primaryKeyId)) {
				val propertyName = metadata.c(primaryKeyId.g())!!.name
				throw IllegalArgumentException("Cannot update primary key property '" + managed.n() + "." + propertyName + "'")
			}
			val allocator = j_2()
			l2_2.a.D(managed, key, allocator.m(boxed))
			allocator.c()
		}

	/**
	 * Same nullable-string handling as name, keyed by "infoFileName".
	 */
	var infoFileName: String? = null
		get(): String? {
			val managed: u2_2? = B()
			if (managed == null) {
				return field
			}
			val key = managed.D("infoFileName").f()
			val realmValue = u_2.a.X(i_2.a, managed.c(), key)
			val nonNullValue = if (realmValue.l() == k0_2.RLM_TYPE_NULL.c()) null else realmValue
			return if (nonNullValue != null) d0_2.a(nonNullValue).f().j() else null
		}
		set(value: String?): Unit {
			val managed: u2_2? = B()
			if (managed == null) {
				field = value
				return
			}
			managed.g()
			val key = managed.D("infoFileName").f()
			val metadata = managed.r()
			val primaryKeyProperty = metadata.e()
			val primaryKeyId = if (primaryKeyProperty != null) r_2.a(primaryKeyProperty.f()) else null
			// The primary key of a managed object cannot be changed
			if (primaryKeyId != null && r_2.c(key, primaryKeyId)) {
				val propertyName = metadata.c(primaryKeyId.g())!!.name
				throw IllegalArgumentException("Cannot update primary key property '" + managed.n() + "." + propertyName + "'")
			}
			val allocator = j_2()
			if (value == null) {
				l2_2.a.D(managed, key, allocator.i())
			} else {
				l2_2.a.D(managed, key, allocator.d(value))
			}
			allocator.c()
		}

	/**
	 * Every accessor calls this first. Its result alone decides between the backing field and the
	 * managed path.
	 */
	override fun B(): u2_2? {
		return managedObject
	}

	/**
	 * Attaches or replaces the handle. Values set before attaching stay in the backing fields and
	 * are not read once a handle is present.
	 */
	override fun t(w: u2_2?): Unit {
		managedObject = w
	}

	/**
	 * Comparison comes entirely from l2_2.a.A, not from the eight fields declared here.
	 */
	override fun equals(other: Any?): Boolean {
		return l2_2.a.A(this, other)
	}

	/**
	 * Delegated to l2_2.a.B, paired with equals so both come from the same helper.
	 */
	override fun hashCode(): Int {
		return l2_2.a.B(this)
	}

	/**
	 * The text form comes from l2_2.a.C rather than from the field values listed in this class.
	 */
	override fun toString(): String {
		return l2_2.a.C(this)
	}
}
