/*
 * Stand-in for the app's REST server (the "appapi" backend used by ApiService and MainApi): the
 * state it keeps and the rules behind each endpoint. StandInServer turns HTTP requests into calls
 * here. There is no SMS or WeChat service: SMS codes go to an outbox that can be read back, and a
 * WeChat auth code is taken as the WeChat identity itself.
 */
package com.torletec.zhuozan.stub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Not thread-safe: the server hands it one request at a time. Methods that take an Account are
 * called only with a signed-in one; StandInServer answers -10 before that.
 */
final class StandInService {

    static final int OK = 0;
    static final int SESSION_EXPIRED = -10;
    /** Wrong password or code, or the thing is taken. The login screens show codes 1 to 3. */
    static final int DENIED = 2;
    /** A missing or malformed field. app/version uses 1 and 2 for upgrades, so refusals avoid 1. */
    static final int BAD_INPUT = 3;
    /** No such account or page. */
    static final int NOT_FOUND = 4;

    /** Every answer: written by Gson as {"code", "message", "data"}. */
    static final class Reply {
        final int code;
        final String message;
        final Object data;

        Reply(int code, String message, Object data) {
            this.code = code;
            this.message = message;
            this.data = data;
        }
    }

    /** Thrown to refuse a request; StandInServer answers it as {"code", "message", "data": null}. */
    static final class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** An account as the data file spells it; accounts made at run time use the same class. */
    static final class Account {
        String uid;
        String phone;
        /** Hex SHA-256 of uid + ":" + password; null when no password was ever set. */
        String passwordHash;
        String name;
        Integer sex;
        String birthday;
        String headUrl = "";
        boolean paid;
        String wx;
        int coinNum;
        int petNum;
        List<String> permissions = new ArrayList<>();
    }

    /** The layout of stand-in-data.json. */
    private static final class Data {
        String jwtSecret;
        String protocolUrl;
        List<Account> accounts = new ArrayList<>();
        List<JsonObject> aboutUs = new ArrayList<>();
        List<JsonObject> screens = new ArrayList<>();
        List<JsonObject> adverts = new ArrayList<>();
        List<JsonObject> versions = new ArrayList<>();
        Map<String, JsonElement> actions = new HashMap<>();
    }

    private static final Pattern VERSION = Pattern.compile("\\d{1,5}(\\.\\d{1,5})*");

    private final JsonObject raw;
    private final Data data;
    private final SecureRandom random = new SecureRandom();
    /** Live token -> uid. */
    private final Map<String, String> sessions = new HashMap<>();
    /** Phone -> the code that is still usable. */
    private final Map<String, String> codes = new HashMap<>();
    /** Phone -> the last code "sent", kept after it is used. */
    private final Map<String, String> outbox = new HashMap<>();
    /** deviceId -> the device's fields, plus "uid" once app/bind/user ties it to a user. */
    private final Map<String, Map<String, String>> devices = new HashMap<>();
    /** "user:<uid>" or "device:<deviceId>" -> the fields of the last textbook choice. */
    private final Map<String, Map<String, String>> textbooks = new HashMap<>();
    private int tokenCount;

    StandInService(Path dataFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            raw = new JsonParser().parse(reader).getAsJsonObject();
        }
        data = new Gson().fromJson(raw, Data.class);
    }

    /** An area's own part of the data file (its top-level key), or null. */
    JsonElement content(String key) {
        return raw.get(key);
    }

    /** The account a live token belongs to, or null. */
    Account session(String token) {
        String uid = token == null ? null : sessions.get(token);
        return uid == null ? null : find(a -> a.uid.equals(uid));
    }

    // ---- sign-in ----

    Reply sendLoginCode(String phone) {
        requirePhone(phone);
        sendCode(phone);
        return ok(null);
    }

    Reply loginWithPassword(String phone, String password) {
        Account account = find(a -> a.phone != null && a.phone.equals(phone));
        require(account != null, NOT_FOUND, "该手机号未注册");
        require(account.passwordHash != null && account.passwordHash.equals(hash(account.uid, password)), DENIED, "手机号或密码错误");
        return signIn(account, false);
    }

    /** Signs in the phone's account, or creates it when the phone is new. */
    Reply loginWithCode(String phone, String code) {
        requirePhone(phone);
        takeCode(phone, code);
        Account account = find(a -> phone.equals(a.phone));
        if (account != null) {
            return signIn(account, false);
        }
        account = newAccount();
        account.phone = phone;
        return signIn(account, true);
    }

    /** Signs in the account with this WeChat id, or creates it. */
    Reply loginWithWeChat(String code) {
        require(!isBlank(code), BAD_INPUT, "缺少微信授权码");
        Account account = find(a -> code.equals(a.wx));
        if (account != null) {
            return signIn(account, false);
        }
        account = newAccount();
        account.wx = code;
        return signIn(account, true);
    }

    Reply logout(String token) {
        sessions.remove(token);
        return ok(null);
    }

    // ---- profile ----

    Reply userInfo(Account a) {
        return ok(json("name", orEmpty(a.name), "gender", a.sex == null ? 0 : a.sex, "birthday", orEmpty(a.birthday),
                "headUrl", a.headUrl, "coinNum", a.coinNum, "petNum", a.petNum, "phone", a.phone,
                "wx", a.wx, "permissions", a.permissions));
    }

    /** Empty fields leave the profile as it is; sex "0" (not chosen) does too. */
    Reply changeUserInfo(Account account, String headUrl, String sex, String name, String birthday) {
        boolean newSex = !isBlank(sex) && !sex.equals("0");
        require(!newSex || sex.equals("1") || sex.equals("2"), BAD_INPUT, "性别只能是 1（男孩）或 2（女孩）");
        if (!isBlank(birthday)) {
            try {
                // The app writes dates unpadded ("2018-3-5").
                require(!LocalDate.parse(birthday, DateTimeFormatter.ofPattern("yyyy-M-d")).isAfter(LocalDate.now()), BAD_INPUT, "生日不能晚于今天");
            } catch (DateTimeParseException e) {
                throw new Refusal(BAD_INPUT, "生日格式应为 年-月-日");
            }
            account.birthday = birthday;
        }
        if (newSex) {
            account.sex = Integer.valueOf(sex);
        }
        if (!isBlank(name)) {
            account.name = name.trim();
        }
        if (!isBlank(headUrl)) {
            account.headUrl = headUrl;
        }
        return ok(null);
    }

    // ---- phone check and password ----

    Reply sendCheckCode(Account account) {
        require(account.phone != null, NOT_FOUND, "账号还没有绑定手机号");
        sendCode(account.phone);
        return ok(null);
    }

    /** Checks the code without using it up: the password change that follows needs it. */
    Reply verifyCheckCode(Account account, String code) {
        require(account.phone != null && !isBlank(code) && code.equals(codes.get(account.phone)), DENIED, "验证码错误");
        return ok(null);
    }

    /** The field uuid is accepted and not used. The old token dies; the answer carries a new one. */
    Reply changePassword(Account account, String token, String password, String code) {
        require(password != null && password.length() >= 6 && password.length() <= 20, BAD_INPUT, "密码应为 6 到 20 位");
        require(account.phone != null, NOT_FOUND, "账号还没有绑定手机号");
        takeCode(account.phone, code);
        account.passwordHash = hash(account.uid, password);
        sessions.remove(token);
        return ok(json("token", newToken(account.uid)));
    }

    // ---- binding ----

    Reply bindWeChat(Account account, String token, String code) {
        require(!isBlank(code), BAD_INPUT, "缺少微信授权码");
        Account owner = find(a -> code.equals(a.wx));
        require(owner == null || owner == account, DENIED, "该微信已绑定其他账号");
        account.wx = code;
        return ok(accountJson(account, token, false));
    }

    /** code is an SMS code sent to the new phone through user/login/code. */
    Reply bindPhone(Account account, String token, String phone, String code) {
        requirePhone(phone);
        Account owner = find(a -> phone.equals(a.phone));
        require(owner == null || owner == account, DENIED, "该手机号已绑定其他账号");
        takeCode(phone, code);
        account.phone = phone;
        return ok(accountJson(account, token, false));
    }

    /** Before a bind: 0 when the phone is free (or the caller's own), 1 when another account holds it. */
    Reply verifyPhone(Account account, String phone) {
        requirePhone(phone);
        Account owner = find(a -> phone.equals(a.phone));
        require(owner == null || owner == account, 1, "该手机号已绑定其他账号");
        return ok(null);
    }

    // ---- device, push and textbook ----

    /** Keeps the device record by deviceId; with an account (app/bind/user) it is tied to the user. */
    Reply saveDevice(Account account, Map<String, String> fields) {
        require(!isBlank(fields.get("deviceId")), BAD_INPUT, "缺少 deviceId");
        Map<String, String> record = new LinkedHashMap<>(fields);
        if (account != null) {
            record.put("uid", account.uid);
        }
        devices.put(fields.get("deviceId"), record);
        return ok(null);
    }

    /** Kept for the signed-in user (account may be null), else for the deviceId field. */
    Reply pickTextbook(Account account, Map<String, String> fields) {
        require(account != null || !isBlank(fields.get("deviceId")), BAD_INPUT, "请先登录");
        textbooks.put(account != null ? "user:" + account.uid : "device:" + fields.get("deviceId"), new LinkedHashMap<>(fields));
        return ok(null);
    }

    // ---- app content from the data file ----

    Reply urls() {
        return ok(json("protocol", data.protocolUrl));
    }

    /** The entry for the newest version not newer than the app's; the newest when none is given. */
    Reply aboutUs(String version) {
        String app = isBlank(version) ? null : versionKey(version);
        require(isBlank(version) || app != null, BAD_INPUT, "版本号格式不正确");
        JsonObject about = newest(data.aboutUs, v -> app == null || v.compareTo(app) <= 0);
        return ok(about == null ? null : json("slogan", about.get("slogan").getAsString(), "nameList", about.get("nameList")));
    }

    /** The splash entry whose size is nearest to the screen's. */
    Reply screen(String height, String width) {
        require(height != null && height.matches("\\d{1,5}") && width != null && width.matches("\\d{1,5}"), BAD_INPUT, "屏幕尺寸不正确");
        JsonObject best = null;
        int bestDistance = Integer.MAX_VALUE;
        for (JsonObject entry : data.screens) {
            int distance = Math.abs(entry.get("height").getAsInt() - Integer.parseInt(height))
                    + Math.abs(entry.get("width").getAsInt() - Integer.parseInt(width));
            if (distance < bestDistance) {
                best = entry;
                bestDistance = distance;
            }
        }
        return ok(best == null ? null : imageAndLink(best));
    }

    /** The first advert whose from/to dates (inclusive, each optional) hold today. */
    Reply advert() {
        String today = LocalDate.now().toString();
        for (JsonObject entry : data.adverts) {
            boolean started = !entry.has("from") || entry.get("from").getAsString().compareTo(today) <= 0;
            boolean notEnded = !entry.has("to") || entry.get("to").getAsString().compareTo(today) >= 0;
            if (started && notEnded) {
                return ok(imageAndLink(entry));
            }
        }
        return ok(null);
    }

    /** Code 1 with the newest version when one is newer than the app, 2 when a newer one is forced. */
    Reply checkVersion(String version) {
        String app = isBlank(version) ? null : versionKey(version);
        require(app != null, BAD_INPUT, "版本号格式不正确");
        JsonObject newest = newest(data.versions, v -> v.compareTo(app) > 0);
        if (newest == null) {
            return ok(null);
        }
        boolean forced = false;
        for (JsonObject entry : data.versions) {
            forced |= versionOf(entry).compareTo(app) > 0 && entry.has("forced") && entry.get("forced").getAsBoolean();
        }
        return new Reply(forced ? 2 : 1, forced ? "请升级到新版本" : "有新版本", json("version", newest.get("version").getAsString(),
                "url", newest.get("url").getAsString(), "content", newest.get("content").getAsString()));
    }

    Reply timestamp() {
        return ok(json("timestamp", System.currentTimeMillis()));
    }

    /** Looks the action up by path with its query first, then by path alone. */
    Reply action(String path, String query) {
        JsonElement page = query == null ? null : data.actions.get(path + "?" + query);
        page = page != null ? page : data.actions.get(path);
        require(page != null, NOT_FOUND, "页面不存在 (not found)");
        return ok(page);
    }

    Reply lastCode(String phone) {
        return ok(outbox.get(phone));
    }

    // ---- helpers ----

    private Reply signIn(Account account, boolean register) {
        return ok(accountJson(account, newToken(account.uid), register));
    }

    private static Map<String, Object> accountJson(Account a, String token, boolean register) {
        // The app expects name, sex and birthday on every account: a new one has them empty.
        return json("register", register, "uid", a.uid, "phone", orEmpty(a.phone), "name", orEmpty(a.name), "sex", a.sex == null ? 0 : a.sex,
                "birthday", orEmpty(a.birthday), "token", token, "headUrl", a.headUrl, "paid", a.paid, "wx", a.wx,
                "permissions", a.permissions);
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    /** A new account with the next free uid, no name and no password. */
    private Account newAccount() {
        int max = 10000;
        for (Account a : data.accounts) {
            max = Math.max(max, Integer.parseInt(a.uid));
        }
        Account account = new Account();
        account.uid = String.valueOf(max + 1);
        data.accounts.add(account);
        return account;
    }

    private Account find(Predicate<Account> test) {
        for (Account a : data.accounts) {
            if (test.test(a)) {
                return a;
            }
        }
        return null;
    }

    private void sendCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        outbox.put(phone, code);
    }

    /** Uses up the phone's code, or refuses when code is not it. */
    private void takeCode(String phone, String code) {
        require(!isBlank(code) && code.equals(codes.get(phone)), DENIED, "验证码错误");
        codes.remove(phone);
    }

    /** header.payload.signature, each base64url, signed with HMAC-SHA256; the claim "id" is the uid. */
    private String newToken(String uid) {
        JsonObject payload = new JsonObject();
        payload.addProperty("id", uid);
        payload.addProperty("iat", System.currentTimeMillis() / 1000);
        payload.addProperty("jti", ++tokenCount);
        String unsigned = base64Url("{\"alg\":\"HS256\",\"typ\":\"JWT\"}") + "." + base64Url(payload.toString());
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(data.jwtSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            String token = unsigned + "." + Base64.getUrlEncoder().withoutPadding()
                    .encodeToString(mac.doFinal(unsigned.getBytes(StandardCharsets.UTF_8)));
            sessions.put(token, uid);
            return token;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hash(String uid, String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((uid + ":" + password).getBytes(StandardCharsets.UTF_8));
            return String.format("%064x", new BigInteger(1, digest));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The entry with the highest "version" among those whose version key passes the test, or null. */
    private static JsonObject newest(List<JsonObject> entries, Predicate<String> test) {
        JsonObject best = null;
        for (JsonObject entry : entries) {
            if (test.test(versionOf(entry)) && (best == null || versionOf(entry).compareTo(versionOf(best)) > 0)) {
                best = entry;
            }
        }
        return best;
    }

    private static String versionOf(JsonObject entry) {
        return versionKey(entry.get("version").getAsString());
    }

    /** A key that sorts like the version: "2.6.5-debug" gives "00002.00006.00005.00000.", or null. */
    private static String versionKey(String version) {
        Matcher m = VERSION.matcher(version.trim());
        if (!m.lookingAt()) {
            return null;
        }
        String[] parts = (m.group() + ".0.0.0").split("\\.");
        return String.format("%05d.%05d.%05d.%05d.", Integer.parseInt(parts[0]), Integer.parseInt(parts[1]),
                Integer.parseInt(parts[2]), Integer.parseInt(parts[3]));
    }

    private static Map<String, Object> imageAndLink(JsonObject entry) {
        return json("imageUrl", entry.get("imageUrl").getAsString(), "link", entry.has("link") ? entry.get("link").getAsString() : null);
    }

    /** A JSON object from key, value, key, value...; keeps the order and the nulls. */
    static Map<String, Object> json(Object... keysAndValues) {
        Map<String, Object> json = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            json.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return json;
    }

    private static String base64Url(String text) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    static void require(boolean condition, int code, String message) {
        if (!condition) {
            throw new Refusal(code, message);
        }
    }

    private static void requirePhone(String phone) {
        require(phone != null && phone.matches("1\\d{10}"), BAD_INPUT, "手机号格式不正确");
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    static Reply ok(Object data) {
        return new Reply(OK, "", data);
    }

    static Reply fail(int code, String message) {
        return new Reply(code, message, null);
    }
}
