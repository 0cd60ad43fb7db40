package eventstore

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import barcode.ScannerState
import camera.ImageAvailableFrame
import com.google.android.gms.tasks.OnCanceledListener
import functions.Mapper
import kotlin.jvm.internal.Ref
import messaging.MetricsBuilder
import metrics.DropReason
import transport.Destination
import java.util.concurrent.atomic.AtomicBoolean

/** Kind 0 reads every destination of the database it is given. */
class Filter(@JvmField val kind: Int) : Mapper {
    override fun invoke(o: Any?): Any? = EventDatabase.withCursor(
        (o as SQLiteDatabase).rawQuery("SELECT name FROM destinations", null)
    ) {
        val cursor = it as Cursor
        val destinations = ArrayList<Destination>()
        while (cursor.moveToNext()) {
            destinations.add(Destination(cursor.getString(0)))
        }
        destinations
    }
}

/**
 * Kind 2 reads the drop rows of a cursor into the builder [third], grouped by log source in the map
 * [second], and returns the built report. Kind 4, a cancelled scan, releases the frame: [first] is its
 * handled flag, [second] its bitmap reference, [third] the frame.
 */
class RowReader(
    @JvmField val first: Any,
    @JvmField val second: Any,
    @JvmField val third: Any,
    @JvmField val kind: Int,
) : Mapper, OnCanceledListener {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(o: Any?): Any? {
        val cursor = o as Cursor
        val map = second as HashMap<Any, Any>
        while (cursor.moveToNext()) {
            val reasons = map.getOrPut(cursor.getString(0)) { ArrayList<Any>() } as ArrayList<Any>
            reasons.add(DropReason.of(cursor.getInt(1)) to cursor.getLong(2))
        }
        val builder = third as MetricsBuilder
        builder.entries.addAll(map.toList())
        builder.start = EventDatabase.withCursor(
            (first as EventDatabase).openDatabase().rawQuery("SELECT last_metrics_upload_ms FROM global_log_event_state", null)
        ) { (it as Cursor).run { if (moveToFirst()) getLong(0) else null } } as Long?
        return builder.build()
    }

    @Suppress("UNCHECKED_CAST")
    override fun onCanceled() {
        ScannerState.release(first as AtomicBoolean, second as Ref.ObjectRef<Any?>, third as ImageAvailableFrame)
    }
}
