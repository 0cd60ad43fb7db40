/*
 * Exercises EventDatabase's purge, drop-count, report and clear paths through MultiCallback, and
 * its upload scheduling through EventSender, on a Robolectric SQLite database. Each test seeds
 * tables by raw SQL on the same connection the store opens, runs a MultiCallback with a numeric
 * mode, and reads the tables back as colon-joined strings. The store's clock is the mutable `now`
 * field, so a test moves time by assigning it.
 */
package app.scanner

import android.app.AlarmManager
import android.database.sqlite.SQLiteException
import eventstore.EventDatabase
import metrics.DropReason.MESSAGE_TOO_OLD
import metrics.MetricsReport
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import transport.Destination
import transport.UploadScheduler
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class EventStoreTest {
    private val context = RuntimeEnvironment.getApplication()
    private var now = 1_000_000L
    /**
     * With `now` at 1_000_000 and 600_000 passed in the Config, the cutoff the first test observes
     * is 400_000: older timestamps are purged, and 400_000 itself stays.
     */
    private val store = EventDatabase(context, { now }, EventDatabase.Config(600_000))
    private val db = store.openDatabase()

    private fun insert(transport: String, timestamp: Long) =
        db.execSQL("INSERT INTO events (transport_name, timestamp_ms) VALUES (?, ?)", arrayOf<Any>(transport, timestamp))

    /**
     * Turns each result row into its columns joined by ':', so "a:1:2" is one row of the drop
     * table.
     */
    private fun rows(sql: String) = db.rawQuery(sql, null).use { c ->
        generateSequence { if (c.moveToNext()) (0 until c.columnCount).joinToString(":") { c.getString(it) } else null }.toList()
    }

    private fun drops() = rows("SELECT * FROM log_event_dropped ORDER BY log_source")

    private fun report() = MultiCallback(store, 0).execute() as MetricsReport

    @Test
    fun oldEventsArePurgedCountedReportedAndCleared() {
        listOf(100L, 399_999L, 400_000L).forEach { insert("a", it) }
        listOf(5L, 900_000L).forEach { insert("b", it) }
        // Three events are older than the cutoff (100 and 399_999 for a, 5 for b), and mode 1
        // returns that count.
        assertEquals(3, MultiCallback(store, 1).execute())
        assertEquals(listOf("a:400000", "b:900000"), rows("SELECT transport_name, timestamp_ms FROM events ORDER BY 1"))
        assertEquals(listOf("a:1:2", "b:1:1"), drops())
        insert("b", 7)
        // The second purge adds to b's existing row, raising its last column from 1 to 2, instead
        // of inserting another row.
        assertEquals(1, MultiCallback(store, 1).execute())
        assertEquals(listOf("a:1:2", "b:1:2"), drops())
        val report = report()
        assertEquals(1_000_000L, report.start)
        assertEquals(setOf("a" to listOf(MESSAGE_TOO_OLD to 2L), "b" to listOf(MESSAGE_TOO_OLD to 2L)), report.entries.toSet())
        now = 2_000_000L
        // Clearing through DatabaseOwner in mode 2 empties the drop table, and the next report
        // starts at the new clock value.
        MultiCallback(DatabaseOwner(store), 2).execute()
        assertEquals(emptyList<String>(), drops())
        assertEquals(2_000_000L, report().start)
    }

    @Test
    fun failureInsideATransactionLeavesTheTablesUnchanged() {
        insert("a", 1)
        store.recordDropped(4, MESSAGE_TOO_OLD, "a")
        // These triggers make the purge (kind 1) and the clear (kind 2) throw, and the loop then
        // checks that the drop row and the event are still as seeded.
        db.execSQL("CREATE TRIGGER no_delete BEFORE DELETE ON events BEGIN SELECT RAISE(ABORT, 'no'); END")
        db.execSQL("CREATE TRIGGER no_stamp BEFORE UPDATE ON global_log_event_state BEGIN SELECT RAISE(ABORT, 'no'); END")
        for (kind in 1..2) {
            assertThrows(SQLiteException::class.java) { MultiCallback(if (kind == 1) store else DatabaseOwner(store), kind).execute() }
            assertEquals(listOf("a:1:4"), drops())
            assertEquals(listOf("1"), rows("SELECT timestamp_ms FROM events"))
        }
    }

    @Test
    fun eachDestinationIsScheduledOnceUnlessForced() {
        db.execSQL("INSERT INTO destinations VALUES ('x'), ('y')")
        val sender = EventSender(store, UploadScheduler(context))
        MultiCallback(sender, 3).execute()
        val alarms = shadowOf(context.getSystemService(AlarmManager::class.java))
        val scheduled = alarms.scheduledAlarms.map { it.triggerAtMs }
        assertEquals(2, scheduled.size)
        // After the clock moves 5 s, a second run leaves both alarms as they were, so an already
        // scheduled destination is not scheduled again.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5))
        MultiCallback(sender, 3).execute()
        assertEquals(scheduled, alarms.scheduledAlarms.map { it.triggerAtMs })
        // Forcing x still leaves two alarms in all, one of them 5000 ms after the first, which
        // matches the clock advance.
        sender.scheduler.schedule(Destination("x"), 1, true)
        assertEquals(listOf(scheduled[0], scheduled[0] + 5000), alarms.scheduledAlarms.map { it.triggerAtMs }.sorted())
    }
}
