/*
 * Turns a UI MantraCategory into a Realm object by copying its text fields and category type, and
 * by wrapping each track id in an IntegerDB entry; the empty primary constructor is the form Realm
 * needs.
 */
package paladin.com.mantra.data.local.cache_ktx.dbmodel

import io.realm.kotlin.ext.realmListOf
import io.realm.kotlin.types.RealmList
import io.realm.kotlin.types.RealmObject
import io.realm.kotlin.types.annotations.PrimaryKey
import ui.MantraCategory
import java.util.UUID

class MantraCategoryDB(): RealmObject
{
    constructor(mantraCategory: MantraCategory) : this()
    {
        // A category without an id gets a fresh random UUID key, so converting the same id-less
        // category twice stores two separate rows.
        id = mantraCategory.id ?: UUID.randomUUID().toString()
        nameCat = mantraCategory.nameCat
        typeCategory = mantraCategory.typeCategory
        shortDescrCat = mantraCategory.shortDescrCat
        fullDescrCat = mantraCategory.fullDescrCat
        // A null list or null entries are skipped, so the stored list keeps only non-null ids, in
        // their original order.
        mantraCategory.listIdTracks?.forEach{ item ->
            item?.let {
                listIdTracks.add(IntegerDB(item))
            }
        }
    }

    @PrimaryKey
    var id: String? = UUID.randomUUID().toString()
    var nameCat: String? = null
    var typeCategory: Int = 0
    var shortDescrCat: String? = null
    var fullDescrCat: String? = null
    var listIdTracks: RealmList<IntegerDB> = realmListOf()
}
