/*
 * Property delegate that stores one value and lets subclasses veto a write in beforeChange and
 * react to it in afterChange. If beforeChange returns false, the value stays the same and
 * afterChange is skipped. afterChange runs even when the new value equals the old one.
 */
package observable

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

abstract class ObservableProperty<V>(private var value: V) : ReadWriteProperty<Any?, V> {

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: V) {
        val oldValue = this.value
        if (!beforeChange(property, oldValue, value)) {
            return
        }
        this.value = value
        afterChange(property, oldValue, value)
    }

    override fun getValue(thisRef: Any?, property: KProperty<*>): V {
        return this.value
    }

    protected abstract fun afterChange(property: KProperty<*>, oldValue: V, newValue: V)

    protected open fun beforeChange(property: KProperty<*>, oldValue: V, newValue: V): Boolean {
        return true
    }
}
