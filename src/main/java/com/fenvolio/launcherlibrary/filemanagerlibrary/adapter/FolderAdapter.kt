/*
 * Lists subject names as tabs and keeps one selected by position. The selected tab gets white text
 * on a blue rounded background, and a click moves the selection, redraws every tab and passes the
 * subject to the listener.
 */
package com.fenvolio.launcherlibrary.filemanagerlibrary.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.fenvolio.launcherlibrary.R
import com.fenvolio.launcherlibrary.filemanagerlibrary.bean.Subject

/**
 * The subject tabs; one is selected at a time, the first one at start.
 */
class FolderAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface OnItemClickListener {
        fun onItemClick(item: Subject)
    }

    private var subjects: List<Subject> = ArrayList()
    /**
     * An index into subjects, not a subject, so after setSubjects it can point at a different
     * subject.
     */
    private var selectedPosition = 0
    private var listener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    fun setSubjects(subjects: List<Subject>) {
        this.subjects = subjects
        // The old index is kept when it still fits the new list and falls back to 0 otherwise; for
        // example, index 4 with three subjects becomes 0.
        if (selectedPosition >= subjects.size) {
            selectedPosition = 0
        }
        notifyDataSetChanged()
    }

    /**
     * Null when the list is empty.
     */
    fun getSelectedSubject(): Subject? = subjects.getOrNull(selectedPosition)

    fun getSelectedPosition(): Int = selectedPosition

    override fun getItemCount(): Int = subjects.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.fml_item_subject, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val subject = subjects[position]
        val nameView = holder.itemView as TextView
        nameView.text = subject.name
        val selected = position == selectedPosition
        nameView.setTextColor(context.resources.getColor(if (selected) R.color.font_white else R.color.font_dark_light))
        nameView.setBackgroundResource(if (selected) R.drawable.bg_blue_r26 else 0)
        nameView.setOnClickListener {
            // Reads the holder's current position rather than the position it was bound at, since
            // the row may have moved since binding.
            selectedPosition = holder.adapterPosition
            notifyDataSetChanged()
            listener?.onItemClick(subject)
        }
    }
}
