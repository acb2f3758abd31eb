// Stand-in for the EasyValidation library's nonEmptyList, which no registry here serves.
package com.wajahatkarim3.easyvalidation.core.collection_ktx

import android.widget.EditText

/** Returns whether every field has text; calls [callback] with each empty field and a message. */
fun nonEmptyList(vararg fields: EditText, callback: (field: EditText, message: String) -> Unit): Boolean {
    val empty = fields.filter { it.text.isNullOrEmpty() }
    empty.forEach { callback(it, "Can't be empty!") }
    return empty.isEmpty()
}
