/*
 * Shows a dialog with a text field filtered by a ZHInputFilter built with 20, plus two buttons.
 * Either button dismisses the dialog and then reports BUTTON_POSITIVE or BUTTON_NEGATIVE to the
 * listener passed to the constructor. Views are looked up in onCreate, so getMessage and
 * getMessageInput return usable values only after the dialog has been created. onStart focuses the
 * field and asks for the soft keyboard to be shown.
 */
package com.renmeren.kaoba.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.renmeren.kaoba.R;
import com.renmeren.kaoba.message.chat.util.ZHInputFilter;

public class AddFriendRequestDialog extends Dialog {

	private EditText messageInput;
	private Button positiveButton;
	private Button negativeButton;

	/**
	 * The listener gets this dialog and the button constant. It is not null-checked, so a null
	 * listener throws on either click.
	 */
	final DialogInterface.OnClickListener clickListener;

	public AddFriendRequestDialog(Context context, int theme, DialogInterface.OnClickListener clickListener) {
		super(context, theme);
		this.clickListener = clickListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_friend_request_dialog);
		initViews();
	}

	private void initViews() {
		messageInput = (EditText) findViewById(R.id.message_input);

		InputFilter[] filters = new InputFilter[1];
		filters[0] = new ZHInputFilter(20);

		messageInput.setFilters(filters);

		positiveButton = (Button) findViewById(R.id.positive_btn);
		negativeButton = (Button) findViewById(R.id.negative_btn);

		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// The callback runs after dismiss, and getMessage still works there because
				// messageInput stays assigned.
				clickListener.onClick(AddFriendRequestDialog.this,
						DialogInterface.BUTTON_POSITIVE);
				return;
			}
		});

		negativeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				clickListener.onClick(AddFriendRequestDialog.this,
						DialogInterface.BUTTON_NEGATIVE);
				return;
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		messageInput.requestFocus();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	public String getMessage() {
		return messageInput.getText().toString();
	}

	public EditText getMessageInput() {
		return messageInput;
	}

}
