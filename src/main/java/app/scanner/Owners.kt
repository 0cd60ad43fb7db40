package app.scanner

import transport.UploadScheduler

/** Holds the event store. */
class DatabaseOwner(@JvmField val store: Any)

/** Uploads the store's events to their destinations through [scheduler]. */
class EventSender(
    @JvmField val store: Any,
    @JvmField val scheduler: UploadScheduler,
)
