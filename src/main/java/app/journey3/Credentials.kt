/*
 * Holds login credentials plus an optional token and passes them between Android components as a
 * Parcelable. writeToParcel writes five strings in a fixed order, and the nested Creator reads
 * them back in that same order. The platform reaches the Creator through the static CREATOR field.
 */
package app.journey3

import android.os.Parcel
import android.os.Parcelable

class Credentials(
    val username: String = "",
    val password: String = "",
    val area: String = "scanning",
    val grantType: String = "password",
    var token: String? = null
) : Parcelable {

    constructor(username: String, password: String) : this(username, password, "scanning")

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Changes this instance and returns it, so the caller's original object also gets the token.
     */
    fun withToken(token: String): Credentials {
        this.token = token
        return this
    }

    /**
     * The token is left out of this text.
     */
    override fun toString(): String {
        return "username: $username\n" + "password: $password\n" + "area: $area\n" + "grant_type: $grantType\n"
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(username)
        out.writeString(password)
        out.writeString(area)
        out.writeString(grantType)
        out.writeString(token)
    }

    class Creator : Parcelable.Creator<Credentials> {
        override fun createFromParcel(parcel: Parcel): Credentials {
            // The four non-null reads match the non-null strings that writeToParcel always writes;
            // only the token can come back null.
            return Credentials(
                parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<Credentials?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Credentials> = Creator()
    }
}
