package scanoptions

/** How often frames are scanned: NORMAL waits the state's timeout between scans. */
enum class DetectionSpeed { NORMAL, UNRESTRICTED }
