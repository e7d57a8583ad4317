/*
 * Feeds a RecyclerView with ListItem cells of two view types: header rows that show only a name,
 * and image cells that Glide loads from each item's path and that report clicks to one listener.
 * setItems replaces the list and submitItems appends a page; both work on the same items list that
 * getItems hands out.
 */
package com.fenvolio.launcherlibrary.filemanagerlibrary.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.fenvolio.launcherlibrary.R
import com.fenvolio.launcherlibrary.filemanagerlibrary.bean.ListItem

/**
 * The notes grid: header rows and note images, network URLs or local files alike.
 */
class ChildAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface OnItemClickListener {
        fun onItemClick(data: ListItem)
    }

    private var items: ArrayList<ListItem>? = null
    private var listener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    /**
     * Shows these items in place of the current ones.
     */
    fun setItems(items: ArrayList<ListItem>, isNetMode: Boolean) {
        // Copies the argument, so later changes to the caller's list do not reach the adapter
        // until the list is passed again.
        this.items = ArrayList(items)
        notifyDataSetChanged()
    }

    fun getItems(): ArrayList<ListItem>? = items

    /**
     * Adds a further page below the current items.
     */
    fun submitItems(more: List<ListItem>) {
        // Creates the list if none was set yet, so appending before setItems still works; for
        // example, 20 current items plus 10 more notify an insert at positions 20 to 29.
        val current = items ?: ArrayList<ListItem>().also { items = it }
        val start = current.size
        current.addAll(more)
        notifyItemRangeInserted(start, more.size)
    }

    /**
     * Positions outside the list count as non-headers instead of throwing.
     */
    fun isHeader(position: Int): Boolean = items?.getOrNull(position)?.isHeader ?: false

    override fun getItemCount(): Int = items?.size ?: 0

    override fun getItemViewType(position: Int): Int = if (isHeader(position)) 1 else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = if (viewType == 1) R.layout.fml_item_header else R.layout.fml_item_photo
        return object : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false)) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items!![position]
        if (item.isHeader) {
            holder.itemView.findViewById<TextView>(R.id.headerTxt).text = item.name
            holder.itemView.setOnClickListener(null)
        } else {
            val imageView = holder.itemView.findViewById<ImageView>(R.id.photoImg)
            // path goes to Glide as a string, so a network URL and a local file path load the same
            // way; the placeholder shows while loading and the error image on failure.
            Glide.with(context).load(item.path)
                .apply(RequestOptions().placeholder(R.mipmap.bg_img_loading).error(R.mipmap.bg_img_error))
                .into(imageView)
            // The lambda captures this item, so a click reports the item last bound to that view.
            holder.itemView.setOnClickListener(View.OnClickListener { listener?.onItemClick(item) })
        }
    }
}
