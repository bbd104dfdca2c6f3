/*
 * Stand-in for the app's REST server, the home tab (HomeApi) and my Da-coins (CoinApiService): the
 * home page's modules for a guest or a signed-in user, the page pendants that have not expired,
 * course purchase results (a course's own, or the ones not shown yet), and each account's coin
 * record, kept beside its coinNum: a change of coinNum made elsewhere enters the record as one
 * entry. Its content is the data file's "home" key.
 */
package com.torletec.zhuozan.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.torletec.zhuozan.stub.StandInService.json;
import static com.torletec.zhuozan.stub.StandInService.ok;
import static com.torletec.zhuozan.stub.StandInService.require;

final class HomeArea {

    /** Records per page of coin detail, as the coin screen pages them. */
    private static final int PAGE = 20;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    /** An account's coin record, newest first, and the balance it has accounted for. */
    private static final class Ledger {
        final List<Map<String, Object>> records = new ArrayList<>();
        int balance;
    }

    private final JsonObject content;
    private final Map<String, Ledger> ledgers = new HashMap<>();
    /** The purchase results already shown, by their index in the data file. */
    private final Set<Integer> shownPurchases = new HashSet<>();

    HomeArea(StandInServer server, StandInService service) {
        this.content = service.content("home").getAsJsonObject();
        server.open("GET /appapi/home/mainPage", r -> ok(mainPage(r.account)));
        server.open("GET /appapi/home/pendant", r -> pendant(r.param("type")));
        server.open("GET /appapi/home/purchaseResult", r -> purchaseResult(r.account, r.param("course")));
        server.signedIn("GET /appapi/coin/detail", r -> coinDetail(r.account));
        server.signedIn("GET /appapi/coin/coinRecord", r -> coinRecords(r.account, r.param("offset"), r.param("limit")));
    }

    /** Modules marked "for": "guest" or "user" go only to signed-out or signed-in users. */
    private List<JsonObject> mainPage(StandInService.Account account) {
        List<JsonObject> modules = new ArrayList<>();
        for (JsonElement element : content.getAsJsonArray("modules")) {
            JsonObject module = element.getAsJsonObject().deepCopy();
            String audience = module.has("for") ? module.remove("for").getAsString() : "all";
            if (audience.equals("all") || audience.equals(account == null ? "guest" : "user")) {
                modules.add(module);
            }
        }
        return modules;
    }

    /** The first pendant of the page whose "until" (local time) is still ahead; expireTime in seconds. */
    private StandInService.Reply pendant(String page) {
        require(page != null && !page.trim().isEmpty(), StandInService.BAD_INPUT, "缺少页面");
        LocalDateTime now = LocalDateTime.now();
        for (JsonElement element : content.getAsJsonArray("pendants")) {
            JsonObject entry = element.getAsJsonObject();
            LocalDateTime until = LocalDateTime.parse(entry.get("until").getAsString());
            if (entry.get("page").getAsString().equals(page) && until.isAfter(now)) {
                return ok(json("page", page, "expireTime", until.atZone(ZoneId.systemDefault()).toEpochSecond(),
                        "imageUrl", entry.get("imageUrl").getAsString(), "pressedImageUrl", entry.get("pressedImageUrl").getAsString(),
                        "action", entry.get("action")));
            }
        }
        return ok(null);
    }

    /**
     * The account's purchase of the course asked for, or, when none is named, its first purchase
     * not shown yet; either is then counted as shown. Purchases are made on the web shop by phone
     * number: the data file lists them.
     */
    private StandInService.Reply purchaseResult(StandInService.Account account, String course) {
        JsonArray purchases = content.getAsJsonArray("purchases");
        boolean anyCourse = course == null || course.isEmpty();
        for (int i = 0; account != null && i < purchases.size(); i++) {
            JsonObject p = purchases.get(i).getAsJsonObject();
            boolean wanted = anyCourse ? !shownPurchases.contains(i) : course.equals(p.get("courseType").getAsString());
            if (p.get("phone").getAsString().equals(account.phone) && wanted) {
                shownPurchases.add(i);
                return ok(json("courseType", p.get("courseType").getAsString(), "isAvailable", true,
                        "price", p.get("price").getAsInt(), "title", p.get("title").getAsString(),
                        "message", p.get("message").getAsString(), "buttonText", p.get("buttonText").getAsString()));
            }
        }
        return ok(null);
    }

    /** The balance, the ways to earn coins, the first page of the record and where the next starts. */
    private StandInService.Reply coinDetail(StandInService.Account account) {
        List<Map<String, Object>> records = page(ledger(account), 0, PAGE);
        return ok(json("coinNum", account.coinNum, "current", records.size(), "obtainCoins", content.get("obtainCoins"),
                "records", records));
    }

    private StandInService.Reply coinRecords(StandInService.Account account, String offset, String limit) {
        require(offset != null && offset.matches("\\d{1,6}") && limit != null && limit.matches("[1-9]\\d{0,2}"),
                StandInService.BAD_INPUT, "分页参数不正确");
        int from = Integer.parseInt(offset);
        List<Map<String, Object>> records = page(ledger(account), from, Integer.parseInt(limit));
        return ok(json("offset", from + records.size(), "records", records));
    }

    private static List<Map<String, Object>> page(Ledger ledger, int from, int count) {
        int start = Math.min(from, ledger.records.size());
        return new ArrayList<>(ledger.records.subList(start, Math.min(start + count, ledger.records.size())));
    }

    /** Seeded from the data file's record of the uid at first use; a later change of coinNum is added as one entry. */
    private Ledger ledger(StandInService.Account account) {
        Ledger ledger = ledgers.get(account.uid);
        if (ledger == null) {
            ledger = new Ledger();
            JsonObject seeds = content.getAsJsonObject("coinRecords");
            if (seeds.has(account.uid)) {
                for (JsonElement element : seeds.getAsJsonArray(account.uid)) {
                    JsonObject seed = element.getAsJsonObject();
                    ledger.records.add(json("desc", seed.get("desc").getAsString(), "time", seed.get("time").getAsString(),
                            "coinNum", seed.get("coinNum").getAsInt()));
                    ledger.balance += seed.get("coinNum").getAsInt();
                }
            }
            ledgers.put(account.uid, ledger);
        }
        if (account.coinNum != ledger.balance) {
            ledger.records.add(0, json("desc", account.coinNum > ledger.balance ? "获得Da币" : "使用Da币",
                    "time", LocalDateTime.now().format(TIME), "coinNum", account.coinNum - ledger.balance));
            ledger.balance = account.coinNum;
        }
        return ledger;
    }
}
