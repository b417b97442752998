/*
 * Singleton SQLite helper that keeps one row per browsed product in table goods_history, keyed by
 * product id. Calls open the database on the calling thread through get_app's context, so
 * AppApplication.onCreate must have run before first use. insert overwrites a row that has the
 * same id, history returns every row newest first, and delete and clear remove one row or all of
 * them.
 */
package com.solvotra.qwapp.manager

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.solvotra.qwapp.entity.GoodsHistoryItem
import com.solvotra.qwapp.get_app

/**
 * 商品浏览记录（本地数据库，同步读写）
 */
class BrowserHistoryDb private constructor() : SQLiteOpenHelper(get_app(), "browser_history.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE $TABLE (id TEXT PRIMARY KEY, name TEXT, price TEXT, img TEXT, create_time INTEGER)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    /** 同一商品再次浏览时覆盖原记录并更新时间 */
    fun insert(item: GoodsHistoryItem) {
        val values = ContentValues()
        values.put("id", item.id)
        values.put("name", item.name)
        values.put("price", item.price)
        values.put("img", item.img)
        values.put("create_time", item.createTime)
        // CONFLICT_REPLACE removes the existing row with this id and inserts the new one. A
        // product viewed again therefore keeps a single row, with its new createTime moving it to
        // the top of history.
        writableDatabase.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    /** 按浏览时间倒序 */
    val history: MutableList<GoodsHistoryItem>
        get() {
            val list = ArrayList<GoodsHistoryItem>()
            // The cursor is closed by use even if a column lookup throws. An empty table yields an
            // empty list, not null.
            readableDatabase.query(TABLE, null, null, null, null, null, "create_time DESC").use { c ->
                while (c.moveToNext()) {
                    list.add(GoodsHistoryItem().apply {
                        id = c.getString(c.getColumnIndexOrThrow("id"))
                        name = c.getString(c.getColumnIndexOrThrow("name"))
                        price = c.getString(c.getColumnIndexOrThrow("price"))
                        img = c.getString(c.getColumnIndexOrThrow("img"))
                        createTime = c.getLong(c.getColumnIndexOrThrow("create_time"))
                    })
                }
            }
            return list
        }

    fun delete(item: GoodsHistoryItem) {
        writableDatabase.delete(TABLE, "id = ?", arrayOf(item.id))
    }

    fun clear() {
        writableDatabase.delete(TABLE, null, null)
    }

    companion object {
        private const val TABLE = "goods_history"

        private var instance: BrowserHistoryDb? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): BrowserHistoryDb {
            // @Synchronized ensures that concurrent first calls still create only one helper.
            if (instance == null) instance = BrowserHistoryDb()
            return instance!!
        }
    }
}
