/*
 * Stand-in for the lesson endpoints of the app's REST server (LessonApi): the 美语课 unit map, its
 * lessons, exercises, finish reports, reward boxes, growth diaries and learning reports, and the
 * 培生课 and 新美语课 (levels) maps with their lessons' parts. The courses come from the "lesson" key of stand-in-data.json; what each account has done (finished
 * lessons, scores, opened boxes, shares, time spent) is kept here and decides every answer.
 */
package com.torletec.zhuozan.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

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
        /** partId -> best stars, and coins won (新美语课). */
        final Map<String, Integer> stars = new HashMap<>();
        final Map<String, Integer> partCoins = new HashMap<>();
        /** unitId -> coins won in it. */
        final Map<String, Integer> unitCoins = new HashMap<>();
        /** The account, for the 培生课 rankings; the days it clocked in; day -> seconds in 培生课 parts. */
        StandInService.Account account;
        final Set<String> clockInDays = new HashSet<>();
        final Map<String, Integer> pearsonSeconds = new HashMap<>();
    }

    private final JsonObject course;
    private final JsonObject pearson;
    private final JsonObject iel;
    private final Map<String, Progress> progress = new HashMap<>();

    LessonArea(StandInServer server, StandInService service) {
        JsonElement content = service.content("lesson");
        course = content == null ? new JsonObject() : content.getAsJsonObject();
        pearson = course.has("pearson") ? course.getAsJsonObject("pearson") : new JsonObject();
        iel = course.has("iel") ? course.getAsJsonObject("iel") : new JsonObject();
        server.signedIn("GET /appapi/playground/course/unitV5", r -> ok(units(progress(r))));
        server.signedIn("GET /appapi/playground/course/exerciseInfo", r -> exercises(r.param("lessonId")));
        server.signedIn("GET /appapi/playground/course/exerciseScore", r -> score(progress(r), r.param("qId"), r.param("score")));
        server.signedIn("GET /appapi/playground/course/lessonFinishV2", r -> finish(r.account, progress(r), r.param("userLessonId")));
        server.signedIn("GET /appapi/playground/lesson/quitLesson", r -> quit(progress(r), r.param("lessonId"), r.param("duration")));
        server.signedIn("GET /appapi/playground/course/pickBox", r -> pickBox(r.account, progress(r), r.param("userUnitId")));
        server.signedIn("GET /appapi/playground/lesson/dialogShare", r -> diary(r.account, progress(r)));
        server.signedIn("GET /appapi/playground/lesson/shareOk", r -> shared(r.account, progress(r), r.param("userLessonId")));
        server.signedIn("GET /appapi/playground/study/report", r -> report(r.account, progress(r), r.param("userUnitId")));
        // The 培生课 map shows to signed-out children too, all lessons but the first locked.
        server.open("GET /appapi/course/pearson/unit", r -> ok(pearsonUnits(r.account, r.account == null ? new Progress() : progress(r))));
        server.signedIn("GET /appapi/course/pearson/lesson", r -> ok(pearsonLesson(progress(r), r.param("lessonId"))));
        server.signedIn("GET /appapi/course/pearson/finishPart", r -> finishPart(r.account, progress(r), r.param("partId"), null, null));
        server.signedIn("GET /appapi/course/pearson/quitPart", r -> pearsonQuit(progress(r), r.param("partId"), r.param("duration")));
        server.signedIn("GET /appapi/course/pearson/studyRank", r -> ok(studyRank(progress(r))));
        server.signedIn("GET /appapi/course/pearson/growthDiary", r -> ok(pearsonDiary(progress(r))));
        server.signedIn("GET /appapi/course/pearson/lessonClock", r -> clockIn(r.account, progress(r)));
        // The 新美语课 levels and maps show to signed-out children too.
        server.open("GET /appapi/course/newAmerican/level", r -> ok(ielLevels()));
        server.open("GET /appapi/course/newAmerican/outline", r -> ok(level(r.param("levelId")).get("syllabus")));
        server.open("GET /appapi/course/newAmerican/unit", r -> ok(ielUnits(r.account, r.account == null ? new Progress() : progress(r), r.param("levelId"))));
        server.signedIn("GET /appapi/course/newAmerican/lesson", r -> ok(ielLesson(progress(r), r.param("lessonId"))));
        server.signedIn("GET /appapi/course/newAmerican/config", r -> ok(iel.get("config")));
        server.signedIn("GET /appapi/course/newAmerican/enterPart", r -> enterPart(progress(r), r.param("partId")));
        server.signedIn("GET /appapi/course/newAmerican/finishPart", r -> finishPart(r.account, progress(r), r.param("partId"), r.param("star"), r.param("coin")));
        server.signedIn("GET /appapi/course/newAmerican/quitPart", r -> quit(progress(r), r.param("partId"), r.param("duration")));
        server.signedIn("GET /appapi/course/newAmerican/growthDiary", r -> ielDiary(r.account, progress(r), r.param("lessonId")));
        server.signedIn("GET /appapi/course/newAmerican/studyReport", r -> report(r.account, progress(r), r.param("userUnitId")));
        // The maps' sounds: a zip of <name>.mp3, kept by the app until its address changes.
        server.open("GET /appapi/playground/course/voicePackage", r -> ok(text(course, "voicePackage")));
    }

    private Progress progress(StandInServer.Request r) {
        Progress p = progress.computeIfAbsent(r.account.uid, uid -> new Progress());
        p.account = r.account;
        return p;
    }

    private int number(String key, int fallback) {
        return course.has(key) ? course.get(key).getAsInt() : fallback;
    }

    private List<JsonObject> unitList() {
        return unitList(course);
    }

    private static List<JsonObject> unitList(JsonObject of) {
        List<JsonObject> units = new ArrayList<>();
        if (of.has("units")) {
            of.getAsJsonArray("units").forEach(u -> units.add(u.getAsJsonObject()));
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

    /** A unit of either course. */
    private JsonObject unit(String unitId) {
        List<JsonObject> units = unitList();
        partCourses().forEach(units::addAll);
        for (JsonObject unit : units) {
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
        String before = null;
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
                        "locked", !done && !latest, "latestLesson", latest, "forceShare", latest && mustShare(p, lesson, before));
                lessons.add(l);
                before = lessonId;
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

    /** An 美语课 exercise (exerciseId) or a 新美语课 question (qId). */
    private JsonObject exercise(String qId) {
        for (List<JsonObject> units : partCourses()) {
            for (JsonObject unit : units) {
                for (JsonObject lesson : lessonsOf(unit)) {
                    for (JsonObject part : partsOf(lesson)) {
                        if (part.has("exercises")) {
                            for (JsonElement e : part.getAsJsonArray("exercises")) {
                                if (e.getAsJsonObject().get("qId").getAsString().equals(qId)) {
                                    return e.getAsJsonObject();
                                }
                            }
                        }
                    }
                }
            }
        }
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
                    require(!(Boolean) lesson.get("forceShare"), DENIED, "分享成长日记后才能学习这节课");
                }
            }
        }
    }

    /** A lesson marked forceShare opens once the diary of the lesson before it is shared. */
    private static boolean mustShare(Progress p, JsonObject lesson, String before) {
        return lesson.has("forceShare") && lesson.get("forceShare").getAsBoolean() && before != null && !p.sharedLessons.contains(before);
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

    /** Time spent in an 美语课 lesson or a 培生课 part. */
    private StandInService.Reply quit(Progress p, String lessonId, String duration) {
        require(unitOf(lessonId) != null || part(lessonId) != null, NOT_FOUND, "课程不存在");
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

    /** The parts of a 培生课 lesson, in order. */
    private static List<JsonObject> partsOf(JsonObject lesson) {
        List<JsonObject> parts = new ArrayList<>();
        lesson.getAsJsonArray("parts").forEach(part -> parts.add(part.getAsJsonObject()));
        return parts;
    }

    /** The part courses: the 培生课 units, then each 新美语课 level's units. */
    private List<List<JsonObject>> partCourses() {
        List<List<JsonObject>> courses = new ArrayList<>();
        courses.add(unitList(pearson));
        for (JsonObject level : levels()) {
            courses.add(unitList(level));
        }
        return courses;
    }

    private List<JsonObject> levels() {
        List<JsonObject> levels = new ArrayList<>();
        if (iel.has("levels")) {
            iel.getAsJsonArray("levels").forEach(l -> levels.add(l.getAsJsonObject()));
        }
        return levels;
    }

    /** The lesson with the id, or holding the part with the id, in a part course; or null. */
    private JsonObject partLesson(String id) {
        for (List<JsonObject> units : partCourses()) {
            for (JsonObject unit : units) {
                for (JsonObject lesson : lessonsOf(unit)) {
                    if (lesson.get("lessonId").getAsString().equals(id)
                            || partsOf(lesson).stream().anyMatch(part -> part.get("partId").getAsString().equals(id))) {
                        return lesson;
                    }
                }
            }
        }
        return null;
    }

    private JsonObject part(String partId) {
        JsonObject lesson = partLesson(partId);
        return lesson == null ? null : lesson.get("lessonId").getAsString().equals(partId) ? null : lesson;
    }

    /** 3 done, 2 the first lesson of its course not done, 1 waiting for it; none is locked by time. */
    private int status(Progress p, String lessonId) {
        if (p.finished.containsKey(lessonId)) {
            return 3;
        }
        for (List<JsonObject> units : partCourses()) {
            String first = null;
            boolean here = false;
            for (JsonObject unit : units) {
                for (JsonObject lesson : lessonsOf(unit)) {
                    String id = lesson.get("lessonId").getAsString();
                    here |= id.equals(lessonId);
                    first = first == null && !p.finished.containsKey(id) ? id : first;
                }
            }
            if (here) {
                return lessonId.equals(first) ? 2 : 1;
            }
        }
        return 1;
    }

    /** partId -> 2 learned, 1 the next to learn in an open lesson, 0 locked; in order. */
    private Map<String, Integer> partStatus(Progress p, JsonObject lesson) {
        boolean open = status(p, lesson.get("lessonId").getAsString()) != 1;
        boolean nextGiven = false;
        Map<String, Integer> status = new LinkedHashMap<>();
        for (JsonObject part : partsOf(lesson)) {
            boolean learned = p.finished.containsKey(part.get("partId").getAsString());
            boolean next = open && !learned && !nextGiven;
            nextGiven |= next;
            status.put(part.get("partId").getAsString(), learned ? 2 : next ? 1 : 0);
        }
        return status;
    }

    private static boolean purchased(StandInService.Account account, JsonObject lesson) {
        return account != null && account.paid || lesson.has("demo") && lesson.get("demo").getAsBoolean();
    }

    private Map<String, Object> pearsonUnits(StandInService.Account account, Progress p) {
        List<Map<String, Object>> units = new ArrayList<>();
        for (JsonObject unit : unitList(pearson)) {
            String unitId = unit.get("id").getAsString();
            List<Map<String, Object>> lessons = new ArrayList<>();
            int no = 0;
            for (JsonObject lesson : lessonsOf(unit)) {
                String lessonId = lesson.get("lessonId").getAsString();
                lessons.add(json("lessonId", lessonId, "lessonName", text(lesson, "lessonName"), "lessonNo", ++no,
                        "status", status(p, lessonId), "purchased", purchased(account, lesson)));
            }
            long finishCount = progress.values().stream().filter(other -> allFinished(unit, other)).count();
            int box = p.openedBoxes.contains(unitId) ? 2 : allFinished(unit, p) ? 1 : 0;
            units.add(json("id", unitId, "description", text(unit, "description"), "finishCount", finishCount, "boxStatus", box, "lessons", lessons));
        }
        return json("buyStatus", account != null && account.paid ? 1 : 0, "startTime", 0, "pearsonBuyUrl", text(pearson, "buyUrl"), "units", units);
    }

    /** The lesson of a part course with the id. */
    private JsonObject partCourseLesson(String lessonId) {
        JsonObject lesson = partLesson(lessonId);
        require(lesson != null && lesson.get("lessonId").getAsString().equals(lessonId), NOT_FOUND, "课程不存在");
        return lesson;
    }

    private List<Map<String, Object>> pearsonLesson(Progress p, String lessonId) {
        JsonObject lesson = partCourseLesson(lessonId);
        Map<String, Integer> status = partStatus(p, lesson);
        List<Map<String, Object>> parts = new ArrayList<>();
        for (JsonObject part : partsOf(lesson)) {
            parts.add(json("partId", part.get("partId").getAsString(), "title", text(part, "title"), "type", text(part, "type"),
                    "status", status.get(part.get("partId").getAsString()), "videoUrl", text(part, "videoUrl"), "audioUrl", text(part, "audioUrl"),
                    "index", parts.size() + 1));
        }
        return Arrays.asList(json("title", text(lesson, "lessonName"), "parts", parts));
    }

    /**
     * A part learned in an open, bought lesson; its lesson is done with its last part. A 培生课 part
     * brings coins the first time; a 新美语课 part the coins the child won (coin), up to what is left
     * of its coins, and keeps its best stars.
     */
    private StandInService.Reply finishPart(StandInService.Account account, Progress p, String partId, String star, String coin) {
        JsonObject lesson = part(partId);
        require(lesson != null, NOT_FOUND, "课程不存在");
        require(purchased(account, lesson), DENIED, "购买课程后才能学习");
        require(partStatus(p, lesson).get(partId) != 0, DENIED, "请先完成前面的课程");
        require(coin == null || coin.matches("\\d{1,4}") && star != null && star.matches("[0-3]"), BAD_INPUT, "星星或金币不正确");
        int times = p.finished.merge(partId, 1, Integer::sum);
        int got = coin == null ? (times == 1 ? number("partCoin", 10) : 0) : Math.min(Integer.parseInt(coin), remainCoin(p, partId));
        if (coin != null) {
            p.stars.merge(partId, Integer.parseInt(star), Math::max);
            p.partCoins.merge(partId, got, Integer::sum);
        }
        account.coinNum += got;
        if (partsOf(lesson).stream().allMatch(part -> p.finished.containsKey(part.get("partId").getAsString()))) {
            p.finished.putIfAbsent(lesson.get("lessonId").getAsString(), 1);
        }
        return ok(json("allCoinNum", account.coinNum, "shared", false, "gotCoinNum", got, "finishedCount", times));
    }

    private int remainCoin(Progress p, String partId) {
        return Math.max(0, number("ielPartCoin", 30) - p.partCoins.getOrDefault(partId, 0));
    }

    private static String today() {
        return LocalDate.now().toString();
    }

    private int minutesToday(Progress p) {
        return p.pearsonSeconds.getOrDefault(today(), 0) / 60;
    }

    /** A child who has learned a 培生课 part. */
    private boolean pearsonLearner(Progress p) {
        return unitList(pearson).stream().flatMap(u -> lessonsOf(u).stream()).flatMap(l -> partsOf(l).stream())
                .anyMatch(part -> p.finished.containsKey(part.get("partId").getAsString()));
    }

    /** 0 not learning 培生课, 1 may clock in today, 2 clocked in today. */
    private int clockInStatus(Progress p) {
        return !pearsonLearner(p) ? 0 : p.clockInDays.contains(today()) ? 2 : 1;
    }

    private StandInService.Reply pearsonQuit(Progress p, String partId, String duration) {
        StandInService.Reply reply = quit(p, partId, duration);
        p.pearsonSeconds.merge(today(), Integer.parseInt(duration), Integer::sum);
        return reply;
    }

    /** The child, and the 培生课 learners by today's minutes and by days clocked in. */
    private Map<String, Object> studyRank(Progress p) {
        List<Progress> learners = progress.values().stream().filter(this::pearsonLearner).collect(Collectors.toList());
        List<Map<String, Object>> time = learners.stream().sorted(Comparator.comparingInt(this::minutesToday).reversed()).limit(10)
                .map(o -> json("userName", o.account.name, "minutes", minutesToday(o), "headUrl", o.account.headUrl)).collect(Collectors.toList());
        List<Map<String, Object>> days = learners.stream().sorted(Comparator.comparingInt((Progress o) -> o.clockInDays.size()).reversed()).limit(10)
                .map(o -> json("userName", o.account.name, "days", o.clockInDays.size(), "headUrl", o.account.headUrl)).collect(Collectors.toList());
        return json("avatar", p.account.headUrl, "userName", p.account.name, "studentId", p.account.uid, "classRoomId", text(pearson, "classRoomId"),
                "clockInNum", p.clockInDays.size(), "clockInStatus", clockInStatus(p), "timeRanks", time, "clockRanks", days);
    }

    /** Today's diary: days clocked in, minutes today and the share of other learners with fewer; clockInStatus 1 while today may be clocked in. */
    private Map<String, Object> pearsonDiary(Progress p) {
        int mine = minutesToday(p);
        List<Progress> others = progress.values().stream().filter(o -> o != p && pearsonLearner(o)).collect(Collectors.toList());
        long behind = others.stream().filter(o -> minutesToday(o) < mine).count();
        String content = "今天学了 " + mine + " 分钟培生课，已经打卡 " + p.clockInDays.size() + " 天";
        return json("clockInDays", p.clockInDays.size(), "nickName", p.account.name, "avatarUrl", p.account.headUrl, "todayMinutes", mine,
                "surpassPercent", others.isEmpty() ? 0 : (int) (behind * 100 / others.size()), "shareLinkUrl", text(course, "shareLinkUrl"),
                "shareTitle", p.account.name + "的培生课成长日记", "shareImageUrl", text(course, "shareImageUrl"), "shareDescription", content,
                "clockInStatus", clockInStatus(p) == 1 ? 1 : 0);
    }

    /** Once a day, for a 培生课 learner: coins got (count) and the account's coins now (allCoinNum). */
    private StandInService.Reply clockIn(StandInService.Account account, Progress p) {
        require(clockInStatus(p) != 0, DENIED, "学习培生课后才能打卡");
        require(p.clockInDays.add(today()), DENIED, "今天已经打过卡了");
        account.coinNum += number("clockInCoin", 5);
        return ok(json("count", number("clockInCoin", 5), "allCoinNum", account.coinNum));
    }

    private JsonObject level(String levelId) {
        for (JsonObject level : levels()) {
            if (level.get("levelId").getAsString().equals(levelId)) {
                return level;
            }
        }
        throw new StandInService.Refusal(NOT_FOUND, "级别不存在");
    }

    private List<Map<String, Object>> ielLevels() {
        List<Map<String, Object>> levels = new ArrayList<>();
        for (JsonObject level : levels()) {
            levels.add(json("levelId", level.get("levelId").getAsInt(), "title", text(level, "title"), "description", text(level, "description")));
        }
        return levels;
    }

    /** lessonNo of a unit: how many children have begun it. */
    private Map<String, Object> ielUnits(StandInService.Account account, Progress p, String levelId) {
        JsonObject level = level(levelId);
        List<Map<String, Object>> units = new ArrayList<>();
        int no = 0;
        for (JsonObject unit : unitList(level)) {
            String unitId = unit.get("id").getAsString();
            List<Map<String, Object>> lessons = new ArrayList<>();
            for (JsonObject lesson : lessonsOf(unit)) {
                String lessonId = lesson.get("lessonId").getAsString();
                lessons.add(json("lessonId", lessonId, "lessonName", text(lesson, "lessonName"), "lessonNo", ++no, "coverUrl", text(lesson, "coverUrl"),
                        "finishCoverUrl", text(lesson, "coverUrl"), "startTime", "", "status", status(p, lessonId)));
            }
            long learning = progress.values().stream().filter(other -> lessonsOf(unit).stream()
                    .anyMatch(l -> partsOf(l).stream().anyMatch(part -> other.finished.containsKey(part.get("partId").getAsString())))).count();
            int box = p.openedBoxes.contains(unitId) ? 2 : allFinished(unit, p) ? 1 : 0;
            units.add(json("unitId", unitId, "lessonNo", learning, "sceneType", unit.has("sceneType") ? unit.get("sceneType").getAsInt() : 0,
                    "transitionFrame", 0, "description", text(unit, "description"), "sequenceTitle", text(unit, "sequenceTitle"), "boxStatus", box, "lessons", lessons));
        }
        return json("buyStatus", account != null && account.paid ? 1 : 0, "buyUrl", text(iel, "buyUrl"), "title", text(level, "title"), "units", units);
    }

    private List<Map<String, Object>> ielLesson(Progress p, String lessonId) {
        JsonObject lesson = partCourseLesson(lessonId);
        Map<String, Integer> status = partStatus(p, lesson);
        List<Map<String, Object>> parts = new ArrayList<>();
        for (JsonObject part : partsOf(lesson)) {
            String partId = part.get("partId").getAsString();
            parts.add(json("id", partId, "title", text(part, "title"), "coverUrl", text(part, "coverUrl"), "iconType", part.has("gameUrl") ? 1 : 0,
                    "stars", p.stars.getOrDefault(partId, 0), "status", status.get(partId), "primaryContent", text(part, "videoUrl"), "secondaryContent", text(part, "gameUrl")));
        }
        return parts;
    }

    private StandInService.Reply enterPart(Progress p, String partId) {
        JsonObject lesson = part(partId);
        require(lesson != null, NOT_FOUND, "课程不存在");
        JsonObject part = partsOf(lesson).stream().filter(x -> x.get("partId").getAsString().equals(partId)).findFirst().get();
        return ok(json("exercises", part.has("exercises") ? part.get("exercises") : new JsonArray(), "loopAudio", text(part, "loopAudio"), "remainCoin", remainCoin(p, partId)));
    }

    /** The diary of a lesson: words met in learned parts, share of the level learned, stars won. */
    private StandInService.Reply ielDiary(StandInService.Account account, Progress p, String lessonId) {
        JsonObject lesson = partCourseLesson(lessonId);
        int words = 0;
        int learned = 0;
        int all = 0;
        for (List<JsonObject> units : partCourses()) {
            if (units.stream().anyMatch(u -> lessonsOf(u).contains(lesson))) {
                for (JsonObject unit : units) {
                    for (JsonObject l : lessonsOf(unit)) {
                        for (JsonObject part : partsOf(l)) {
                            all++;
                            if (p.finished.containsKey(part.get("partId").getAsString())) {
                                learned++;
                                words += part.has("words") ? part.get("words").getAsInt() : 0;
                            }
                        }
                    }
                }
            }
        }
        int mine = p.finished.size();
        long behind = progress.values().stream().filter(other -> other.finished.size() < mine).count();
        int stars = partsOf(lesson).stream().mapToInt(part -> p.stars.getOrDefault(part.get("partId").getAsString(), 0)).sum();
        String content = account.name + "学完了「" + text(lesson, "lessonName") + "」";
        return ok(json("avatarUrl", account.headUrl, "content", content, "coreWordCount", words, "openWordCount", words,
                "exceedPercent", progress.size() <= 1 ? 0 : (int) (behind * 100 / (progress.size() - 1)), "progress", all == 0 ? 0f : learned / (float) all,
                "progressLabel", learned + "/" + all, "star", stars, "shareTitle", content, "shareDescription", content,
                "shareImageUrl", text(course, "shareImageUrl"), "shareLinkUrl", text(course, "shareLinkUrl")));
    }
}
