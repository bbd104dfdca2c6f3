// Stand-in for the 7moor customer-service kit (com.m7.imkfsdk, not served): the chat screen with a
// service group (extra "PeerId"). With no 7moor server to relay them, the visitor's messages are
// kept and shown on this screen only.
package com.m7.imkfsdk.chat;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.moor.imkf.IMChatManager;

public class ChatActivity extends Activity {

    private final StringBuilder transcript = new StringBuilder();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        final TextView messages = new TextView(this);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(messages);
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        LinearLayout inputRow = new LinearLayout(this);
        final EditText input = new EditText(this);
        inputRow.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        Button send = new Button(this);
        send.setText("发送");
        inputRow.addView(send);
        root.addView(inputRow);
        setContentView(root);

        String name = IMChatManager.getInstance().getUserName();
        send.setOnClickListener(v -> {
            String text = input.getText().toString().trim();
            if (text.isEmpty()) return;
            transcript.append(name).append(": ").append(text).append('\n');
            messages.setText(transcript);
            input.setText("");
        });
    }
}
