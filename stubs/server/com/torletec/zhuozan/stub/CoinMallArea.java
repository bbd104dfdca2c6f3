/*
 * Stand-in for the app's REST server, the coin mall (CoinMallApiService): a signed-in user's shop
 * sign-in, an access token and a session cookie's name and value (each account's issued once and
 * kept), and entering the mall, open to anyone whose token, if sent, is still live. Its content is
 * the data file's "mall" key.
 */
package com.torletec.zhuozan.stub;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import static com.torletec.zhuozan.stub.StandInService.json;
import static com.torletec.zhuozan.stub.StandInService.ok;

final class CoinMallArea {

    private final String cookieKey;
    /** uid -> {access token, cookie value}. */
    private final Map<String, String[]> shopLogins = new HashMap<>();

    CoinMallArea(StandInServer server, StandInService service) {
        this.cookieKey = service.content("mall").getAsJsonObject().get("cookieKey").getAsString();
        // The answer's field names are the app's (AuthInfo): token, cookie name, cookie value.
        server.signedIn("GET /appapi/mall/youzan/login", r -> {
            String[] login = shopLogins.computeIfAbsent(r.account.uid, uid -> new String[] {UUID.randomUUID().toString(), UUID.randomUUID().toString()});
            return ok(json("authStatus", login[0], "realName", cookieKey, "idCardNo", login[1]));
        });
        server.open("GET /appapi/mall/youzan/enter", r -> r.token != null && !r.token.isEmpty() && r.account == null
                ? StandInService.fail(StandInService.SESSION_EXPIRED, "登录已过期，请重新登录") : ok(null));
    }
}
