/*
 * The three severities of a liveness log line: Debug, Info and Warning.
 */
package app.liveness.logging

enum class LogLevel {
    Debug,
    Info,
    Warning
}
