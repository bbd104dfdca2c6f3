/*
 * Stores events in one SQLite table through Anko's managed helper, and keeps the database file so
 * callers can delete it or check its size against a limit. On any schema version change the table
 * is dropped and rebuilt.
 */
package com.youzan.mobile.growinganalytics

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import org.jetbrains.anko.db.*
import java.io.File

/**
 * Raising this value makes existing installs run onUpgrade, which discards every stored event.
 */
val DB_VERSION: Int = 2
private val COLUMN_ID: String = "_id"
private val COLUMN_DATA: String = "data"
private val COLUMN_CREATED_AT: String = "created_at"
private val COLUMN_DATA_LENGTH: String = "data_length"
private val COLUMN_IS_AUTO: String = "is_auto"
private val COLUMN_IS_DEBUG: String = "is_debug"
private val COLUMN_TYPE: String = "type"

internal class EventDBHelper(ctx: Context, dbName: String) : ManagedSQLiteOpenHelper(ctx, dbName, null, DB_VERSION) {
    private val dbFile: File
    private val config: AnalyticsConfig = AnalyticsConfig.getInstance(ctx)

    init {
        dbFile = ctx.getDatabasePath(dbName)
    }

    override fun onCreate(db: SQLiteDatabase?) {
        // Passing true skips creation when the table already exists; type defaults to 1 and is the
        // only nullable column.
        db?.createTable(EventTable.EVENTS.getTableName(), true,
                COLUMN_ID to INTEGER + PRIMARY_KEY + AUTOINCREMENT,
                COLUMN_DATA to TEXT + NOT_NULL,
                COLUMN_CREATED_AT to INTEGER + NOT_NULL,
                COLUMN_DATA_LENGTH to INTEGER + NOT_NULL + DEFAULT("0"),
                COLUMN_IS_AUTO to INTEGER + NOT_NULL + DEFAULT("0"),
                COLUMN_IS_DEBUG to INTEGER + NOT_NULL + DEFAULT("0"),
                COLUMN_TYPE to INTEGER + DEFAULT("1"))
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        // Old rows are dropped, not migrated.
        db?.dropTable(EventTable.EVENTS.getTableName(), true)
        onCreate(db)
    }

    fun deleteDatabase() {
        // The helper is closed before its file is removed.
        this.close()
        dbFile.delete()
    }

    // True while the database file is no larger than the usable space or the configured threshold
    fun belowMemThreshold(): Boolean {
        return if (dbFile.exists()) {
            // Example: with 500 usable bytes and a threshold of 1000, a 900-byte file passes and a
            // 1200-byte file fails.
            Math.max(dbFile.usableSpace, this.config.memThreshold()) >= dbFile.length()
        } else {
            // With no file there is nothing stored, so the check passes.
            true
        }
    }

    fun getDBFile(): File {
        return dbFile
    }
}
