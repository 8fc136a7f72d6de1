package com.alvefen.news.ui.notifications;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alvefen.news.R;

/**
 * Builds the content view of the app's two-button dialogs. The caller puts it in an AlertDialog
 * and sets the click listeners of R.id.tv_yes and R.id.tv_no.
 */
public class CustomDialogManager {

    /**
     * A null negativeLabel hides the negative button, leaving only the positive one.
     */
    public static View getDialog(Context context, String title, String message, String negativeLabel,
            String positiveLabel) {
        // Inflated with no parent, so the root's layout_* attributes have nothing to apply to; the
        // dialog sizes the view.
        View view = LayoutInflater.from(context).inflate(R.layout.custom_dialog, null);
        ((TextView) view.findViewById(R.id.tv_dialog_title)).setText(title);
        ((TextView) view.findViewById(R.id.tv_dialog_message)).setText(message);

        TextView tvNo = view.findViewById(R.id.tv_no);
        // Only null hides the negative button; an empty string still shows it with no text.
        if (negativeLabel == null) {
            tvNo.setVisibility(View.GONE);
        } else {
            tvNo.setText(negativeLabel);
        }
        ((TextView) view.findViewById(R.id.tv_yes)).setText(positiveLabel);
        return view;
    }
}
