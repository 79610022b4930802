/*
 * Backs a RecyclerView with three lists: allItems holds every known item, visibleItems holds the
 * ones passing the current filter and is what gets bound, and newItems holds a staged batch.
 * addNewItems stages a batch and reveals the new_data button; tapping it or calling showNewItems
 * moves the batch into the other two lists. addItems appends a following page, while setItems,
 * showNewItems and setFilter rebuild visibleItems and then refresh, notify the listener, maybe
 * request more and scroll to the top.
 */
package io.aida.plato.components.lists

import android.content.Context
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import `in`.imagesgroup.mrf.R
import io.aida.plato.model.AppConfig
import io.aida.plato.Level
import io.aida.plato.ui.common.Translator
import io.aida.plato.util.StringUtils
import io.aida.plato.util.match.ItemMatcher

/**
 * Throws if items is null; all three lists start from items.copy().
 */
abstract class FilterableSortedAdapter<T: Comparable<T>, V: RecyclerView.ViewHolder>(private val context: Context, level: Level, items: ItemList<T>?, private val listener: ListListener, layout: View): RecyclerView.Adapter<V>() {

    private val newItemsButton: Button?
    private val allItems: ItemList<T>
    private val visibleItems: ItemList<T>
    private val newItems: ItemList<T>

    private var filter = ""

    private val recyclerView: RecyclerView

    init {
        if (items == null) {
            throw RuntimeException("Don't set null collection")
        }

        // Attached before showNewItems below, which already calls the listener's onItemsChanged,
        // hasMore and loadMore.
        listener.attach(this)
        val translator = Translator(context, level)
        newItemsButton = layout.findViewById<View>(R.id.new_data) as Button?

        allItems = items.copy()

        visibleItems = items.copy()
        newItems = items.copy()
        recyclerView = layout.findViewById<View>(R.id.list) as RecyclerView

        showNewItems()

        newItemsButton?.text = translator.translate("global.labels.new_items")
        newItemsButton?.visibility = View.GONE
        newItemsButton?.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                newItemsButton!!.visibility = View.GONE
                showNewItems()
            }
        })
    }

    private fun loadMoreIfNeeded() {
        // Loads another page while the visible list is no longer than one page, e.g. when a filter
        // leaves only a few matches.
        if (visibleItems.size <= AppConfig.pageSize && listener.hasMore()) {
            listener.loadMore()
        }
    }

    private fun refreshAndScrollToTop() {
        notifyDataSetChanged()
        listener.onItemsChanged()
        loadMoreIfNeeded()

        recyclerView.scrollToPosition(0)
    }

    // Subclasses may override; empty by default.
    open fun onRangeInserted(start: Int, count: Int) {}

    override fun getItemCount(): Int {
        return visibleItems.size
    }

    fun addNewItems(items: ItemList<T>) {
        // An empty batch or an empty adapter ends here; a batch whose items all match the start of
        // allItems, e.g. [a,b] against [a,b,c], is ignored; anything else, e.g. [x,a], replaces
        // the staged batch.
        if (initializeItems(items)) return
        if (isPrefixOf(items)) return

        // Retaining against an empty list clears the list in place, so callers of getAllItems and
        // getVisibleItems keep seeing the same list objects.
        newItems.retainAll(ArrayList<T>())
        newItems.addAll(items)

        // Without a new_data button in the layout the batch waits for showNewItems.
        newItemsButton?.visibility = View.VISIBLE
    }

    /**
     * Leaves newItems as it was.
     */
    fun setItems(newCollection: ItemList<T>) {
        visibleItems.retainAll(ArrayList<T>())
        allItems.retainAll(ArrayList<T>())

        allItems.addAll(newCollection)
        val matching = if (StringUtils.isNotEmpty(filter)) {
            newCollection.filterBy(filter)
        } else {
            newCollection
        }
        visibleItems.addAll(matching)
        refreshAndScrollToTop()
    }

    fun getAllItems(): ItemList<T> {
        return allItems
    }

    fun getVisibleItems(): ItemList<T> {
        return visibleItems
    }

    /**
     * newItems is not cleared, so the same batch can be shown again.
     */
    fun showNewItems() {
        visibleItems.retainAll(ArrayList<T>())
        allItems.retainAll(ArrayList<T>())

        allItems.addAll(newItems)
        val matching = if (StringUtils.isNotEmpty(filter)) {
            newItems.filterBy(filter)
        } else {
            newItems
        }
        visibleItems.addAll(matching)

        refreshAndScrollToTop()
    }

    private fun initializeItems(items: ItemList<T>): Boolean {
        var initialized = false
        // Fills visibleItems, with an insert notification, only when allItems was empty and the
        // batch is not.
        if (addIfTargetEmpty(allItems, items, false)) {
            initialized = true
            val matching = if ("" != filter) {
                items.filterBy(filter)
            } else {
                items
            }
            addIfTargetEmpty(getVisibleItems(), matching, true)
        }
        return initialized
    }

    private fun isPrefixOf(items: ItemList<T>): Boolean {
        if (items.size <= allItems.size) {
            for (i in 0 until items.size) {
                // Compares items with equals, position by position.
                if (items[i] != allItems[i]) {
                    return false
                }
            }
            return true
        }
        return false
    }

    fun setFilter(filter: String) {
        this.filter = filter

        visibleItems.retainAll(ArrayList<T>())

        // Filters from allItems, so a staged batch stays hidden until it is shown.
        visibleItems.addAll(allItems.filterBy(filter))
        refreshAndScrollToTop()
    }

    /**
     * Returns true when source is empty or target was empty and received it; returns false only
     * when both already had items.
     */
    private fun addIfTargetEmpty(target: ItemList<T>, source: ItemList<T>, fireNotification: Boolean): Boolean {
        if (source.size > 0) {
            if (target.size > 0) return false
            target.addAll(source)
            if (fireNotification)
                notifyItemRangeInserted(0, source.size)
        }
        return true
    }

    private fun appendMatchingItems(target: ItemList<T>, source: ItemList<T>, fireNotification: Boolean) {
        // An empty target receives nothing here; initial data arrives through addNewItems or
        // setItems.
        if (source.size > 0 && target.size > 0) {
            val size = target.size
            val lastPosition = size - 1
            val lastItem = target[lastPosition]
            // Only what itemsAfter returns for the current last item is appended.
            val matching = source.itemsAfter(lastItem)

            if (matching.size > 0) {
                target.addAll(matching)
                if (fireNotification) {
                    // With 5 rows and 3 matches, row 4 is rebound and rows 5 to 7 are reported as
                    // inserted.
                    if (size != 0) notifyItemChanged(lastPosition)
                    notifyItemRangeInserted(size, matching.size)
                }
            }
        }
    }

    fun addItems(items: ItemList<T>) {
        // allItems changes silently; only the bound visibleItems sends notifications.
        appendMatchingItems(allItems, items, false)
        val matching = if ("" != filter) {
            items.filterBy(filter)
        } else {
            items
        }

        appendMatchingItems(getVisibleItems(), matching, true)
        loadMoreIfNeeded()
    }

    fun updateItem(item: T?) {
        if (item == null) return

        // The item is swapped into every list that contains it, but only a visibleItems position
        // is reported to the RecyclerView.
        var i = allItems.indexOfItem(item)
        if (i != -1) allItems[i] = item
        i = newItems.indexOfItem(item)
        if (i != -1) newItems[i] = item
        i = visibleItems.indexOfItem(item)
        if (i != -1) {
            visibleItems[i] = item
            notifyItemChanged(i)
        }
    }

    fun removeItem(item: T?) {
        if (item == null) return

        // Removes the matching entry from each list; only a removal from visibleItems is reported.
        var i = allItems.indexOfItem(item)
        if (i != -1) allItems.removeAt(i)
        i = newItems.indexOfItem(item)
        if (i != -1) newItems.removeAt(i)
        i = visibleItems.indexOfItem(item)
        if (i != -1) {
            visibleItems.removeAt(i)
            notifyItemRemoved(i)
        }
    }

    fun replaceItem(item: T?, matcher: ItemMatcher<T>) {
        if (item == null) return

        // Entries are located through the matcher rather than indexOfItem, so a differing instance
        // can replace the stored one.
        var i = allItems.indexOfMatch(item, matcher)
        if (i != -1) allItems[i] = item
        i = newItems.indexOfMatch(item, matcher)
        if (i != -1) newItems[i] = item
        i = visibleItems.indexOfMatch(item, matcher)
        if (i != -1) {
            visibleItems[i] = item
            notifyItemChanged(i)
        }
    }

}
