/*
 * Property delegate that keeps a nullable String in the default SharedPreferences under class
 * name, underscore, property name, and caches it in value.
 */
package com.solvotra.qwapp.tools

import android.content.Context
import android.preference.PreferenceManager
import androidx.core.content.edit
import com.solvotra.qwapp.get_app
import kotlin.reflect.KProperty

class StringAttr(private val defaultValue: String? = null) {
    var value: String? = null

    operator fun getValue(thisRef: Any?, property: KProperty<*>): String? {
        // If both the stored and default values are null, the cache stays null and each read
        // queries preferences again.
        if (value == null) {
            val context: Context = get_app()
            val key = "${thisRef?.javaClass?.name}_${property.name}"

            value = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(key, defaultValue)
        }
        return value
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: String?) {
        // Writes are skipped only for a non-null value equal to the cache; null is always written.
        if (value != null && this.value == value) {
            return
        }
        this.value = value
        PreferenceManager.getDefaultSharedPreferences(get_app()).edit {
            putString("${thisRef?.javaClass?.name}_${property.name}", value)
        }
    }
}
