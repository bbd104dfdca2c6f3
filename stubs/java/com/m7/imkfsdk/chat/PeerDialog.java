// Stand-in for the 7moor customer-service kit (com.m7.imkfsdk, not served): lets the user pick a
// service group (arguments "Peers", a list of Peer) and opens the chat with it.
package com.m7.imkfsdk.chat;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;

import com.moor.imkf.model.entity.Peer;

import java.util.List;

public class PeerDialog extends DialogFragment {

    @Override
    @SuppressWarnings("unchecked")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final List<Peer> peers = (List<Peer>) getArguments().getSerializable("Peers");
        String[] names = new String[peers.size()];
        for (int i = 0; i < names.length; i++) names[i] = peers.get(i).name;
        return new AlertDialog.Builder(getActivity())
                .setItems(names, (dialog, which) -> startActivity(new Intent(getActivity(), ChatActivity.class)
                        .putExtra("type", "peedId")
                        .putExtra("PeerId", peers.get(which).id)))
                .create();
    }
}
