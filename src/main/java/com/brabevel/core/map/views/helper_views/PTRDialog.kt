/*
 * Builds its content from a PtrDialogModel in onCreate: the icon, title and body go into the
 * ptr_dialog layout, the error-code line is shown only when the model has a code, and each of the
 * two buttons is shown only when it has a model. A tap calls that button's listener with this
 * dialog and BUTTON_POSITIVE for the first button or BUTTON_NEGATIVE for the second, as an Android
 * dialog click listener expects; nothing here dismisses the dialog.
 */
package com.brabevel.core.map.views.helper_views

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.brabevel.core.R

/**
 * A dialog of the map widget: an icon, a title, a text, an error code when there is one, and one
 * or two buttons.
 */
class PTRDialog(context: Context, private val model: PtrDialogModel) : Dialog(context) {

    /**
     * One button: its label and what a tap does.
     */
    class PtrDialogButtonModel(val text: String, val listener: (DialogInterface, Int) -> Unit)

    /**
     * A null button model hides that button, and a null errorCode hides the error line.
     */
    class PtrDialogModel(
        val icResId: Int,
        val titleText: String,
        val bodyText: String,
        val buttonOneModel: PtrDialogButtonModel?,
        val buttonTwoModel: PtrDialogButtonModel?,
        val errorCode: String?
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ptr_dialog)
        findViewById<ImageView>(R.id.dialog_icon).setImageResource(model.icResId)
        findViewById<TextView>(R.id.dialog_title).text = model.titleText
        findViewById<TextView>(R.id.dialog_body).text = model.bodyText
        findViewById<TextView>(R.id.dialog_error_code).apply {
            // The code is put into the ptr_error_code string; with no code the text is null and
            // the line is hidden below.
            text = model.errorCode?.let { context.getString(R.string.ptr_error_code, it) }
            visibility = if (model.errorCode == null) View.GONE else View.VISIBLE
        }
        showButton(R.id.dialog_button_one, model.buttonOneModel, DialogInterface.BUTTON_POSITIVE)
        showButton(R.id.dialog_button_two, model.buttonTwoModel, DialogInterface.BUTTON_NEGATIVE)
    }

    private fun showButton(id: Int, buttonModel: PtrDialogButtonModel?, which: Int) {
        findViewById<Button>(id).apply {
            visibility = if (buttonModel == null) View.GONE else View.VISIBLE
            text = buttonModel?.text
            // Passes the dialog and the button constant so one listener can serve both buttons.
            setOnClickListener { buttonModel?.listener?.invoke(this@PTRDialog, which) }
        }
    }
}
