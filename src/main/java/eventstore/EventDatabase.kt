package eventstore

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import functions.Mapper
import metrics.DropReason

/** The event store on SQLite: events, drop counts, the metrics window and the destinations. */
class EventDatabase(
    context: Context,
    @JvmField val clock: Clock,
    @JvmField val config: Config,
) : SQLiteOpenHelper(context, "events.db", null, 1) {
    fun interface Clock {
        fun now(): Long
    }

    /** Events older than [maxAgeMs] are purged. */
    class Config(@JvmField val maxAgeMs: Long)

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, transport_name TEXT NOT NULL, timestamp_ms INTEGER NOT NULL)")
        db.execSQL(
            "CREATE TABLE log_event_dropped (log_source TEXT NOT NULL, reason INTEGER NOT NULL, " +
                "events_dropped_count INTEGER NOT NULL, PRIMARY KEY (log_source, reason))"
        )
        db.execSQL("CREATE TABLE global_log_event_state (last_metrics_upload_ms INTEGER NOT NULL)")
        db.execSQL("INSERT INTO global_log_event_state VALUES (?)", arrayOf(clock.now()))
        db.execSQL("CREATE TABLE destinations (name TEXT PRIMARY KEY)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    fun openDatabase(): SQLiteDatabase = writableDatabase

    /** Adds [count] to the events dropped from [logSource] for [reason]. */
    fun recordDropped(count: Int, reason: DropReason, logSource: String) {
        openDatabase().execSQL(
            "INSERT INTO log_event_dropped VALUES (?, ?, ?) ON CONFLICT (log_source, reason) " +
                "DO UPDATE SET events_dropped_count = events_dropped_count + excluded.events_dropped_count",
            arrayOf<Any>(logSource, reason.code, count)
        )
    }

    /** Runs [filter] on the database in one transaction and returns its result. */
    fun select(filter: Mapper): Any? {
        val database = openDatabase()
        database.beginTransaction()
        try {
            val result = filter.invoke(database)
            database.setTransactionSuccessful()
            return result
        } finally {
            database.endTransaction()
        }
    }

    companion object {
        /** Applies [reader] to [cursor], and always closes it. */
        @JvmStatic
        fun withCursor(cursor: Cursor, reader: Mapper): Any? = cursor.use { reader.invoke(it) }
    }
}
