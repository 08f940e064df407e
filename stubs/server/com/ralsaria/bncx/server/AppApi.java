/*
 * Stand-in for the app's server (the endpoints of API.java): the data it keeps in memory, starting
 * from stubs/server/seed.json, and the answers to the app's calls. ReplacementServer serves it over
 * HTTP and publishes its pushes to the MQTT broker.
 */
package com.ralsaria.bncx.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;

class AppApi {
    /**
     * Items per page in page(); page 2 covers list indices 10 to 19.
     */
    static final int PAGE_SIZE = 10;

    /** One HTTP call: its form fields (query included), uploaded files and the driver of its token. */
    static class Call {
        final Map<String, String> params = new HashMap<>();
        final List<Part> files = new ArrayList<>();
        /**
         * Null unless whoever runs the call sets it; every withToken handler dereferences it, so
         * the token must be resolved to a driver before one of those handlers runs.
         */
        JsonObject driver;

        /**
         * A missing field reads as the empty string, so handlers can compare with equals and parse
         * without null checks; number("") then gives NaN.
         */
        String p(String key) {
            String v = params.get(key);
            return v == null ? "" : v;
        }
    }

    /**
     * One uploaded file, which save() writes under a numbered, sanitized name.
     */
    static class Part {
        final String filename;
        final byte[] data;

        Part(String filename, byte[] data) {
            this.filename = filename;
            this.data = data;
        }
    }

    /**
     * Builds a route's answer, usually through ok, fail or reply; any exception goes back to the
     * caller of handle.
     */
    interface Handler {
        JsonObject handle(Call c) throws Exception;
    }

    /** Sends one push envelope of the given type and data to the topics driver/<push_id>. */
    interface Pusher {
        void publish(List<String> pushIds, String type, JsonElement data);
    }

    /**
     * Paths answered without a token; the paths in withToken read c.driver, the driver that owns
     * the call's token.
     */
    final Map<String, Handler> open = new HashMap<>();
    final Map<String, Handler> withToken = new HashMap<>();

    final String loginTimeout;
    final JsonObject config;
    final String wxPartnerId;
    final List<JsonObject> drivers = new ArrayList<>();
    final List<JsonObject> companies = new ArrayList<>();
    final List<JsonObject> notices = new ArrayList<>();
    final List<JsonObject> evaluations = new ArrayList<>();
    /**
     * Keyed by order id in insertion order; history reverses that order to list the newest first.
     */
    final Map<Integer, JsonObject> orders = new LinkedHashMap<>();
    /**
     * Token to driver id; login removes the driver's old token first, so a driver keeps one token
     * at a time.
     */
    final Map<String, Integer> tokens = new HashMap<>();
    /**
     * Last login time per driver id, from which counts measures today's online minutes.
     */
    final Map<Integer, Long> loginTimes = new HashMap<>();
    /**
     * The last fix per id reported by location(); a new report replaces the old one.
     */
    final Map<Integer, JsonObject> locations = new HashMap<>();
    /**
     * Phone to the last code issued for it; a new request replaces the old code, and a successful
     * register removes it.
     */
    final Map<String, String> checkCodes = new HashMap<>();
    /**
     * Kept submissions per kind, such as report or withdrawal; list() creates each one on first
     * use.
     */
    final Map<String, List<JsonObject>> records = new HashMap<>();
    final Path uploadDir;
    long clockOffset; // ms added to the server's clock (GET_DELAY_URL); runs set it to try the app's clock check
    private final Pusher pusher;
    private final Random random = new Random();
    /**
     * Kept above every id taken from the seed or from addOrder, so generated ids don't collide:
     * seed ids 3 and 7 leave 8.
     */
    private int nextOrderId = 1;
    /**
     * Upload counter; it prefixes saved names so that two files with the same name don't overwrite
     * each other.
     */
    private int uploads;

    /**
     * The seed must hold login_timeout, config, wx_partnerid and the arrays drivers, companies,
     * notices, evaluations and orders, or a null dereference throws here. Seed objects are stored
     * as they are and are changed in place later.
     */
    AppApi(File seedFile, Path uploadDir, Pusher pusher) throws Exception {
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(seedFile.toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        this.uploadDir = uploadDir;
        this.pusher = pusher;
        loginTimeout = seed.get("login_timeout").getAsString();
        config = seed.getAsJsonObject("config");
        wxPartnerId = seed.get("wx_partnerid").getAsString();
        add(drivers, seed, "drivers");
        add(companies, seed, "companies");
        add(notices, seed, "notices");
        add(evaluations, seed, "evaluations");
        for (JsonElement e : seed.getAsJsonArray("orders")) {
            JsonObject o = e.getAsJsonObject();
            orders.put(i(o, "id"), o);
            nextOrderId = Math.max(nextOrderId, i(o, "id") + 1);
        }
        routes();
    }

    private static void add(List<JsonObject> to, JsonObject seed, String key) {
        for (JsonElement e : seed.getAsJsonArray(key)) {
            to.add(e.getAsJsonObject());
        }
    }

    /**
     * pl2 and putLocation share one handler, as do strive and vie, and infoV2 and infoAndCount.
     */
    private void routes() {
        open.put("/api/config/get", c -> ok("", config));
        open.put("/api/sys/getDelay", c -> ok("", new JsonPrimitive(System.currentTimeMillis() + clockOffset)));
        open.put("/api/driver/queryCid", this::queryCid);
        open.put("/api/driver/getToken", this::login);
        open.put("/api/src/put", c -> ok("上传成功", save(c)));
        open.put("/api/driver/getCheckCode", this::checkCode);
        open.put("/api/driver/register", this::register);
        open.put("/api/config/companys", c -> ok("", array(companies)));
        open.put("/api/driver/pl2", this::location);
        open.put("/api/driver/putLocation", this::location);

        withToken.put("/api/driver/changePwd", this::changePwd);
        withToken.put("/api/driver/search", this::otherDrivers);
        withToken.put("/api/driver/info", c -> ok("", view(c.driver)));
        withToken.put("/api/driver/infoV2", c -> ok("", counts(c.driver)));
        withToken.put("/api/driver/infoAndCount", c -> ok("", counts(c.driver)));
        withToken.put("/api/driver/report", c -> record("report", c, "举报已提交"));
        withToken.put("/api/driver/proposal", c -> record("proposal", c, "建议已提交"));
        withToken.put("/api/driver/lostAndFound", c -> record("lostAndFound", c, "失物信息已提交"));
        withToken.put("/api/driver/errorReport", c -> {
            // The saved file names join the form fields as a JSON array string, so record keeps
            // them together with the rest.
            c.params.put("files", save(c).toString());
            return record("errorReport", c, "上传成功");
        });
        withToken.put("/api/driver/evaluates", c -> page(mine(evaluations, c.driver), c));
        withToken.put("/api/article/findAll", c -> page(notices, c));
        withToken.put("/api/driver/receiveTest", c -> record("receiveTest", c, "接单正常"));
        withToken.put("/api/driver/promotePassenger", c -> record("promotePassenger", c, ""));
        withToken.put("/api/driver/icbcCenter", c -> ok("", JsonNull.INSTANCE));
        withToken.put("/api/driver/recharge", this::recharge);
        withToken.put("/api/driver/requestWithdrawals", this::withdraw);
        withToken.put("/api/driver/withdrawalsListOfList", c -> ok("", array(mine(list("withdrawal"), c.driver))));
        withToken.put("/api/driver/updateQrCode", this::updateQrCode);
        withToken.put("/api/driver/top", this::ranking);
        withToken.put("/api/driver/isAllowListener", this::isAllowListener);
        withToken.put("/api/order/strive", this::grab);
        withToken.put("/api/order/vie", this::grab);
        withToken.put("/api/order/findById", this::findById);
        withToken.put("/api/order/payment", this::submitPrice);
        withToken.put("/api/order/complete", this::complete);
        withToken.put("/api/order/history", this::history);
    }

    // ---- replies

    static JsonObject reply(boolean success, String message, JsonElement data) {
        JsonObject r = new JsonObject();
        r.addProperty("success", success);
        r.addProperty("message", message);
        r.add("data", data == null ? JsonNull.INSTANCE : data);
        return r;
    }

    static JsonObject ok(String message, JsonElement data) {
        return reply(true, message, data);
    }

    static JsonObject fail(String message) {
        return reply(false, message, JsonNull.INSTANCE);
    }

    // ---- accounts

    private JsonObject driverByLogin(Call c) {
        for (JsonObject d : drivers) {
            if (s(d, "account").equals(c.p("account")) && s(d, "passwd").equals(c.p("passwd"))) {
                return d;
            }
        }
        return null;
    }

    /**
     * Null for an unknown token, and also when no driver has the id the token maps to.
     */
    JsonObject driverByToken(String token) {
        Integer id = tokens.get(token);
        return id == null ? null : driver(id);
    }

    JsonObject driver(int id) {
        for (JsonObject d : drivers) {
            if (i(d, "id") == id) {
                return d;
            }
        }
        return null;
    }

    /** A driver as the other calls show it: everything but the password. */
    private static JsonObject view(JsonObject d) {
        // Works on a deep copy, so removing passwd leaves the stored driver unchanged.
        JsonObject v = d.deepCopy();
        v.remove("passwd");
        return v;
    }

    /**
     * For a valid login this returns the driver's uuid with code "1". A wrong login fails with
     * code "0". No token is issued either way.
     */
    private JsonObject queryCid(Call c) {
        JsonObject d = driverByLogin(c);
        JsonObject uuid = new JsonObject();
        if (d != null) {
            uuid.add("uuid", d.get("uuid"));
        }
        JsonObject r = d == null ? fail("账号或密码错误") : ok("", uuid);
        r.addProperty("code", d == null ? "0" : "1");
        return r;
    }

    private JsonObject login(Call c) {
        JsonObject d = driverByLogin(c);
        if (d == null) {
            return fail("账号或密码错误");
        }
        // With face recognition on, real_time_face_pic must name an uploaded file in uploadDir. An
        // empty name resolves to uploadDir itself, which is not a regular file, so the login
        // fails.
        if (s(config, "driver_face_recognition_enable").equals("1")
                && !Files.isRegularFile(uploadDir.resolve(c.p("real_time_face_pic")).normalize())) {
            return fail("请先上传人脸照片");
        }
        int id = i(d, "id");
        tokens.values().remove(id); // a new login ends the driver's earlier session
        // A random UUID with its dashes removed gives a 32-character hex token.
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, id);
        // Each login resets the start of today's online time in counts.
        loginTimes.put(id, System.currentTimeMillis());
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        data.add("push_tag", d.get("push_tag"));
        data.add("push_id", d.get("push_id"));
        data.add("driver", d.deepCopy());
        return ok("登录成功", data);
    }

    /**
     * The old password is checked before the new one. An empty new password, or one that doesn't
     * match new_pwd2, is rejected and nothing is changed.
     */
    private JsonObject changePwd(Call c) {
        if (!s(c.driver, "passwd").equals(c.p("pre_pwd"))) {
            return fail("原密码错误");
        }
        if (c.p("new_pwd").isEmpty() || !c.p("new_pwd").equals(c.p("new_pwd2"))) {
            return fail("两次输入的新密码不一致");
        }
        c.driver.addProperty("passwd", c.p("new_pwd"));
        return ok("密码修改成功", JsonNull.INSTANCE);
    }

    private JsonObject checkCode(Call c) {
        // Six digits, zero-padded: a draw of 4821 becomes "004821".
        String code = String.format("%06d", random.nextInt(1000000));
        checkCodes.put(c.p("phone"), code); // kept for the runs; no message is sent
        return ok("验证码已发送", JsonNull.INSTANCE);
    }

    /** A registration (REGIST_URL): kept as sent when the check code is the one kept for the phone. */
    private JsonObject register(Call c) {
        if (c.p("check_code").isEmpty() || !c.p("check_code").equals(checkCodes.get(c.p("phone")))) {
            return fail("验证码错误");
        }
        // The code is removed once it has been used, so each code registers one account.
        checkCodes.remove(c.p("phone"));
        JsonObject r = new JsonObject();
        // Every sent field is kept, check_code included. The timestamp added next overwrites a
        // sent field of the same name.
        for (Map.Entry<String, String> e : c.params.entrySet()) {
            r.addProperty(e.getKey(), e.getValue());
        }
        r.addProperty("timestamp", date("yyyy-MM-dd HH:mm:ss", 0));
        list("regist").add(r);
        return ok("注册成功，请等待审核", JsonNull.INSTANCE);
    }

    private JsonObject otherDrivers(Call c) {
        JsonArray list = new JsonArray();
        for (JsonObject d : drivers) {
            // Compares by identity, so the caller is left out only when c.driver is the very
            // object in drivers, as driverByToken returns it.
            if (d != c.driver) {
                list.add(view(d));
            }
        }
        return ok("", list);
    }

    /** The driver with the order counts the info screens read. */
    private JsonObject counts(JsonObject d) {
        String today = date("yyyy-MM-dd", 0);
        String month = date("yyyy-MM", 0);
        String lastMonth = date("yyyy-MM", -1);
        List<JsonObject> done = new ArrayList<>();
        for (JsonObject o : orders.values()) {
            if (i(o, "driver_id") == i(d, "id") && i(o, "state") >= 1 && i(o, "state") <= 3) {
                done.add(o);
            }
        }
        int dayTotal = 0;
        Map<Integer, Integer> current = new HashMap<>(), previous = new HashMap<>();
        for (JsonObject o : done) {
            String vie = s(o, "vie_timestamp");
            dayTotal += vie.startsWith(today) ? 1 : 0;
            // The checks are string prefixes, so an order grabbed last month counts in previous.
            // Older orders count only in all_total.
            Map<Integer, Integer> m = vie.startsWith(month) ? current : vie.startsWith(lastMonth) ? previous : null;
            if (m != null) {
                m.merge(i(o, "type"), 1, Integer::sum);
            }
        }
        int good = 0, bad = 0;
        for (JsonObject e : mine(evaluations, d)) {
            if (i(e, "type") == 1) {
                good++;
            } else {
                bad++;
            }
        }
        Long since = loginTimes.get(i(d, "id"));
        // Online time starts at the later of the last login and today's midnight in GMT+8. A login
        // at 23:00 yesterday read at 00:30 gives 30 minutes. A driver who never logged in gets 0.
        long start = Math.max(since == null ? System.currentTimeMillis() : since, startOfToday());
        JsonObject v = view(d);
        v.addProperty("all_total", done.size());
        v.addProperty("day_total", dayTotal);
        v.addProperty("good_count", good);
        v.addProperty("bad_count", bad);
        // Whole minutes, truncated.
        v.addProperty("today_online_timelen", (System.currentTimeMillis() - start) / 60000);
        v.add("current_month_count", typeCounts(current));
        v.add("pre_month_count", typeCounts(previous));
        return v;
    }

    /**
     * One {type, count} object per order type, in HashMap order, unsorted.
     */
    private static JsonArray typeCounts(Map<Integer, Integer> counts) {
        JsonArray a = new JsonArray();
        for (Map.Entry<Integer, Integer> e : counts.entrySet()) {
            JsonObject t = new JsonObject();
            t.addProperty("type", e.getKey());
            t.addProperty("count", e.getValue());
            a.add(t);
        }
        return a;
    }

    private JsonObject updateQrCode(Call c) {
        // Only keys that were sent are changed; a key sent with an empty value clears that code.
        for (String key : new String[]{"weixin_qrcode", "alipay_qrcode", "bank_qrcode", "other_qrcode"}) {
            if (c.params.containsKey(key)) {
                c.driver.addProperty(key, c.p(key));
            }
        }
        return ok("二维码已更新", JsonNull.INSTANCE);
    }

    private JsonObject ranking(Call c) {
        List<JsonObject> ranked = new ArrayList<>();
        for (JsonObject d : drivers) {
            ranked.add(counts(d));
        }
        // Sorts by all_total descending, then by points descending, so 5 orders rank above 3.
        // List.sort is stable, so full ties keep the order of drivers.
        ranked.sort(Comparator.comparingInt((JsonObject d) -> -i(d, "all_total"))
                .thenComparingInt(d -> -i(d, "points")));
        JsonArray top = new JsonArray();
        JsonObject self = null;
        for (int k = 0; k < ranked.size(); k++) {
            JsonObject r = new JsonObject();
            r.add("id", ranked.get(k).get("id"));
            r.addProperty("rank", k + 1);
            r.add("true_name", ranked.get(k).get("true_name"));
            // Only the first ten go into top_list, but self_rank is found at any position.
            if (k < 10) {
                top.add(r);
            }
            if (i(r, "id") == i(c.driver, "id")) {
                self = r;
            }
        }
        JsonObject data = new JsonObject();
        data.add("top_list", top);
        data.add("self_rank", self);
        return ok("", data);
    }

    // ---- money (a billing stand-in: nothing is ever paid)

    private JsonObject recharge(Call c) {
        // The amount is only checked here; it reaches nothing but the kept record.
        double amount = number(c.p("amount"));
        // Negated so that NaN fails as well: "abc" parses to NaN, and NaN > 0 is false.
        if (!(amount > 0)) {
            return fail("充值金额有误");
        }
        // Fills the fields of a WeChat Pay app request with random hex and the configured ids.
        // Nothing is signed or checked.
        JsonObject pay = new JsonObject();
        pay.add("appid", config.get("wx_app_appid"));
        pay.addProperty("partnerid", wxPartnerId);
        pay.addProperty("prepayid", "wx" + date("yyyyMMddHHmmss", 0) + hex(12));
        pay.addProperty("noncestr", hex(32));
        pay.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        pay.addProperty("package", "Sign=WXPay");
        pay.addProperty("sign", hex(32).toUpperCase());
        // prepayid and state join the form fields, so the recharge record keeps them.
        c.params.put("prepayid", pay.get("prepayid").getAsString());
        c.params.put("state", "unpaid");
        record("recharge", c, "");
        return ok("", pay);
    }

    private JsonObject withdraw(Call c) {
        BigDecimal amount;
        try {
            // Rounds to cents half up, so "12.345" becomes 12.35. Text that is not a number is
            // rejected.
            amount = new BigDecimal(c.p("amount").trim()).setScale(2, RoundingMode.HALF_UP);
        } catch (NumberFormatException e) {
            return fail("提现金额有误");
        }
        // Every driver must carry a balance field, or this throws.
        BigDecimal balance = c.driver.get("balance").getAsBigDecimal();
        if (amount.compareTo(BigDecimal.ONE) < 0) {
            return fail("提现金额最少1元");
        }
        if (amount.compareTo(balance) > 0) {
            return fail("余额不足");
        }
        // The new balance is stored back as a double.
        c.driver.addProperty("balance", balance.subtract(amount).doubleValue());
        JsonObject w = new JsonObject();
        w.add("driver_id", c.driver.get("id"));
        w.addProperty("type", 6);
        // Kept under the key "anount", spelled as the withdrawal list carries it.
        w.addProperty("anount", amount.doubleValue());
        // The serial number is the withdrawal list's size plus one, after the current time.
        w.addProperty("no", "TX" + date("yyyyMMddHHmmss", 0) + (list("withdrawal").size() + 1));
        w.addProperty("create_timestamp", date("yyyy-MM-dd HH:mm:ss", 0));
        // Inserted at the front, so the list runs newest first.
        list("withdrawal").add(0, w);
        return ok("提现申请已提交，请等待审核", JsonNull.INSTANCE);
    }

    // ---- orders

    private JsonObject isAllowListener(Call c) {
        // Returns the first order of this driver still in state 1 or 2, as data on a failed reply.
        for (JsonObject o : orders.values()) {
            if (i(o, "driver_id") == i(c.driver, "id") && (i(o, "state") == 1 || i(o, "state") == 2)) {
                return reply(false, "您有未完成的订单", o);
            }
        }
        return ok("", JsonNull.INSTANCE);
    }

    /** The grab: the first driver wins (code 2), later ones get the order as grabbed (code 3). */
    private JsonObject grab(Call c) {
        // An unparsable id is NaN, and (int) NaN is 0, so it looks up order 0.
        JsonObject o = orders.get((int) number(c.p("id")));
        JsonObject r;
        if (o == null) {
            // A missing order still answers success; only code "99" marks it.
            r = reply(true, "订单不存在", JsonNull.INSTANCE);
            r.addProperty("code", "99");
            return r;
        }
        int state = i(o, "state");
        if (state == 0) {
            JsonObject d = c.driver;
            o.addProperty("state", 1);
            o.addProperty("driver_state", 0);
            o.add("driver_id", d.get("id"));
            o.add("driver_true_name", d.get("true_name"));
            o.add("driver_phone", d.get("phone"));
            o.add("car_license_no", d.get("car_license_no"));
            o.addProperty("vie_timestamp", date("yyyy-MM-dd HH:mm:ss", 0));
            o.addProperty("assign_unix_timestamp", System.currentTimeMillis());
            // lat is stored as vie_location_x and lon as vie_location_y.
            o.addProperty("vie_location_x", number(c.p("lat")));
            o.addProperty("vie_location_y", number(c.p("lon")));
            o.addProperty("vie_location_desc", "");
            // Pushed to every driver as type 1, so the other grab screens learn the order is
            // taken.
            toAll("1", o);
        }
        // state holds the value read before the grab, so the winner gets "2". Orders in states 1
        // to 3 give "3" with the order, and states 4 and 5 give no data.
        String code = state == 0 ? "2" : state == 4 ? "4" : state == 5 ? "5" : "3";
        r = reply(true, state == 0 ? "抢单成功" : state == 4 ? "订单已取消" : state == 5 ? "订单已作废" : "订单已被抢",
                state == 4 || state == 5 ? JsonNull.INSTANCE : o);
        r.addProperty("code", code);
        return r;
    }

    private JsonObject findById(Call c) {
        // Any driver can read any order by id.
        JsonObject o = orders.get((int) number(c.p("id")));
        return o == null ? fail("订单不存在") : ok("", o);
    }

    private JsonObject myOrder(Call c) {
        // Null unless the order exists and belongs to the calling driver.
        JsonObject o = orders.get((int) number(c.p("id")));
        return o != null && i(o, "driver_id") == i(c.driver, "id") ? o : null;
    }

    private JsonObject submitPrice(Call c) {
        JsonObject o = myOrder(c);
        double price = number(c.p("price"));
        // A negative or unparsable price fails; fare later reads the cost_price stored here.
        if (o == null || !(price >= 0)) {
            return fail(o == null ? "订单不存在" : "金额有误");
        }
        o.addProperty("cost_price", price);
        return ok("提交成功", JsonNull.INSTANCE);
    }

    private JsonObject complete(Call c) {
        JsonObject o = myOrder(c);
        // States 1 to 3 are accepted. An order already in state 3 answers ok again and keeps its
        // first comp_timestamp.
        if (o == null || i(o, "state") < 1 || i(o, "state") > 3) {
            return fail(o == null ? "订单不存在" : "订单状态已改变");
        }
        if (i(o, "state") != 3) {
            o.addProperty("state", 3);
            o.addProperty("comp_timestamp", date("yyyy-MM-dd HH:mm:ss", 0));
        }
        return ok("订单已完成", JsonNull.INSTANCE);
    }

    private JsonObject history(Call c) {
        // A category of 0 or less lists every category. Orders in states 4 and 5 are included too.
        int category = (int) number(c.p("category"));
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : orders.values()) {
            if (i(o, "driver_id") == i(c.driver, "id") && i(o, "state") >= 1
                    && (category <= 0 || i(o, "category") == category)) {
                // Adding at the front reverses insertion order, so orders 1, 2 and 3 list as 3, 2,
                // 1.
                list.add(0, o);
            }
        }
        return page(list, c);
    }

    // ---- dispatch (the operator calls)

    JsonObject addOrder(JsonObject o) {
        // The order's own id is used when it has one, and an existing order with that id is
        // replaced. Otherwise it takes the next id: with ids up to 7 it gets 8.
        int id = o.has("id") ? i(o, "id") : nextOrderId;
        nextOrderId = Math.max(nextOrderId, id + 1);
        o.addProperty("id", id);
        if (!o.has("no")) {
            o.addProperty("no", "BN" + date("yyyyMMddHHmmss", 0) + id);
        }
        // Always reset to an ungrabbed order, then pushed as type 1 to every driver.
        o.addProperty("state", 0);
        o.addProperty("create_timestamp", date("yyyy-MM-dd HH:mm:ss.SSS", 0)); // the grab screens read the .SSS form
        o.addProperty("create_unix_timestamp", System.currentTimeMillis());
        orders.put(id, o);
        toAll("1", o);
        return o;
    }

    /** Voids (5) or cancels (4) an order; a void goes to every driver, a cancel to its driver. */
    JsonObject endOrder(int id, int state) {
        // Any state other than 5 is sent only to the order's driver, as type 10. Returns null when
        // the id is unknown.
        JsonObject o = orders.get(id);
        if (o != null) {
            o.addProperty("state", state);
            if (state == 5) {
                toAll("1", o);
            } else if (driver(i(o, "driver_id")) != null) {
                push("10", o, i(o, "driver_id"));
            }
        }
        return o;
    }

    /** The fare result (push type 7) for the order's driver. */
    JsonObject fare(int id, int state, String platform) {
        JsonObject o = orders.get(id);
        // Returns null without pushing when the order is unknown or has no existing driver.
        if (o == null || driver(i(o, "driver_id")) == null) {
            return null;
        }
        JsonObject f = new JsonObject();
        f.add("order_no", o.get("no"));
        f.addProperty("state", state);
        f.addProperty("order_id", id);
        f.addProperty("platform", platform);
        // Reads 0 when no price was submitted.
        f.addProperty("cost_price", o.has("cost_price") ? o.get("cost_price").getAsDouble() : 0);
        push("7", f, i(o, "driver_id"));
        return f;
    }

    /**
     * Publishes a push of any type to one driver (driverId > 0) or to all. A notice (type 4) joins
     * the notice list and an evaluation (type 6) the driver's evaluations, as the server keeps them.
     */
    void push(String type, JsonElement data, int driverId) {
        // The list keeps a copy with a timestamp added, while the push sends the data as it was
        // given.
        if (("4".equals(type) || "6".equals(type)) && data.isJsonObject()) {
            JsonObject kept = data.getAsJsonObject().deepCopy();
            if (!kept.has("timestamp")) {
                kept.addProperty("timestamp", date("yyyy-MM-dd HH:mm:ss", 0));
            }
            if ("6".equals(type)) {
                kept.addProperty("driver_id", driverId);
            }
            ("4".equals(type) ? notices : evaluations).add(kept);
        }
        List<String> ids = new ArrayList<>();
        for (JsonObject d : drivers) {
            // A driverId of 0 or less selects every driver. A driver without push_id adds an empty
            // id.
            if (driverId <= 0 || i(d, "id") == driverId) {
                ids.add(s(d, "push_id"));
            }
        }
        pusher.publish(ids, type, data);
    }

    private void toAll(String type, JsonObject order) {
        // Publishes a deep copy, so the pusher never holds the live order that later calls change.
        push(type, order.deepCopy(), 0);
    }

    // ---- kept records, uploads, locations

    List<JsonObject> list(String kind) {
        // The returned list is the stored one, so adding to it keeps the entry.
        return records.computeIfAbsent(kind, k -> new ArrayList<>());
    }

    private JsonObject record(String kind, Call c, String message) {
        JsonObject r = new JsonObject();
        for (Map.Entry<String, String> e : c.params.entrySet()) {
            // The token and cid fields are left out of the record. The driver_id and timestamp
            // added next overwrite sent fields of those names.
            if (!e.getKey().equals("token") && !e.getKey().equals("cid")) {
                r.addProperty(e.getKey(), e.getValue());
            }
        }
        r.add("driver_id", c.driver.get("id"));
        r.addProperty("timestamp", date("yyyy-MM-dd HH:mm:ss", 0));
        list(kind).add(r);
        return ok(message, JsonNull.INSTANCE);
    }

    /** Stores the uploaded files; their names are what the app appends to RESOURCES_URL. */
    private JsonArray save(Call c) throws Exception {
        JsonArray names = new JsonArray();
        for (Part part : c.files) {
            // Characters outside A-Z, a-z, 0-9, dot, underscore and dash become underscores: the
            // third upload of "my photo.jpg" is saved as "3_my_photo.jpg".
            String name = (++uploads) + "_" + part.filename.replaceAll("[^A-Za-z0-9._-]", "_");
            Files.write(uploadDir.resolve(name), part.data);
            names.add(name);
        }
        return names;
    }

    /**
     * An open route: the id comes from the form, not from a token. Every field except time is kept
     * as the sent text.
     */
    private JsonObject location(Call c) {
        JsonObject fix = new JsonObject();
        for (String key : new String[]{"id", "latitude", "longitude", "speed", "angle"}) {
            fix.addProperty(key, c.p(key));
        }
        fix.addProperty("time", System.currentTimeMillis());
        // An unparsable id is stored under 0.
        locations.put((int) number(c.p("id")), fix);
        JsonObject data = new JsonObject();
        data.addProperty("delay", 3000);
        return ok("", data);
    }

    // ---- helpers

    private List<JsonObject> mine(List<JsonObject> all, JsonObject driver) {
        // Filters by driver_id and keeps the list's order.
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : all) {
            if (i(o, "driver_id") == i(driver, "id")) {
                list.add(o);
            }
        }
        return list;
    }

    /** One page (page_number from 1) of a list: {list, lastPage}. */
    private static JsonObject page(List<JsonObject> all, Call c) {
        // A missing or unparsable page_number gives NaN, which casts to 0 and is raised to 1. With
        // 25 items, page 3 is indices 20 to 24 with lastPage true. A page past the end is empty,
        // with lastPage true.
        int page = Math.max(1, (int) number(c.p("page_number")));
        int from = Math.min(all.size(), (page - 1) * PAGE_SIZE);
        int to = Math.min(all.size(), from + PAGE_SIZE);
        JsonObject data = new JsonObject();
        data.add("list", array(all.subList(from, to)));
        data.addProperty("lastPage", to >= all.size());
        return ok("", data);
    }

    private static JsonArray array(List<JsonObject> list) {
        // Adds the stored objects themselves, not copies, so the answer shares them with the kept
        // data.
        JsonArray a = new JsonArray();
        for (JsonObject o : list) {
            a.add(o);
        }
        return a;
    }

    static int i(JsonObject o, String key) {
        JsonElement e = o.get(key);
        // Missing or null reads as 0, and fractions are truncated: 2.9 gives 2. A numeric string
        // also parses, but a non-numeric one throws.
        return e == null || e.isJsonNull() ? 0 : (int) e.getAsDouble();
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        // Missing or null reads as "", and a number reads as its string form.
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static double number(String text) {
        try {
            // Unparsable text gives NaN rather than throwing. Callers either cast NaN to 0 or test
            // it with a comparison that fails.
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    private String hex(int length) {
        StringBuilder sb = new StringBuilder();
        // One hex digit is appended per pass, so the result has exactly the requested length.
        while (sb.length() < length) {
            sb.append(Integer.toHexString(random.nextInt(16)));
        }
        return sb.toString();
    }

    private static final TimeZone ZONE = TimeZone.getTimeZone("Asia/Shanghai");

    /** Now (moved by the given months) in the app's zone, GMT+8. */
    static String date(String pattern, int months) {
        // Adding months clamps the day, so on the 31st a shift of -1 month gives the last day of
        // the month before.
        Calendar cal = Calendar.getInstance(ZONE);
        cal.add(Calendar.MONTH, months);
        // A new formatter is built on each call; SimpleDateFormat is not thread-safe, so none is
        // shared.
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setTimeZone(ZONE);
        return f.format(cal.getTime());
    }

    /**
     * Midnight of the current day in GMT+8, in epoch milliseconds.
     */
    private static long startOfToday() {
        Calendar cal = Calendar.getInstance(ZONE);
        cal.setTime(new Date());
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }
}
