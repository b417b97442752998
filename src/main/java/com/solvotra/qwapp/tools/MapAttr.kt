/*
 * Property delegate that stores a Map<String, T> as Gson JSON in the default SharedPreferences and
 * caches the decoded map in value. Its key joins the class and property names with no separator,
 * unlike BooleanAttr and StringAttr.
 */
package com.solvotra.qwapp.tools

import android.content.Context
import android.preference.PreferenceManager
import androidx.core.content.edit
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.solvotra.qwapp.get_app
import kotlin.reflect.KProperty

class MapAttr<T>(val clazz: Class<T>) {
    var value: Map<String, T>? = null

    operator fun getValue(thisRef: Any?, property: KProperty<*>): Map<String, T> {
        if (value == null) {
            val context: Context = get_app()
            val key = "${thisRef?.javaClass?.name}${property.name}"
            val str =
                PreferenceManager.getDefaultSharedPreferences(context).getString(key, null)
            if (str != null) {
                try {
                    // TypeToken builds the Map<String, clazz> type so that values decode as clazz;
                    // a parse error is only printed.
                    value = Gson().fromJson(str, TypeToken.getParameterized(Map::class.java, String::class.java, clazz).type)
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
        }
        // Missing or unreadable data gives an empty map that is cached, so later reads skip
        // preferences.
        if (value == null) {
            value = mutableMapOf()
        }
        return value!!
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: Map<String, T>?) {
        PreferenceManager.getDefaultSharedPreferences(get_app()).edit {
            if (value == null) {
                putString("${thisRef?.javaClass?.name}${property.name}", null)
            } else {
                putString("${thisRef?.javaClass?.name}${property.name}", Gson().toJson(value))
            }
        }
        // Setting null clears the cache, so the next read reloads from preferences.
        this.value = value
    }
}
