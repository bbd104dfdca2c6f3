/*
 * Stand-in for the app's REST server, the mine tab's pages (MineApi, AddressApiService,
 * FeedbackApi): invitation codes and invited friends, the address book, the admission notice and
 * feedback with its pictures. Its content is the data file's "mine" key.
 */
package com.torletec.zhuozan.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.torletec.zhuozan.stub.StandInService.json;
import static com.torletec.zhuozan.stub.StandInService.ok;
import static com.torletec.zhuozan.stub.StandInService.require;

final class MineArea {

    /** A friend who filled in an inviter's code, on the day they did. */
    private static final class Friend {
        final StandInService.Account account;
        final String day;
        final int coinNum;

        Friend(StandInService.Account account, String day, int coinNum) {
            this.account = account;
            this.day = day;
            this.coinNum = coinNum;
        }
    }

    private final JsonObject content;
    private final SecureRandom random = new SecureRandom();
    /** uid -> its invitation code, and the code -> its account; a code is made on first need. */
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, StandInService.Account> inviters = new HashMap<>();
    /** Inviter's uid -> the friends who took the code; invitee's uid -> the inviter's uid. */
    private final Map<String, List<Friend>> friends = new HashMap<>();
    private final Map<String, String> invitedBy = new HashMap<>();
    /** uid -> addresses in the order added, each {id, name, phone, address}. */
    private final Map<String, List<Map<String, Object>>> addresses = new HashMap<>();
    private int addressCount;
    /** uid -> the feedback it sent: {feedback, phone, img, day}; uid -> the URLs of its uploads. */
    private final Map<String, List<Map<String, Object>>> feedbacks = new HashMap<>();
    private final Map<String, List<String>> uploads = new HashMap<>();

    MineArea(StandInServer server, StandInService service) {
        content = service.content("mine").getAsJsonObject();
        server.signedIn("GET /appapi/user/invite/fillInInviteCode", r -> bindCode(r.account, r.param("inviteCode")));
        server.signedIn("GET /appapi/user/invite/friendList", r -> friendList(r.account));
        server.signedIn("GET /appapi/user/address/list", r -> ok(list(addresses, r.account)));
        server.signedIn("POST /appapi/user/address/add", r -> addAddress(r.account, r.param("name"), r.param("phone"), r.param("address")));
        server.signedIn("POST /appapi/user/address/update", r -> updateAddress(r.account, r.param("addressId"), r.param("name"), r.param("phone"), r.param("address")));
        server.signedIn("POST /appapi/user/address/delete", r -> removeAddress(r.account, r.param("addressId")));
        server.open("GET /appapi/course/admissionNotice", r -> admissionNotice(r.param("course")));
        server.signedIn("POST /appapi/user/feedback/upload", r -> uploadPicture(server, r));
        server.signedIn("POST /appapi/user/feedback/submit", r -> submitFeedback(r.account, r.param("content")));
    }

    // ---- invitations ----

    /** The account's code, made (8 capital letters, unused) the first time it is needed. */
    String codeOf(StandInService.Account account) {
        return codes.computeIfAbsent(account.uid, uid -> {
            String code;
            do {
                StringBuilder letters = new StringBuilder();
                for (int i = 0; i < 8; i++) {
                    letters.append((char) ('A' + random.nextInt(26)));
                }
                code = letters.toString();
            } while (inviters.containsKey(code));
            inviters.put(code, account);
            return code;
        });
    }

    /** Once per account: the code's owner gets the invitation coins and the friend. */
    private StandInService.Reply bindCode(StandInService.Account account, String code) {
        codeOf(account);
        StandInService.Account inviter = code == null ? null : inviters.get(code.trim().toUpperCase());
        require(inviter != null, StandInService.NOT_FOUND, "邀请码不存在");
        require(inviter != account, StandInService.DENIED, "不能填写自己的邀请码");
        require(!invitedBy.containsKey(account.uid), StandInService.DENIED, "已经填写过邀请码");
        int coins = content.get("inviteCoins").getAsInt();
        inviter.coinNum += coins;
        invitedBy.put(account.uid, inviter.uid);
        friends.computeIfAbsent(inviter.uid, uid -> new ArrayList<>()).add(new Friend(account, LocalDate.now().toString(), coins));
        return ok(null);
    }

    /** Friends the account brought in on the given day. */
    int invitedOn(StandInService.Account account, String day) {
        int count = 0;
        for (Friend friend : friends.getOrDefault(account.uid, new ArrayList<>())) {
            count += friend.day.equals(day) ? 1 : 0;
        }
        return count;
    }

    private StandInService.Reply friendList(StandInService.Account account) {
        List<Map<String, Object>> list = new ArrayList<>();
        int coins = 0;
        for (Friend friend : friends.getOrDefault(account.uid, new ArrayList<>())) {
            String name = friend.account.name == null || friend.account.name.isEmpty() ? friend.account.phone : friend.account.name;
            list.add(json("name", name, "headUrl", friend.account.headUrl, "inviteTime", friend.day, "coinNum", friend.coinNum));
            coins += friend.coinNum;
        }
        return ok(json("invitedNum", list.size(), "daCoinNum", coins, "friends", list,
                "shareUrl", content.get("shareUrl").getAsString() + codeOf(account)));
    }

    // ---- addresses ----

    private StandInService.Reply addAddress(StandInService.Account account, String name, String phone, String address) {
        requireAddress(name, phone, address);
        String id = String.valueOf(++addressCount);
        list(addresses, account).add(json("id", id, "name", name.trim(), "phone", phone.trim(), "address", address.trim()));
        return ok(id);
    }

    private StandInService.Reply updateAddress(StandInService.Account account, String id, String name, String phone, String address) {
        Map<String, Object> entry = address(account, id);
        requireAddress(name, phone, address);
        entry.put("name", name.trim());
        entry.put("phone", phone.trim());
        entry.put("address", address.trim());
        return ok(null);
    }

    private StandInService.Reply removeAddress(StandInService.Account account, String id) {
        list(addresses, account).remove(address(account, id));
        return ok(null);
    }

    /** The account's own address with this id; another's or an unknown one is refused. */
    private Map<String, Object> address(StandInService.Account account, String id) {
        for (Map<String, Object> entry : list(addresses, account)) {
            if (entry.get("id").equals(id)) {
                return entry;
            }
        }
        throw new StandInService.Refusal(StandInService.NOT_FOUND, "地址不存在");
    }

    private static void requireAddress(String name, String phone, String address) {
        require(!blank(name) && !blank(address), StandInService.BAD_INPUT, "请填写收货人和收货地址");
        require(phone != null && phone.trim().matches("1\\d{10}"), StandInService.BAD_INPUT, "手机号格式不正确");
    }

    private StandInService.Reply admissionNotice(String course) {
        JsonElement notice = course == null ? null : content.getAsJsonObject("admissionNotices").get(course);
        require(notice != null, StandInService.NOT_FOUND, "没有这门课的入学通知");
        return ok(notice);
    }

    // ---- feedback ----

    /** Kept like an avatar (StandInServer.upload); the URL is remembered as this account's. */
    private StandInService.Reply uploadPicture(StandInServer server, StandInServer.Request r) {
        StandInService.Reply reply = server.upload(r);
        if (reply.code == StandInService.OK) {
            list(uploads, r.account).add((String) ((Map<?, ?>) reply.data).get("url"));
        }
        return reply;
    }

    /** content: the JSON {feedback, phone, img[]}; each picture must be one this account uploaded. */
    private StandInService.Reply submitFeedback(StandInService.Account account, String content) {
        JsonObject sent;
        try {
            sent = content == null ? null : new JsonParser().parse(content).getAsJsonObject();
        } catch (JsonSyntaxException | IllegalStateException e) {
            sent = null;
        }
        require(sent != null && sent.has("feedback") && !blank(sent.get("feedback").getAsString()), StandInService.BAD_INPUT, "请填写反馈内容");
        List<String> pictures = new ArrayList<>();
        if (sent.has("img")) {
            for (JsonElement url : sent.getAsJsonArray("img")) {
                require(list(uploads, account).contains(url.getAsString()), StandInService.BAD_INPUT, "图片没有上传");
                pictures.add(url.getAsString());
            }
        }
        list(feedbacks, account).add(json("feedback", sent.get("feedback").getAsString(),
                "phone", sent.has("phone") ? sent.get("phone").getAsString() : null, "img", pictures, "day", LocalDate.now().toString()));
        return new StandInService.Reply(StandInService.OK, "感谢反馈（" + pictures.size() + " 张图片）", null);
    }

    private static <T> List<T> list(Map<String, List<T>> byUid, StandInService.Account account) {
        return byUid.computeIfAbsent(account.uid, uid -> new ArrayList<>());
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
