/*
 * Property delegate that stores a single T as Gson JSON in the default SharedPreferences, keyed by
 * the class name followed directly by the property name, and caches the decoded object in value.
 */
package com.solvotra.qwapp.tools

import android.content.Context
import android.preference.PreferenceManager
import androidx.core.content.edit
import com.google.gson.Gson
import com.solvotra.qwapp.get_app
import kotlin.reflect.KProperty

class ObjectAttr<T>(val clazz: Class<T>) {
    var value: T? = null

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T? {
        // A null cache, from nothing stored or a failed parse, makes every read query preferences
        // and Gson again.
        if (value == null) {
            val context: Context = get_app()
            val key = "${thisRef?.javaClass?.name}${property.name}"
            val str =
                PreferenceManager.getDefaultSharedPreferences(context).getString(key, null)
            if (str != null) {
                try {
                    value = Gson().fromJson(str, clazz)
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
        }
        return value
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
        // Preferences are written before the cache is updated; null stores a null string for the
        // key.
        PreferenceManager.getDefaultSharedPreferences(get_app()).edit {
            if (value == null) {
                putString("${thisRef?.javaClass?.name}${property.name}", null)
            } else {
                putString("${thisRef?.javaClass?.name}${property.name}", Gson().toJson(value))
            }
        }
        this.value = value
    }
}
