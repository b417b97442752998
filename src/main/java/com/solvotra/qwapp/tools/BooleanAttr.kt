/*
 * Property delegate that stores a Boolean in the app's default SharedPreferences under the owner's
 * class name and the property name, and caches it in value after the first read or any write.
 */
package com.solvotra.qwapp.tools

import android.content.Context
import android.preference.PreferenceManager
import androidx.core.content.edit
import com.solvotra.qwapp.get_app
import kotlin.reflect.KProperty

class BooleanAttr(private val defaultValue: Boolean = false) {
    var value: Boolean? = null

    operator fun getValue(thisRef: Any?, property: KProperty<*>): Boolean {
        if (value == null) {
            val context: Context = get_app()
            // The key is class name, underscore, property name, e.g. com.a.Foo_shown; a null owner
            // gives null_shown.
            val key = "${thisRef?.javaClass?.name}_${property.name}"

            value = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(key, defaultValue)
        }
        return value!!
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: Boolean) {
        this.value = value
        PreferenceManager.getDefaultSharedPreferences(get_app()).edit {
            putBoolean("${thisRef?.javaClass?.name}_${property.name}", value)
        }
    }
}
