/*
 * An empty open class; a subclass gains no members from it.
 */
package app.journey3

open class BaseResponse
