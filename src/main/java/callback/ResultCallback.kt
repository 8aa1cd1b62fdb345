/*
 * Receives one result of type T, or an error code and message.
 */
package callback

interface ResultCallback<T> {
    fun onSuccess(result: T)
    fun onError(code: Int, message: String)
}
