/*
 * Holds a liveness failure as a numeric code with its message.
 */
package model

class LivenessError(val code: Int, val message: String)
