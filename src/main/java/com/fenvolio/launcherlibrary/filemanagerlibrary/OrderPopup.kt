/*
 * Shows a dropdown with two sort choices below an anchor view, highlights the current choice, and
 * reports both the choice and the closing to a single listener.
 */
package com.fenvolio.launcherlibrary.filemanagerlibrary

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.fenvolio.launcherlibrary.R

/**
 * The sort menu under the order button: 1 by course, 2 by time.
 */
class OrderPopup(private val context: Context) {

    interface OnOrderSelectedListener {
        fun onSelected(type: Int)

        fun onDismiss()
    }

    private var listener: OnOrderSelectedListener? = null

    fun setOnSelectedListener(listener: OnOrderSelectedListener) {
        this.listener = listener
    }

    fun show(anchor: View, selectedType: Int) {
        val content = LayoutInflater.from(context).inflate(R.layout.fml_popup_order, null)
        // The last argument makes the popup focusable, so it takes focus and the back key closes
        // it.
        val popup = PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        // Fires on every close, including the one after a choice, so the listener sees onSelected
        // and then onDismiss.
        popup.setOnDismissListener { listener?.onDismiss() }
        val options = mapOf(1 to content.findViewById<TextView>(R.id.orderByCourseTxt), 2 to content.findViewById<TextView>(R.id.orderByTimeTxt))
        for ((type, option) in options) {
            // The option whose type equals selectedType gets the deep blue color; a selectedType
            // other than 1 or 2 leaves both options grey.
            option.setTextColor(context.resources.getColor(if (type == selectedType) R.color.font_blue_deep else R.color.font_dark_light))
            option.setOnClickListener {
                listener?.onSelected(type)
                popup.dismiss()
            }
        }
        popup.showAsDropDown(anchor)
    }
}
