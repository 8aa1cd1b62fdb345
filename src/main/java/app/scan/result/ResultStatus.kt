package app.scan.result

/**
 * The result of a liveness run or of one of its actions; [code] is what the server receives.
 */
enum class ResultStatus(val code: Int) {
    Undefined(0),
    Passed(1),
    Failed(2)
}
