/*
 * Gives AggregatedResult, a liveness run's outcome, a second name in app.scan.result.
 */
package app.scan.result

typealias ActionOutcome = app.state.AggregatedResult
