/*
 * Inflates its layout in the constructor, so the title and content setters work as soon as it is
 * constructed. One listener is attached to both buttons, so it must tell them apart by view id, as
 * the forward confirm listeners do. Neither button dismisses the dialog by itself; the listener
 * has to.
 */
package com.renmeren.kaoba.message.chat;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.renmeren.kaoba.R;

/**
 * A confirm dialog (layout common_alert_dailog) with a title, a content line, and cancel and ok
 * buttons that both go to the given listener. The texts can be set once it is shown.
 */
public class CommonAlertDialog extends Dialog {

    private final TextView titleView;
    private final TextView contentView;

    public CommonAlertDialog(Context context, View.OnClickListener listener) {
        super(context);
        setContentView(R.layout.common_alert_dailog);
        titleView = (TextView) findViewById(R.id.common_dialog_title);
        contentView = (TextView) findViewById(R.id.common_dialog_content);
        findViewById(R.id.common_dialog_cancel).setOnClickListener(listener);
        findViewById(R.id.common_dialog_ok).setOnClickListener(listener);
    }

    public void setTitleText(String text) {
        titleView.setText(text);
    }

    public void setContentText(String text) {
        contentView.setText(text);
    }
}
