/*
 * Stand-in for LovelyDialog's LovelyStandardDialog: an AlertDialog whose title sits on a band
 * of the top colour, with a positive and a negative button that run their listener and close it.
 */
package com.yarolegovich.lovelydialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

/**
 * Builds an AlertDialog: setters fill one builder and its padded custom title view, which the top
 * colour paints; show displays it, and button listeners receive the clicked button view.
 */
public class LovelyStandardDialog {

    private final Context context;
    private final AlertDialog.Builder builder;
    private final TextView top;

    public LovelyStandardDialog(Context context) {
        this.context = context;
        builder = new AlertDialog.Builder(context);
        top = new TextView(context);
        top.setTextColor(Color.WHITE);
        top.setTextSize(20);
        top.setPadding(48, 48, 48, 48);
        builder.setCustomTitle(top);
    }

    public LovelyStandardDialog setTopColorRes(int colorRes) {
        top.setBackgroundColor(ContextCompat.getColor(context, colorRes));
        return this;
    }

    public LovelyStandardDialog setTitle(String title) {
        top.setText(title);
        return this;
    }

    public LovelyStandardDialog setMessage(String message) {
        builder.setMessage(message);
        return this;
    }

    public LovelyStandardDialog setPositiveButton(String text, View.OnClickListener listener) {
        builder.setPositiveButton(text, forward(listener));
        return this;
    }

    public LovelyStandardDialog setNegativeButton(String text, View.OnClickListener listener) {
        builder.setNegativeButton(text, forward(listener));
        return this;
    }

    public AlertDialog show() {
        return builder.show();
    }

    private static DialogInterface.OnClickListener forward(final View.OnClickListener listener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onClick(((AlertDialog) dialog).getButton(which));
            }
        };
    }
}
