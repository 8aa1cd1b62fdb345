/*
 * Keeps items privately and reports removals to a single listener. setCallbacks wraps the given
 * lambdas in a CallbackListener and replaces any earlier listener.
 */
package app.scan

class ObservableList<T> {
    private val items = mutableListOf<T>()
    private var listener: ItemListener<T>? = null

    interface ItemListener<T> {
        fun onItemRemoved(item: T)
    }

    private class CallbackListener<T>(
        private val onItemsAdded: (List<T>) -> Unit,
        private val onItemAdded: (T) -> Unit,
        private val onItemRemovedCallback: (T) -> Unit
    ) : ItemListener<T> {
        override fun onItemRemoved(item: T) {
            onItemRemovedCallback(item)
        }
    }

    fun remove(item: T) {
        // Fires only if the item was present. Only the first equal element is removed, so with
        // duplicates one copy stays.
        if (items.remove(item)) {
            listener?.onItemRemoved(item)
        }
    }

    fun setCallbacks(
        onItemAdded: (T) -> Unit = {},
        onItemsAdded: (List<T>) -> Unit = {},
        onItemRemoved: (T) -> Unit = {}
    ) {
        listener = CallbackListener(
            onItemsAdded = onItemsAdded,
            onItemAdded = onItemAdded,
            onItemRemovedCallback = onItemRemoved
        )
    }

    companion object {
        fun <T> create(): ObservableList<T> {
            return ObservableList()
        }
    }
}
