package app.scan

/**
 * An accessibility announcement kept to be made later.
 */
fun interface Announcement {
    fun announce()
}
