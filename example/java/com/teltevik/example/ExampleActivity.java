/*
 * Builds the screen in code: a text view filling the height above a row of an emoticons button, an
 * edit text and a send button. Teltevik.init and AppRateDialog.app_launched run before any
 * Teltevik view is made. A tap on send encodes the input, keeps the first encoded string in
 * lastSent, shows its decoded form and clears the input.
 */
package com.teltevik.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import com.teltevik.Teltevik;
import com.teltevik.TeltevikEditText;
import com.teltevik.TeltevikTextView;
import com.teltevik.ui.dialogs.AppRateDialog;

import java.util.List;

/** The example host's one screen: a received message, and a row to type and send one. */
public class ExampleActivity extends Activity {

	/**
	 * Package-private so ExampleHost can type into input, click send and read message and
	 * lastSent.
	 */
	TeltevikTextView message;
	TeltevikEditText input;
	Button emoticons;
	Button send;
	String lastSent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Teltevik.init(this);
		AppRateDialog.app_launched(this);

		LinearLayout screen = new LinearLayout(this);
		screen.setOrientation(LinearLayout.VERTICAL);
		message = new TeltevikTextView(this);
		message.setTextSize(20);
		LinearLayout row = new LinearLayout(this);
		emoticons = new Button(this);
		emoticons.setText("Icons");
		input = new TeltevikEditText(this);
		send = new Button(this);
		send.setText("Send");
		send.setOnClickListener(v -> send());
		row.addView(emoticons);
		row.addView(input, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		row.addView(send);
		screen.addView(message, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		screen.addView(row);
		setContentView(screen);
		Teltevik.makeButtonTeltevikEmoticonsButton(emoticons, screen, input, null, false);
	}

	/** What a messenger does on send: encode the typed text, deliver it, show it as received. */
	void send() {
		List<String> encoded = Teltevik.encodeMessage(input.getText());
		// An empty encoding gives an empty string, and strings after the first are dropped.
		lastSent = encoded.isEmpty() ? "" : encoded.get(0);
		message.setText(Teltevik.decodeMessage(lastSent, message, message, false, null));
		input.setText("");
	}
}
