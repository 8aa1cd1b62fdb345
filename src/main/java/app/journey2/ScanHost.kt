package app.journey2

/**
 * The container of the journey's wizard screens.
 */
interface ScanHost
