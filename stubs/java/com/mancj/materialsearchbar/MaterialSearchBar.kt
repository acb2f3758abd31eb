// Stand-in for com.mancj.materialsearchbar.MaterialSearchBar, which no registry here serves: a view
// holding the EditText that the user types into.
package com.mancj.materialsearchbar

import android.content.Context
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.EditText
import android.widget.FrameLayout

class MaterialSearchBar(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    /**
     * Fixed hint; the library's bar reads hints from XML attributes.
     */
    private val searchEdit = EditText(context).apply { hint = "Search" }

    init {
        addView(searchEdit)
    }

    fun addTextChangeListener(watcher: TextWatcher) {
        searchEdit.addTextChangedListener(watcher)
    }
}
