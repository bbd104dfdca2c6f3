// Stand-in for the 7moor customer-service SDK (com.moor.imkf, not served). No 7moor server can be
// reached here: init keeps the visitor's identity and succeeds once it has an access id and a user
// id; no service group is known, so getPeers answers an empty list. The answers come on the main thread after the call returns, as the SDK's do, so a listener set just
// after init still gets them.
package com.moor.imkf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.moor.imkf.model.entity.Peer;

import java.util.ArrayList;

public class IMChatManager {

    private static final IMChatManager INSTANCE = new IMChatManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private InitListener initListener;
    private boolean initialized;
    private String httpUrl;
    private String tcpHost;
    private int tcpPort;
    private String receiverAction;
    private String userName;
    private String userId;

    public static IMChatManager getInstance() {
        return INSTANCE;
    }

    public void setHttpIp(String url) {
        httpUrl = url;
    }

    public void setTcpIpAndPort(String host, int port) {
        tcpHost = host;
        tcpPort = port;
    }

    public void init(Context context, String receiverAction, String accessId, String userName, String userId) {
        this.receiverAction = receiverAction;
        this.userName = userName;
        this.userId = userId;
        initialized = !TextUtils.isEmpty(accessId) && !TextUtils.isEmpty(userId);
        handler.post(() -> {
            if (initListener == null) return;
            if (initialized) initListener.oninitSuccess();
            else initListener.onInitFailed();
        });
    }

    public void setOnInitListener(InitListener listener) {
        initListener = listener;
    }

    public void getPeers(GetPeersListener listener) {
        handler.post(() -> {
            if (initialized) listener.onSuccess(new ArrayList<Peer>());
            else listener.onFailed();
        });
    }

    public String getUserName() {
        return userName;
    }
}
