/*
 * Stand-in for the app's REST server, the task tab (MissionApiService): today's jobs and rewards
 * worked out from what each account did today (signed in, shared, invited friends, took coins),
 * taking their coins once, share reports and the tab's red dot. Its content is the data file's
 * "mission" key; the mine tab's pages (MineArea) are registered with it.
 */
package com.torletec.zhuozan.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.torletec.zhuozan.stub.StandInService.json;
import static com.torletec.zhuozan.stub.StandInService.ok;
import static com.torletec.zhuozan.stub.StandInService.require;

final class MissionArea {

    static final int TO_DO = 0;
    static final int READY = 1;
    static final int TAKEN = 2;

    private final JsonObject content;
    private final MineArea mine;
    /** "uid:day" -> ids of the jobs and rewards taken that day; "uid:day" -> shares reported. */
    private final Map<String, Set<String>> taken = new HashMap<>();
    private final Map<String, Integer> shares = new HashMap<>();

    MissionArea(StandInServer server, StandInService service, MineArea mine) {
        this.content = service.content("mission").getAsJsonObject();
        this.mine = mine;
        server.signedIn("GET /appapi/mission/list", r -> missions(r.account));
        server.signedIn("POST /appapi/mission/reward", r -> take(r.account, "rewards", r.param("rewardId")));
        server.signedIn("POST /appapi/mission/job/reward", r -> take(r.account, "jobs", r.param("jobId")));
        server.signedIn("GET /appapi/mission/redDot", r -> ok(json("isShowDot", hasReady(r.account))));
        // Anyone may share; only a signed-in share counts for the jobs.
        server.open("POST /appapi/mission/share/report", r -> shareReport(r.account, r.param("sharePlatform")));
    }

    private StandInService.Reply missions(StandInService.Account account) {
        return ok(json("coinNum", account.coinNum, "rewards", items(account, "rewards"), "jobs", items(account, "jobs")));
    }

    private List<Map<String, Object>> items(StandInService.Account account, String kind) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (JsonElement element : content.getAsJsonArray(kind)) {
            JsonObject item = element.getAsJsonObject();
            items.add(json("id", item.get("id").getAsString(), "title", item.get("title").getAsString(),
                    "desc", item.get("desc").getAsString(), "coinNum", item.get("coinNum").getAsInt(),
                    "status", status(account, kind, item), "path", item.has("path") ? item.get("path").getAsString() : null));
        }
        return items;
    }

    /**
     * A job is ready once done today: "signIn" (asking is enough), "share" (a share reported),
     * "invite" (a friend took the code). A reward is ready once "jobsTaken" jobs were taken today.
     */
    private int status(StandInService.Account account, String kind, JsonObject item) {
        Set<String> takenToday = takenToday(account);
        if (takenToday.contains(kind + ":" + item.get("id").getAsString())) {
            return TAKEN;
        }
        boolean done;
        if (kind.equals("rewards")) {
            int jobs = 0;
            for (String id : takenToday) {
                jobs += id.startsWith("jobs:") ? 1 : 0;
            }
            done = jobs >= item.get("jobsTaken").getAsInt();
        } else {
            String need = item.get("need").getAsString();
            done = need.equals("signIn")
                    || need.equals("share") && shares.getOrDefault(key(account), 0) > 0
                    || need.equals("invite") && mine.invitedOn(account, today()) > 0;
        }
        return done ? READY : TO_DO;
    }

    /** Adds the item's coins to the account once; an unknown, unfinished or taken one is refused. */
    private StandInService.Reply take(StandInService.Account account, String kind, String id) {
        JsonObject item = null;
        for (JsonElement element : content.getAsJsonArray(kind)) {
            item = element.getAsJsonObject().get("id").getAsString().equals(id) ? element.getAsJsonObject() : item;
        }
        require(item != null, StandInService.NOT_FOUND, "没有这个任务");
        int status = status(account, kind, item);
        require(status != TAKEN, StandInService.DENIED, "已经领取过了");
        require(status == READY, StandInService.DENIED, "任务还没有完成");
        int coins = item.get("coinNum").getAsInt();
        account.coinNum += coins;
        takenToday(account).add(kind + ":" + id);
        return ok(json("gotCoinNum", coins));
    }

    private boolean hasReady(StandInService.Account account) {
        for (String kind : new String[] {"jobs", "rewards"}) {
            for (JsonElement element : content.getAsJsonArray(kind)) {
                if (status(account, kind, element.getAsJsonObject()) == READY) {
                    return true;
                }
            }
        }
        return false;
    }

    private StandInService.Reply shareReport(StandInService.Account account, String platform) {
        require(platform != null && !platform.trim().isEmpty(), StandInService.BAD_INPUT, "缺少分享平台");
        if (account != null) {
            shares.merge(key(account), 1, Integer::sum);
        }
        return ok(null);
    }

    private Set<String> takenToday(StandInService.Account account) {
        return taken.computeIfAbsent(key(account), k -> new HashSet<>());
    }

    private static String key(StandInService.Account account) {
        return account.uid + ":" + today();
    }

    private static String today() {
        return LocalDate.now().toString();
    }
}
