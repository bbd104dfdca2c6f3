/*
 * Stand-in for the lesson endpoints of the app's REST server (LessonApi): the 美语课 unit map, its
 * lessons, exercises, finish reports, reward boxes, growth diaries and learning reports. The
 * course comes from the "lesson" key of stand-in-data.json; what each account has done (finished
 * lessons, scores, opened boxes, shares, time spent) is kept here and decides every answer.
 */
package com.torletec.zhuozan.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.torletec.zhuozan.stub.StandInService.BAD_INPUT;
import static com.torletec.zhuozan.stub.StandInService.DENIED;
import static com.torletec.zhuozan.stub.StandInService.NOT_FOUND;
import static com.torletec.zhuozan.stub.StandInService.json;
import static com.torletec.zhuozan.stub.StandInService.ok;
import static com.torletec.zhuozan.stub.StandInService.require;

final class LessonArea {

    /** What one account has done. */
    private static final class Progress {
        /** lessonId -> times finished. */
        final Map<String, Integer> finished = new HashMap<>();
        /** The lessonId finished last, for the growth diary. */
        String lastFinished;
        final Set<String> openedBoxes = new HashSet<>();
        final Set<String> sharedLessons = new HashSet<>();
        /** exerciseId -> last score. */
        final Map<String, Integer> scores = new HashMap<>();
        /** lessonId -> seconds spent. */
        final Map<String, Integer> seconds = new HashMap<>();
        /** unitId -> coins won in it. */
        final Map<String, Integer> unitCoins = new HashMap<>();
    }

    private final JsonObject course;
    private final Map<String, Progress> progress = new HashMap<>();

    LessonArea(StandInServer server, StandInService service) {
        JsonElement content = service.content("lesson");
        course = content == null ? new JsonObject() : content.getAsJsonObject();
        server.signedIn("GET /appapi/playground/course/unitV5", r -> ok(units(progress(r))));
        server.signedIn("GET /appapi/playground/course/exerciseInfo", r -> exercises(r.param("lessonId")));
        server.signedIn("GET /appapi/playground/course/exerciseScore", r -> score(progress(r), r.param("qId"), r.param("score")));
        server.signedIn("GET /appapi/playground/course/lessonFinishV2", r -> finish(r.account, progress(r), r.param("userLessonId")));
        server.signedIn("GET /appapi/playground/lesson/quitLesson", r -> quit(progress(r), r.param("lessonId"), r.param("duration")));
        server.signedIn("GET /appapi/playground/course/pickBox", r -> pickBox(r.account, progress(r), r.param("userUnitId")));
        server.signedIn("GET /appapi/playground/lesson/dialogShare", r -> diary(r.account, progress(r)));
        server.signedIn("GET /appapi/playground/lesson/shareOk", r -> shared(r.account, progress(r), r.param("userLessonId")));
        server.signedIn("GET /appapi/playground/study/report", r -> report(r.account, progress(r), r.param("userUnitId")));
    }

    private Progress progress(StandInServer.Request r) {
        return progress.computeIfAbsent(r.account.uid, uid -> new Progress());
    }

    private int number(String key, int fallback) {
        return course.has(key) ? course.get(key).getAsInt() : fallback;
    }

    private List<JsonObject> unitList() {
        List<JsonObject> units = new ArrayList<>();
        if (course.has("units")) {
            course.getAsJsonArray("units").forEach(u -> units.add(u.getAsJsonObject()));
        }
        return units;
    }

    private static List<JsonObject> lessonsOf(JsonObject unit) {
        List<JsonObject> lessons = new ArrayList<>();
        unit.getAsJsonArray("lessons").forEach(l -> lessons.add(l.getAsJsonObject()));
        return lessons;
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    /** The unit holding the lesson, or null. */
    private JsonObject unitOf(String lessonId) {
        for (JsonObject unit : unitList()) {
            for (JsonObject lesson : lessonsOf(unit)) {
                if (lesson.get("lessonId").getAsString().equals(lessonId)) {
                    return unit;
                }
            }
        }
        return null;
    }

    private JsonObject unit(String unitId) {
        for (JsonObject unit : unitList()) {
            if (unit.get("id").getAsString().equals(unitId)) {
                return unit;
            }
        }
        throw new StandInService.Refusal(NOT_FOUND, "单元不存在");
    }

    private static boolean allFinished(JsonObject unit, Progress p) {
        return lessonsOf(unit).stream().allMatch(l -> p.finished.containsKey(l.get("lessonId").getAsString()));
    }

    /** The lessons open in order: every finished one, then the next one; the rest wait. */
    private List<Map<String, Object>> units(Progress p) {
        List<Map<String, Object>> units = new ArrayList<>();
        boolean latestGiven = false;
        for (JsonObject unit : unitList()) {
            String unitId = unit.get("id").getAsString();
            List<Map<String, Object>> lessons = new ArrayList<>();
            for (JsonObject lesson : lessonsOf(unit)) {
                String lessonId = lesson.get("lessonId").getAsString();
                boolean done = p.finished.containsKey(lessonId);
                boolean latest = !done && !latestGiven;
                latestGiven |= latest;
                Map<String, Object> l = json("lessonId", lessonId, "userLessonId", lessonId,
                        "resource", text(lesson, "resource"), "videoUrl", text(lesson, "videoUrl"), "gameUrl", text(lesson, "gameUrl"),
                        "type", lesson.get("type").getAsInt(), "timeLocked", false, "tomorrowLocked", false,
                        "locked", !done && !latest, "latestLesson", latest, "forceShare", false);
                lessons.add(l);
            }
            long finishCount = progress.values().stream().filter(other -> allFinished(unit, other)).count();
            int box = p.openedBoxes.contains(unitId) ? 2 : allFinished(unit, p) ? 1 : 0;
            units.add(json("id", unitId, "name", unit.get("name").getAsString(), "description", text(unit, "description"),
                    "finishCount", finishCount, "boxStatus", box, "lessons", lessons));
        }
        return units;
    }

    private JsonObject lesson(String lessonId) {
        JsonObject unit = unitOf(lessonId);
        require(unit != null, NOT_FOUND, "课程不存在");
        return lessonsOf(unit).stream().filter(l -> l.get("lessonId").getAsString().equals(lessonId)).findFirst().get();
    }

    private StandInService.Reply exercises(String lessonId) {
        JsonObject lesson = lesson(lessonId);
        return ok(lesson.has("exercises") ? lesson.getAsJsonArray("exercises") : new JsonArray());
    }

    private JsonObject exercise(String qId) {
        for (JsonObject unit : unitList()) {
            for (JsonObject lesson : lessonsOf(unit)) {
                if (lesson.has("exercises")) {
                    for (JsonElement e : lesson.getAsJsonArray("exercises")) {
                        if (e.getAsJsonObject().get("exerciseId").getAsString().equals(qId)) {
                            return e.getAsJsonObject();
                        }
                    }
                }
            }
        }
        throw new StandInService.Refusal(NOT_FOUND, "题目不存在");
    }

    private StandInService.Reply score(Progress p, String qId, String score) {
        exercise(qId);
        require(score != null && score.matches("\\d{1,3}") && Integer.parseInt(score) <= 100, BAD_INPUT, "分数应为 0 到 100");
        p.scores.put(qId, Integer.parseInt(score));
        return ok(null);
    }

    /** A lesson the child may open: finished before, or the next one. */
    private void requireOpen(Progress p, String lessonId) {
        lesson(lessonId);
        for (Map<String, Object> unit : units(p)) {
            for (Object l : (List<?>) unit.get("lessons")) {
                Map<?, ?> lesson = (Map<?, ?>) l;
                if (lesson.get("lessonId").equals(lessonId)) {
                    require(!(Boolean) lesson.get("locked"), DENIED, "请先完成前面的课程");
                }
            }
        }
    }

    /** The first finish brings the most coins, the second fewer, later ones none. */
    private StandInService.Reply finish(StandInService.Account account, Progress p, String userLessonId) {
        requireOpen(p, userLessonId);
        int times = p.finished.merge(userLessonId, 1, Integer::sum);
        int got = times == 1 ? number("firstFinishCoin", 20) : times == 2 ? number("againFinishCoin", 10) : 0;
        account.coinNum += got;
        p.unitCoins.merge(unitOf(userLessonId).get("id").getAsString(), got, Integer::sum);
        p.lastFinished = userLessonId;
        return ok(json("allCoinNum", account.coinNum, "shared", p.sharedLessons.contains(userLessonId), "gotCoinNum", got, "finishedCount", times));
    }

    private StandInService.Reply quit(Progress p, String lessonId, String duration) {
        lesson(lessonId);
        require(duration != null && duration.matches("\\d{1,6}"), BAD_INPUT, "时长不正确");
        p.seconds.merge(lessonId, Integer.parseInt(duration), Integer::sum);
        return ok(null);
    }

    private StandInService.Reply pickBox(StandInService.Account account, Progress p, String unitId) {
        JsonObject unit = unit(unitId);
        require(allFinished(unit, p), DENIED, "完成本单元的课程才能打开宝箱");
        require(p.openedBoxes.add(unitId), DENIED, "宝箱已经打开过了");
        int got = number("boxCoin", 30);
        account.coinNum += got;
        p.unitCoins.merge(unitId, got, Integer::sum);
        return ok(json("allCoinNum", account.coinNum, "shared", false, "gotCoinNum", got, "finishedCount", 0));
    }

    private StandInService.Reply diary(StandInService.Account account, Progress p) {
        require(p.lastFinished != null, NOT_FOUND, "还没有完成的课程");
        JsonObject unit = unitOf(p.lastFinished);
        String title = account.name + "的成长日记";
        String content = "今天完成了「" + unit.get("name").getAsString() + "」的课程，已经学了 " + p.finished.size() + " 节课";
        return ok(json("diaryId", p.lastFinished, "avatarUrl", account.headUrl, "content", content, "lessonCount", p.finished.size(),
                "shareTitle", title, "shareDescription", content, "shareImageUrl", text(course, "shareImageUrl"), "shareLinkUrl", text(course, "shareLinkUrl")));
    }

    /** The first share of a finished lesson brings coins. */
    private StandInService.Reply shared(StandInService.Account account, Progress p, String userLessonId) {
        lesson(userLessonId);
        require(p.finished.containsKey(userLessonId), DENIED, "完成课程后才能分享");
        int got = p.sharedLessons.add(userLessonId) ? number("shareCoin", 10) : 0;
        account.coinNum += got;
        return ok(json("gotCoinNum", got, "coinNum", account.coinNum));
    }

    /** What the child did in the unit: lessons, exercises, time, coins, and average score per kind of exercise. */
    private StandInService.Reply report(StandInService.Account account, Progress p, String unitId) {
        JsonObject unit = unit(unitId);
        require(allFinished(unit, p), DENIED, "完成本单元的课程后才有学习报告");
        int answered = 0;
        int seconds = 0;
        String[] kinds = {"口语", "理解", "书写"};
        int[] sums = new int[3];
        int[] counts = new int[3];
        for (JsonObject lesson : lessonsOf(unit)) {
            seconds += p.seconds.getOrDefault(lesson.get("lessonId").getAsString(), 0);
            if (lesson.has("exercises")) {
                for (JsonElement e : lesson.getAsJsonArray("exercises")) {
                    Integer score = p.scores.get(e.getAsJsonObject().get("exerciseId").getAsString());
                    int type = e.getAsJsonObject().get("type").getAsInt();
                    if (score != null && type >= 0 && type < 3) {
                        answered++;
                        sums[type] += score;
                        counts[type]++;
                    }
                }
            }
        }
        List<Map<String, Object>> radar = new ArrayList<>();
        for (int i = 0; i < kinds.length; i++) {
            radar.add(json("tag", kinds[i], "value", counts[i] == 0 ? 0 : sums[i] / counts[i]));
        }
        Map<String, Object> report = new LinkedHashMap<>(json("title", unit.get("name").getAsString() + "学习报告",
                "avatarUrl", account.headUrl, "nickName", account.name));
        report.put("content", Arrays.asList(json("title", "学习课程", "number", lessonsOf(unit).size(), "unit", "节"),
                json("title", "学习时长", "number", seconds / 60, "unit", "分钟")));
        report.put("achieve", Arrays.asList(json("title", "完成练习", "number", answered, "unit", "道"),
                json("title", "获得金币", "number", p.unitCoins.getOrDefault(unitId, 0), "unit", "枚")));
        report.put("radar", radar);
        report.put("shareUrl", text(course, "shareLinkUrl"));
        return ok(report);
    }
}
