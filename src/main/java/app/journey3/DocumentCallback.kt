/*
 * onSuccess takes a nullable entry; onError takes a code and a message.
 */
package app.journey3

interface DocumentCallback {
    fun onSuccess(entryResult: PersonEntryResult?)
    fun onError(errorNum: Int, message: String)
}
