package com.telsavan.batterysaver.ui.view.materialdialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.telsavan.batterysaver.R;

/**
 * Dialog with an optional title, message, custom view and two buttons. Parts that are never set
 * stay hidden; the buttons do not dismiss by themselves, their listeners do.
 */
public class MaterialDialog {

    private AlertDialog dialog;
    private TextView title;
    private TextView message;
    private FrameLayout content;
    private Button positiveButton;
    private Button negativeButton;

    public MaterialDialog(Context context) {
        View root = LayoutInflater.from(context).inflate(R.layout.layout_material_dialog, null);
        title = (TextView) root.findViewById(R.id.material_dialog_title);
        message = (TextView) root.findViewById(R.id.material_dialog_message);
        content = (FrameLayout) root.findViewById(R.id.material_dialog_content);
        positiveButton = (Button) root.findViewById(R.id.material_dialog_btn_positive);
        negativeButton = (Button) root.findViewById(R.id.material_dialog_btn_negative);
        dialog = new AlertDialog.Builder(context).setView(root).create();
    }

    public MaterialDialog setTitle(int resId) {
        title.setText(resId);
        title.setVisibility(View.VISIBLE);
        return this;
    }

    public MaterialDialog setMessage(int resId) {
        message.setText(resId);
        message.setVisibility(View.VISIBLE);
        return this;
    }

    public MaterialDialog setView(View view) {
        content.removeAllViews();
        content.addView(view);
        content.setVisibility(View.VISIBLE);
        return this;
    }

    public MaterialDialog setPositiveButton(String text, int textColor, View.OnClickListener listener) {
        positiveButton.setText(text);
        positiveButton.setTextColor(textColor);
        positiveButton.setOnClickListener(listener);
        positiveButton.setVisibility(View.VISIBLE);
        return this;
    }

    public MaterialDialog setNegativeButton(String text, View.OnClickListener listener) {
        negativeButton.setText(text);
        negativeButton.setOnClickListener(listener);
        negativeButton.setVisibility(View.VISIBLE);
        return this;
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dialog.setOnDismissListener(listener);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
