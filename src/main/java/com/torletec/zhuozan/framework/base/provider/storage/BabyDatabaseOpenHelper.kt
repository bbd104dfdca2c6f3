package com.torletec.zhuozan.framework.base.provider.storage

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The app's local database: one cached copy of the home page.
 */
class BabyDatabaseOpenHelper private constructor(context: Context) : SQLiteOpenHelper(context, "dada_baby.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE main_page (id INTEGER PRIMARY KEY, json TEXT NOT NULL)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("DROP TABLE IF EXISTS main_page")
        onCreate(db)
    }

    fun saveMainPage(json: String) {
        writableDatabase.replace("main_page", null, ContentValues().apply {
            put("id", 1)
            put("json", json)
        })
    }

    val mainPageCache: String
        get() = readableDatabase.rawQuery("SELECT json FROM main_page WHERE id = ?", arrayOf("1")).use {
            if (it.moveToFirst()) it.getString(0) else ""
        }

    companion object {
        @Volatile
        private var instance: BabyDatabaseOpenHelper? = null

        fun getInstance(context: Context) = instance ?: synchronized(this) {
            instance ?: BabyDatabaseOpenHelper(context.applicationContext).also { instance = it }
        }
    }
}
