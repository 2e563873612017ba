/*
 * A plain stand-in for the app's server, which can't be had: the paths BackendServer answers, each reading and
 * changing the in-memory data seeded from data.json. Payload shapes follow what the app's callers parse.
 */
package com.renvovik.hui313.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

import static com.renvovik.hui313.backend.BackendData.USER_EXT_FIELDS;
import static com.renvovik.hui313.backend.BackendData.USER_FIELDS;
import static com.renvovik.hui313.backend.BackendData.filter;
import static com.renvovik.hui313.backend.BackendData.find;
import static com.renvovik.hui313.backend.BackendData.findOrRefuse;
import static com.renvovik.hui313.backend.BackendData.nextId;
import static com.renvovik.hui313.backend.BackendData.now;
import static com.renvovik.hui313.backend.BackendData.number;
import static com.renvovik.hui313.backend.BackendData.object;
import static com.renvovik.hui313.backend.BackendData.page;
import static com.renvovik.hui313.backend.BackendData.pick;
import static com.renvovik.hui313.backend.BackendData.prepend;
import static com.renvovik.hui313.backend.BackendData.text;
import static com.renvovik.hui313.backend.BackendServer.array;

class BackendRoutes {

    private static final String APP = "/merchant/app/";
    private static final Map<String, BackendServer.Route> ROUTES = new HashMap<>();
    /** Paths that end with a path parameter: prefix -> route. */
    private static final Map<String, BackendServer.Route> PREFIX_ROUTES = new HashMap<>();

    static BackendServer.Route route(String path) {
        BackendServer.Route route = ROUTES.get(path);
        if (route == null) {
            for (Map.Entry<String, BackendServer.Route> entry : PREFIX_ROUTES.entrySet()) {
                if (path.startsWith(entry.getKey())) {
                    return entry.getValue();
                }
            }
        }
        return route;
    }

    private static void on(String path, BackendServer.Route route) {
        ROUTES.put(path, route);
    }

    private static BackendServer.Refusal refuse(String msg) {
        return new BackendServer.Refusal(msg);
    }

    private static JsonObject obj(Object... pairs) {
        JsonObject out = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            if (value instanceof JsonElement) {
                out.add((String) pairs[i], (JsonElement) value);
            } else if (value instanceof Number) {
                out.addProperty((String) pairs[i], (Number) value);
            } else if (value instanceof Boolean) {
                out.addProperty((String) pairs[i], (Boolean) value);
            } else {
                out.addProperty((String) pairs[i], value == null ? "" : value.toString());
            }
        }
        return out;
    }

    /** A list of the user (kept in the user's record under name). */
    private static JsonArray mine(BackendServer.Call call, String name) {
        return array(call.user, name);
    }

    private static JsonObject list(JsonArray items) {
        return obj("list", items);
    }

    // ---------------------------------------------------------------- SMS codes

    private static boolean isPhone(String phone) {
        return phone.matches("1\\d{10}");
    }

    /** Checks code against the one last sent to phone; consume=true uses it up. */
    private static void checkSmsCode(BackendServer.Call call, String phone, String code, boolean consume) {
        JsonObject codes = call.data.getAsJsonObject("smsCodes");
        if (code.isEmpty()) {
            throw refuse("请输入验证码");
        }
        if (!codes.has(phone) || !code.equals(text(codes.getAsJsonObject(phone), "code"))) {
            throw refuse("验证码错误");
        }
        if (consume) {
            codes.remove(phone);
        }
    }

    private static JsonObject loginReply(BackendServer.Call call, JsonObject user) {
        JsonObject reply = pick(user, USER_FIELDS);
        reply.addProperty("token", BackendServer.issueToken(call.data, user));
        return reply;
    }

    private static String areaName(JsonObject data, String id) {
        for (String tree : new String[]{"areas", "hfareas"}) {
            if (!data.has(tree)) {
                continue;
            }
            for (Map.Entry<String, JsonElement> level : data.getAsJsonObject(tree).entrySet()) {
                JsonObject area = find(level.getValue().getAsJsonArray(), "id", id);
                if (area != null) {
                    return text(area, "name");
                }
            }
        }
        return "";
    }

    /** Registers an order to pay (orders of the data, by orderNo); returns {orderNo, money}. */
    private static JsonObject newOrder(BackendServer.Call call, String kind, double money, JsonObject extra) {
        String orderNo = BackendData.orderNo();
        JsonObject order = extra == null ? new JsonObject() : extra;
        order.addProperty("orderNo", orderNo);
        order.addProperty("kind", kind);
        order.addProperty("money", money);
        order.addProperty("accountNo", text(call.user, "accountNo"));
        order.addProperty("payState", 0);
        order.addProperty("createTime", now());
        call.data.getAsJsonObject("orders").add(orderNo, order);
        return obj("orderNo", orderNo, "money", money);
    }

    /**
     * Marks an order of order/pay as paid (what the payment provider's notice would do) and applies it: VIP days,
     * promoter status, a terminal or mall order turning paid. Returns false for an unknown or already paid order.
     */
    static boolean completePayment(JsonObject data, String orderNo) {
        JsonObject orders = data.getAsJsonObject("orders");
        if (!orders.has(orderNo) || number(orders.getAsJsonObject(orderNo), "payState") == 1) {
            return false;
        }
        JsonObject order = orders.getAsJsonObject(orderNo);
        order.addProperty("payState", 1);
        JsonObject user = BackendData.userByAccountNo(data, text(order, "accountNo"));
        if (user == null) {
            return true;
        }
        switch (text(order, "kind")) {
            case "vip": {
                JsonObject card = find(array(data, "vipCards"), "id", text(order, "cardId"));
                int days = card == null ? 0 : (int) number(card, "vipTime");
                user.addProperty("vipState", 1);
                user.addProperty("vipDay", (int) number(user, "vipDay") + days);
                java.util.Calendar end = java.util.Calendar.getInstance();
                end.add(java.util.Calendar.DAY_OF_YEAR, (int) number(user, "vipDay"));
                user.addProperty("vipExpirationTime", new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.CHINA).format(end.getTime()));
                prepend(array(user, "vipRecords"), obj("vipName", card == null ? "" : text(card, "vipName"), "vipTime", days,
                        "price", number(order, "money"), "payType", (int) number(order, "payType"), "payTime", now()));
                break;
            }
            case "spreader":
                user.addProperty("accountType", 1);
                break;
            case "terminal": {
                JsonObject record = find(array(user, "terminalOrders"), "orderNo", orderNo);
                if (record != null) {
                    int payType = (int) number(order, "payType");
                    record.addProperty("payState", 1);
                    record.addProperty("payType", payType);
                    record.addProperty("state", 1);
                    // the merchant's own application shows how it was paid: its detail names 5 支付宝 and 6 微信
                    for (JsonElement info : array(user, "terminalApplyInfo")) {
                        JsonObject item = find(array(info.getAsJsonObject(), "list"), "id", text(record, "id"));
                        if (item != null) {
                            object(item, "detail").addProperty("payType", payType == 1 || payType == 5 ? 5 : 6);
                        }
                    }
                }
                break;
            }
            case "integral": {
                JsonObject record = find(array(user, "pointOrders"), "orderNo", orderNo);
                if (record != null) {
                    record.addProperty("orderState", 1);
                    array(user, "invoiceOrders").add(obj("id", text(record, "id"), "goodsName", text(record, "goodsName"),
                            "goodsImg", text(record, "goodsImg"), "orderMoney", number(record, "orderMoney"),
                            "createTime", now(), "choosed", false, "invoiced", 0));
                }
                break;
            }
            default:
                break;
        }
        return true;
    }

    private static JsonObject profitItem(BackendServer.Call call, int balanceType) {
        JsonObject profit = object(call.user, "profit");
        return object(profit, balanceType == 0 ? "other" : balanceType == 1 ? "account" : "spreader");
    }

    static {
        publicPaths();
        personalPaths();
        pointPaths();
        terminalPaths();
        promoterPaths();
        vipPaths();
        otherPaths();
    }

    // ---------------------------------------------------------------- public: login, register, config, lists

    private static void publicPaths() {
        on(APP + "public/config/get", call -> {
            String key = call.param("key");
            JsonObject config = call.data.getAsJsonObject("config");
            if (!config.has(key)) {
                throw refuse("配置不存在：" + key);
            }
            if (key.equals("polystone.qiniu.host")) {
                // The stand-in is the upload host too: what is uploaded is served with its pictures.
                return config.get(key).getAsString().replace("https://", BackendServer.baseUrl() + "/pictures/");
            }
            return config.get(key);
        });
        on(APP + "public/advert/list", call -> array(call.data, "adverts"));
        on(APP + "public/global/list", call -> page(call, array(call.data, "headlines")));
        on(APP + "public/system/notice", call -> call.data.get("systemNotice"));
        on(APP + "public/version/get", call -> call.data.get("version"));

        on(APP + "public/h5/smscode/get", call -> {
            String phone = call.param("phone");
            int type = call.intParam("type", 0);
            if (!isPhone(phone)) {
                throw refuse("请输入正确的手机号");
            }
            boolean registered = BackendData.userByPhone(call.data, phone) != null;
            if (type == 2 && !registered) {
                throw refuse("该手机号未注册");
            }
            if (type == 5 && registered) {
                throw refuse("该手机号已被使用");
            }
            String code = BackendServer.randomDigits(6);
            call.data.getAsJsonObject("smsCodes").add(phone, obj("code", code, "type", type, "time", now()));
            // The SMS as the phone shows it to its user (the start command's lines).
            System.out.println("   SMS to " + phone + ": 验证码 " + code);
            return null;
        });
        on(APP + "public/h5/smscode/check", call -> {
            checkSmsCode(call, call.param("phone"), call.param("code"), false);
            // A code checks only for the purpose (type) it was sent for.
            if (!call.param("type").equals(text(call.data.getAsJsonObject("smsCodes").getAsJsonObject(call.param("phone")), "type"))) {
                throw refuse("验证码错误");
            }
            return null;
        });

        on(APP + "public/login", call -> {
            String phone = call.param("phone");
            if (phone.isEmpty() || call.param("password").isEmpty()) {
                throw refuse("请输入手机号和密码");
            }
            JsonObject user = BackendData.userByPhone(call.data, phone);
            if (user == null) {
                throw refuse("该手机号未注册");
            }
            if (!BackendData.passwordMatches(text(user, "password"), call.param("password"))) {
                throw refuse("手机号或密码错误");
            }
            return loginReply(call, user);
        });
        on(APP + "public/logout", call -> {
            if (call.token != null) {
                call.data.getAsJsonObject("tokens").remove(call.token);
            }
            return null;
        });
        on(APP + "public/h5/register", call -> {
            String phone = call.param("phone");
            String password = call.param("password");
            String unionId = call.param("unionId");
            if (!isPhone(phone)) {
                throw refuse("请输入正确的手机号");
            }
            if (password.length() < 6) {
                throw refuse("请设置6-20位的数字字母组合密码");
            }
            checkSmsCode(call, phone, call.param("code"), false);
            String spreaderCode = call.param("spreaderCode");
            if (!spreaderCode.isEmpty() && BackendData.userBy(call.data, "spreaderCode", spreaderCode) == null
                    && !spreaderCode.equals(text(call.data.getAsJsonObject("config"), "default.spreader.code"))) {
                throw refuse("邀请码不存在");
            }
            JsonObject user = BackendData.userByPhone(call.data, phone);
            if (user != null) {
                // An existing phone may only take a WeChat account linked to it, with its own password.
                if (unionId.isEmpty() || !BackendData.passwordMatches(text(user, "password"), password)) {
                    throw refuse("该手机号已注册");
                }
            } else {
                JsonObject wxUser = unionId.isEmpty() ? null : BackendData.userBy(call.data, "unionId", unionId);
                user = wxUser != null ? wxUser : new JsonObject();
                if (wxUser == null) {
                    user.addProperty("accountNo", "A" + nextId(call.data));
                    user.addProperty("accountType", 0);
                    user.addProperty("empFlg", 0);
                    user.addProperty("env", 0);
                    user.addProperty("nickName", "用户" + phone.substring(7));
                    user.addProperty("createTime", now());
                    user.addProperty("newFlag", 1);
                    array(call.data, "users").add(user);
                }
                user.addProperty("phone", phone);
                user.addProperty("username", phone);
                user.addProperty("password", password);
                user.addProperty("spreaderCode", BackendServer.randomDigits(6));
                user.addProperty("inviterCode", spreaderCode);
                BackendData.completeUser(call.data, user);
                JsonObject inviter = BackendData.userBy(call.data, "spreaderCode", spreaderCode);
                if (inviter != null) {
                    user.add("superior", obj("realName", text(inviter, "realName"), "nickName", text(inviter, "nickName"),
                            "phone", text(inviter, "phone"), "photo", text(inviter, "photo"), "linkman", text(inviter, "weixinNo")));
                    prepend(array(inviter, "inviteRecords"), obj("nickName", text(user, "nickName"), "phone", phone,
                            "createTime", now(), "tradeTime", ""));
                    prepend(array(inviter, "members"), obj("accountNo", text(user, "accountNo"), "nickName", text(user, "nickName"),
                            "phone", phone, "state", 0, "createTime", now(), "realName", "", "list", new JsonArray()));
                    inviter.addProperty("newMerchantNum", (int) number(inviter, "newMerchantNum") + 1);
                }
            }
            if (!unionId.isEmpty()) {
                user.addProperty("unionId", unionId);
            }
            call.data.getAsJsonObject("smsCodes").remove(phone);
            return loginReply(call, user);
        });
        on(APP + "public/personal/set/password", call -> {
            String phone = call.param("phone");
            JsonObject user = BackendData.userByPhone(call.data, phone);
            if (user == null) {
                throw refuse("该手机号未注册");
            }
            String password = call.param("password");
            if (password.length() < 6) {
                throw refuse("请设置6-20位的数字字母组合密码");
            }
            checkSmsCode(call, phone, call.param("code"), true);
            user.addProperty("password", password);
            return null;
        });
        on(APP + "public/wxapp/login", call -> {
            String code = call.param("code");
            if (code.isEmpty()) {
                throw refuse("微信授权失败");
            }
            JsonObject wxCodes = call.data.getAsJsonObject("wxCodes");
            // The unionId comes from the seeded wxCodes table, or is made up as "union_" plus the
            // code, so any non-empty code is accepted. A real server exchanges the code with
            // WeChat's OAuth API to get the account's unionid.
            String unionId = wxCodes.has(code) ? wxCodes.get(code).getAsString() : "union_" + code;
            JsonObject user = BackendData.userBy(call.data, "unionId", unionId);
            if (user != null && !text(user, "phone").isEmpty()) {
                return loginReply(call, user);
            }
            // No phone bound yet: the app keeps the unionId and offers to link a phone (no token).
            JsonObject reply = obj("unionId", unionId, "accountType", 0, "empFlg", 0, "env", 0,
                    "nickName", "微信用户");
            return reply;
        });

        on(APP + "public/area/list", call -> areas(call, "areas"));
        on(APP + "public/hfarea/list", call -> areas(call, "hfareas"));
        on(APP + "public/logistics/list", call -> array(call.data, "logistics"));
        on(APP + "public/logistics/info", call -> {
            JsonObject tracks = object(call.data, "logisticsTracks");
            String logisticsNo = call.param("logisticsNo");
            return tracks.has(logisticsNo) ? tracks.getAsJsonArray(logisticsNo).deepCopy() : new JsonArray();
        });
        on(APP + "public/school/type", call -> array(call.data, "schoolTypes"));
        on(APP + "public/school/list", call -> page(call, filter(array(call.data, "school"), "type", call.param("type"))));
        on(APP + "public/school/sharetimes/add", call -> {
            JsonObject article = findOrRefuse(array(call.data, "school"), "id", call.param("id"), "文章");
            if (call.has("bnum")) {
                article.addProperty("browseTimes", (int) number(article, "browseTimes") + call.intParam("bnum", 1));
            }
            if (call.has("snum")) {
                article.addProperty("shareTimes", (int) number(article, "shareTimes") + call.intParam("snum", 1));
            }
            return null;
        });
        on(APP + "public/invite/pic/type", call -> array(call.data, "invitePicTypes"));
        on(APP + "public/invite/pic/list", call -> page(call, filter(array(call.data, "invitePics"), "parentId", call.param("parentId"))));
        on(APP + "public/invite/txt/list", call -> array(call.data, "inviteTxts"));
        on(APP + "public/order/pay", call -> {
            JsonObject order = call.data.getAsJsonObject("orders").has(call.param("orderNo"))
                    ? call.data.getAsJsonObject("orders").getAsJsonObject(call.param("orderNo")) : null;
            if (order == null) {
                throw refuse("订单不存在");
            }
            if (number(order, "payState") == 1) {
                throw refuse("订单已支付");
            }
            int payType = call.intParam("payType", 0);
            String money = String.format(java.util.Locale.US, "%.2f", number(order, "money"));
            order.addProperty("payType", payType);
            String payString;
            // The Alipay order string ends in a placeholder sign, so it cannot pass Alipay's
            // signature check; a real server signs this string with the merchant's RSA2 key. Only
            // payType is recorded, and the order keeps payState 0 until completePayment runs.
            if (payType == 1 || payType == 5) {
                payString = "app_id=2021000000000000&method=alipay.trade.app.pay&charset=utf-8&sign_type=RSA2"
                        + "&timestamp=" + now().replace(' ', '+') + "&version=1.0&biz_content="
                        + "{\"out_trade_no\":\"" + text(order, "orderNo") + "\",\"total_amount\":\"" + money
                        + "\",\"subject\":\"hui313\"}&sign=stand-in";
            } else if (payType == 2 || payType == 6) {
                // appId and partnerId are fixed values here, and prepayId, nonceStr and paySign
                // are random. With WeChat Pay, prepayId comes from WeChat Pay's unified-order
                // call, and paySign is a signature over these fields.
                payString = obj("appId", "YOUR_WECHAT_APP_ID", "partnerId", "1900000109",
                        "prepayId", "wx" + BackendServer.randomHex(28), "package", "Sign=WXPay",
                        "nonceStr", BackendServer.randomHex(32), "timeStamp", String.valueOf(System.currentTimeMillis() / 1000),
                        "paySign", BackendServer.randomHex(32).toUpperCase()).toString();
            } else {
                throw refuse("不支持的支付方式");
            }
            return obj("obj", payString);
        });
    }

    private static JsonArray areas(BackendServer.Call call, String tree) {
        String id = call.param("id");
        JsonObject levels = object(call.data, tree);
        String key = id.isEmpty() ? "0" : id;
        return levels.has(key) ? levels.getAsJsonArray(key).deepCopy() : new JsonArray();
    }

    // ---------------------------------------------------------------- personal: info, cards, addresses, messages

    private static void personalPaths() {
        on(APP + "personal/pinfo/get", call -> pick(call.user, USER_EXT_FIELDS));
        on(APP + "personal/pinfo/update", call -> {
            boolean changed = false;
            for (String field : new String[]{"weixinNo", "realName", "idcardNo", "nickName", "photo", "address"}) {
                if (call.params.containsKey(field)) {
                    call.user.addProperty(field, call.param(field));
                    changed = true;
                }
            }
            for (String field : new String[]{"provenceId", "cityId", "areaId"}) {
                if (call.params.containsKey(field)) {
                    String name = field.substring(0, field.length() - 2) + "Name";
                    call.user.addProperty(field, call.param(field));
                    call.user.addProperty(name, areaName(call.data, call.param(field)));
                    changed = true;
                }
            }
            if (!changed) {
                throw refuse("没有要修改的信息");
            }
            return null;
        });
        on(APP + "personal/index", call -> pick(call.user, "photo", "vipState", "vipExpirationTime", "spreaderCode"));
        on(APP + "personal/newflag", call -> {
            JsonObject flag = pick(call.user, "newFlag");
            call.user.addProperty("newFlag", 0); // new only on its first start
            return flag;
        });
        on(APP + "personal/msg/count", call -> {
            int unread = 0;
            for (JsonElement message : mine(call, "messages")) {
                if (number(message.getAsJsonObject(), "read") == 0) {
                    unread++;
                }
            }
            return obj("total", unread);
        });
        on(APP + "personal/msg/read", call -> {
            for (JsonElement message : mine(call, "messages")) {
                message.getAsJsonObject().addProperty("read", 1);
            }
            return null;
        });
        on(APP + "personal/msg/list", call -> {
            JsonArray messages = filter(mine(call, "messages"), "type", call.param("type"));
            return page(call, filter(messages, "ctype", call.param("ctype")));
        });
        on(APP + "personal/bind/wx", call -> {
            String unionId = call.required("unionId", "微信信息");
            JsonObject other = BackendData.userBy(call.data, "unionId", unionId);
            if (other != null && other != call.user && !text(other, "phone").isEmpty()) {
                throw refuse("该微信已绑定其他账号");
            }
            call.user.addProperty("unionId", unionId);
            return null;
        });
        on(APP + "personal/phone/update", call -> {
            String phone = call.param("phone");
            if (!isPhone(phone)) {
                throw refuse("请输入正确的手机号");
            }
            if (BackendData.userByPhone(call.data, phone) != null) {
                throw refuse("该手机号已被使用");
            }
            checkSmsCode(call, phone, call.param("code"), true);
            call.user.addProperty("phone", phone);
            call.user.addProperty("username", phone);
            return null;
        });
        on(APP + "personal/set/tradepwd", call -> {
            String password = call.param("password");
            if (password.length() < 6) {
                throw refuse("请设置6位交易密码");
            }
            checkSmsCode(call, call.param("phone").isEmpty() ? text(call.user, "phone") : call.param("phone"),
                    call.param("code"), true);
            call.user.addProperty("tradePwd", password);
            return null;
        });
        on(APP + "personal/check/tradepwd", call -> text(call.user, "tradePwd").isEmpty() ? "false" : "true");
        on(APP + "personal/spreader/get", call -> object(call.user, "superior"));
        on(APP + "personal/invite/list", call -> page(call, mine(call, "inviteRecords")));
        on(APP + "personal/invite/total", call -> {
            int valid = 0;
            for (JsonElement record : mine(call, "inviteRecords")) {
                if (!text(record.getAsJsonObject(), "tradeTime").isEmpty()) {
                    valid++;
                }
            }
            return obj("total", mine(call, "inviteRecords").size(), "valid", valid);
        });

        // addresses
        on(APP + "personal/address/list", call -> page(call, mine(call, "addresses")));
        on(APP + "personal/address/create", call -> {
            JsonObject address = new JsonObject();
            address.addProperty("id", nextId(call.data));
            fillAddress(call, address);
            mine(call, "addresses").add(address);
            return null;
        });
        on(APP + "personal/address/update", call -> {
            fillAddress(call, findOrRefuse(mine(call, "addresses"), "id", call.param("id"), "地址"));
            return null;
        });
        on(APP + "personal/address/delete", call -> {
            if (BackendData.remove(mine(call, "addresses"), "id", call.param("id")) == 0) {
                throw refuse("地址不存在");
            }
            return null;
        });

        // bank cards
        on(APP + "personal/card/list", call -> page(call, mine(call, "bankCards")));
        on(APP + "personal/bank/list", call -> array(call.data, "banks"));
        on(APP + "personal/card/bin", call -> {
            JsonObject bank = cardBank(call, call.required("cardNo", "银行卡号"));
            if (bank == null) {
                throw refuse("暂不支持该银行卡");
            }
            return bank;
        });
        on(APP + "personal/card/create", call -> {
            String cardNo = call.required("cardNo", "银行卡号").replace(" ", "");
            call.required("realName", "姓名");
            call.required("idcard", "身份证号");
            String phone = call.required("phone", "预留手机号");
            JsonObject bank = cardBank(call, cardNo);
            if (bank == null) {
                throw refuse("暂不支持该银行卡");
            }
            if (find(mine(call, "bankCards"), "fullCardNo", cardNo) != null) {
                throw refuse("该银行卡已绑定");
            }
            checkSmsCode(call, phone, call.param("code"), true);
            JsonObject card = obj("id", nextId(call.data), "bankName", text(bank, "bankName"),
                    "cardNo", cardNo.substring(0, 4) + " **** **** " + cardNo.substring(cardNo.length() - 4),
                    "url", text(bank, "url"), "fullCardNo", cardNo, "phone", phone,
                    "provinceId", call.param("provinceId"), "cityId", call.param("cityId"), "state", 1);
            mine(call, "bankCards").add(card);
            if (text(call.user, "realName").isEmpty()) {
                call.user.addProperty("realName", call.param("realName"));
            }
            if (text(call.user, "idcardNo").isEmpty()) {
                call.user.addProperty("idcardNo", call.param("idcard"));
            }
            return null;
        });
        on(APP + "personal/card/state", call -> {
            JsonObject card = find(mine(call, "bankCards"), "fullCardNo", call.param("cardNo").replace(" ", ""));
            return obj("state", card == null ? 2 : (int) number(card, "state"));
        });
        on(APP + "personal/card/delete", call -> {
            if (BackendData.remove(mine(call, "bankCards"), "id", call.param("id")) == 0) {
                throw refuse("银行卡不存在");
            }
            return null;
        });
        on(APP + "personal/idcardimg/state", call -> text(call.user, "idcardImgState"));
        on(APP + "personal/idcardimg/upload", call -> {
            call.user.addProperty("idcardImgFront", call.required("idcardImgFront", "身份证正面照"));
            call.user.addProperty("idcardImgBack", call.required("idcardImgBack", "身份证反面照"));
            call.user.addProperty("idcardImgState", "1");
            return null;
        });

        // withdrawals
        on(APP + "personal/withdraw/list", call -> page(call, mine(call, "withdrawals")));
        on(APP + "personal/withdraw/create", call -> {
            double money = call.doubleParam("money", 0);
            int balanceType = call.intParam("balanceType", 1);
            int cashType = call.intParam("cashType", 1);
            if (text(call.user, "tradePwd").isEmpty()) {
                throw refuse("请先设置交易密码");
            }
            if (!BackendData.passwordMatches(text(call.user, "tradePwd"), call.param("tradePwd"))) {
                throw refuse("交易密码错误");
            }
            JsonObject card = findOrRefuse(mine(call, "bankCards"), "id", call.param("cardId"), "银行卡");
            JsonObject limits = withdrawConfig(call, balanceType);
            JsonObject limit = object(limits, "limit");
            if (money <= 0 || money < number(limit, "min")) {
                throw refuse("提现金额不能低于" + number(limit, "min") + "元");
            }
            if (number(limit, "max") > 0 && money > number(limit, "max")) {
                throw refuse("提现金额不能高于" + number(limit, "max") + "元");
            }
            JsonObject item = profitItem(call, balanceType);
            if (money > number(item, "balance")) {
                throw refuse("可提现余额不足");
            }
            JsonObject way = object(limits, cashType == 0 ? "t0" : "t1");
            int feeType = (int) number(way, "feeType");
            double fee = feeType == 0 ? money * number(way, "feeRatio") : feeType == 1 ? number(way, "feeMoney")
                    : number(way, "feeMoney") + money * number(way, "feeRatio");
            fee = Math.round(fee * 100) / 100.0;
            if (number(way, "isOpen") != 1) {
                throw refuse(cashType == 0 ? "T0提现暂未开放" : "T1提现暂未开放");
            }
            item.addProperty("balance", Math.round((number(item, "balance") - money) * 100) / 100.0);
            item.addProperty("presentingMoney", number(item, "presentingMoney") + money);
            JsonObject record = obj("id", nextId(call.data), "orderNo", BackendData.orderNo(),
                    "transacType", cashType, "balanceTypeName", balanceType == 0 ? "其他收益" : balanceType == 1 ? "商户收益" : "推广收益",
                    "presentMoney", money, "fee", fee, "feeRatio", number(way, "feeRatio"), "feeMoney", number(way, "feeMoney"),
                    "cardId", text(card, "id"), "cardNo", text(card, "cardNo"), "bankName", text(card, "bankName"),
                    "url", text(card, "url"), "state", 0, "remark", "", "createTime", now(), "updateTime", now());
            prepend(mine(call, "withdrawals"), record);
            return null;
        });
        on(APP + "personal/withdraw/retry", call -> {
            JsonObject record = findOrRefuse(mine(call, "withdrawals"), "id", call.param("id"), "提现记录");
            JsonObject card = findOrRefuse(mine(call, "bankCards"), "id", call.param("cardId"), "银行卡");
            if (number(record, "state") != 4) {
                throw refuse("该提现无需重新提交");
            }
            record.addProperty("cardId", text(card, "id"));
            record.addProperty("cardNo", text(card, "cardNo"));
            record.addProperty("bankName", text(card, "bankName"));
            record.addProperty("url", text(card, "url"));
            record.addProperty("transacType", call.intParam("cashType", (int) number(record, "transacType")));
            record.addProperty("state", 0);
            record.addProperty("remark", "");
            record.addProperty("updateTime", now());
            return null;
        });
        on(APP + "reward/platform/index", call -> object(call.user, "profit"));

        on(APP + "personal/app/new/merchant/num", call -> obj("merchantNum", (int) number(call.user, "newMerchantNum")));
        on(APP + "personal/app/new/merchant/read", call -> {
            call.user.addProperty("newMerchantNum", 0);
            return null;
        });
    }

    private static void fillAddress(BackendServer.Call call, JsonObject address) {
        String name = call.required("consigneeName", "收货人");
        String phone = call.required("consigneePhone", "手机号");
        if (!isPhone(phone)) {
            throw refuse("手机号错误");
        }
        String detail = call.required("consigneeAddress", "详细地址");
        address.addProperty("consigneeName", name);
        address.addProperty("consigneePhone", phone);
        for (String level : new String[]{"Province", "City", "Area"}) {
            String id = call.param("consignee" + level + "Id");
            address.addProperty("consignee" + level + "Id", id);
            address.addProperty("consignee" + level + "Name", areaName(call.data, id));
        }
        address.addProperty("consigneeAddress", detail);
        int isDefault = call.intParam("isDefault", 0);
        if (isDefault == 1) {
            for (JsonElement other : mine(call, "addresses")) {
                other.getAsJsonObject().addProperty("isDefault", 0);
            }
        }
        address.addProperty("isDefault", isDefault);
    }

    /** The bank of a card number by its leading digits (cardBins of the data), as BankCardMatch. */
    private static JsonObject cardBank(BackendServer.Call call, String cardNo) {
        cardNo = cardNo.replace(" ", "");
        if (!cardNo.matches("\\d{12,19}")) {
            throw refuse("请输入正确的银行卡号");
        }
        for (JsonElement element : array(call.data, "cardBins")) {
            JsonObject bin = element.getAsJsonObject();
            if (cardNo.startsWith(text(bin, "prefix"))) {
                return pick(bin, "bankName", "url");
            }
        }
        return null;
    }

    private static JsonObject withdrawConfig(BackendServer.Call call, int balanceType) {
        JsonObject config = call.data.getAsJsonObject("config").getAsJsonObject("withdrawal.base.setting");
        return object(config, balanceType == 0 ? "other" : balanceType == 1 ? "account" : "spreader");
    }

    // ---------------------------------------------------------------- points mall, exchange, invoices

    private static void pointPaths() {
        on(APP + "integral/remainder/get", call -> obj("integral", (int) number(call.user, "integral")));
        on(APP + "integral/detail/list", call -> {
            JsonArray terms = new JsonArray();
            String month = call.param("month");
            JsonArray types = call.has("typeList") ? JsonParser.parseString(call.param("typeList")).getAsJsonArray() : null;
            for (JsonElement element : mine(call, "pointTerms")) {
                JsonObject term = element.getAsJsonObject();
                if (!month.isEmpty() && !text(term, "createTime").replace("-", "").startsWith(month)) {
                    continue;
                }
                if (types != null && types.size() > 0 && !containsText(types, text(term, "type"))) {
                    continue;
                }
                terms.add(term);
            }
            return page(call, terms);
        });
        on(APP + "integral/goods/list", call -> page(call, filter(array(call.data, "goods"), "goodsType", call.param("goodsType"))));
        on(APP + "integral/goods/get", call -> findOrRefuse(array(call.data, "goods"), "id", call.param("id"), "商品"));
        on(APP + "integral/order/create", call -> {
            JsonObject goods = findOrRefuse(array(call.data, "goods"), "id", call.param("goodsId"), "商品");
            int num = Math.max(1, call.intParam("goodsNum", 1));
            if (number(goods, "goodsStock") < num) {
                throw refuse("库存不足");
            }
            boolean needsAddress = number(goods, "goodsType") == 0;
            if (needsAddress && (!call.has("consigneeName") || !call.has("consigneePhone") || !call.has("consigneeAddress"))) {
                throw refuse("请填写收货信息");
            }
            JsonObject record = obj("id", nextId(call.data), "orderNo", BackendData.orderNo(),
                    "goodsId", text(goods, "id"), "goodsName", text(goods, "goodsName"), "goodsImg", text(goods, "goodsImg"),
                    "goodsType", (int) number(goods, "goodsType"), "paymentType", (int) number(goods, "paymentType"),
                    "goodsNum", num, "orderIntegral", 0, "orderMoney", 0, "orderState", 0,
                    "consigneeName", call.param("consigneeName"), "consigneePhone", call.param("consigneePhone"),
                    "consigneeAddress", areaName(call.data, call.param("consigneeProvinceId"))
                            + areaName(call.data, call.param("consigneeCityId"))
                            + areaName(call.data, call.param("consigneeAreaId")) + call.param("consigneeAddress"),
                    "logisticsType", 0, "logisticsName", "", "logisticsNo", "", "createTime", now());
            if (number(goods, "paymentType") == 1) {
                boolean promoter = number(call.user, "accountType") == 1;
                double price = number(goods, promoter ? "promoterPrice" : "businessPrice");
                if (price <= 0) {
                    price = number(goods, "goodsMoney");
                }
                double money = Math.round(price * num * 100) / 100.0;
                record.addProperty("orderMoney", money);
                JsonObject order = newOrder(call, "integral", money, obj("recordId", text(record, "id")));
                record.addProperty("orderNo", text(order, "orderNo"));
                prepend(mine(call, "pointOrders"), record);
                return order;
            }
            int cost = (int) number(goods, "goodsIntegral") * num;
            if (number(call.user, "integral") < cost) {
                throw refuse("积分不足");
            }
            call.user.addProperty("integral", (int) number(call.user, "integral") - cost);
            goods.addProperty("goodsStock", (int) number(goods, "goodsStock") - num);
            record.addProperty("orderIntegral", -cost);
            record.addProperty("orderState", 1);
            prepend(mine(call, "pointOrders"), record);
            if (number(goods, "rewardDays") > 0) {
                call.user.addProperty("vipState", 1);
            }
            prepend(mine(call, "pointTerms"), obj("content", "兑换" + text(goods, "goodsName"), "integral", -cost,
                    "membersDay", 0, "type", "11", "createTime", now()));
            return null;
        });
        PREFIX_ROUTES.put(APP + "integral/order/remove/", call -> {
            String orderNo = call.path.substring((APP + "integral/order/remove/").length());
            JsonObject record = findOrRefuse(mine(call, "pointOrders"), "orderNo", orderNo, "订单");
            if (number(record, "orderState") != 0) {
                throw refuse("订单已支付，不能取消");
            }
            BackendData.remove(mine(call, "pointOrders"), "orderNo", orderNo);
            call.data.getAsJsonObject("orders").remove(orderNo);
            return null;
        });
        on(APP + "integral/order/list", call -> page(call, mine(call, "pointOrders")));
        on(APP + "integral/order/get", call -> findOrRefuse(mine(call, "pointOrders"), "id", call.param("id"), "订单"));

        on(APP + "integral/invoice/order/list", call -> page(call, filter(mine(call, "invoiceOrders"), "invoiced", "0")));
        on(APP + "integral/invoice/list", call -> page(call, mine(call, "invoices")));
        on(APP + "integral/invoice/get", call -> findOrRefuse(mine(call, "invoices"), "id", call.param("id"), "发票"));
        on(APP + "integral/invoice/order", call -> {
            JsonObject invoice = findOrRefuse(mine(call, "invoices"), "id", call.param("id"), "发票");
            return array(invoice, "orders");
        });
        on(APP + "integral/invoice/create", call -> {
            String[] ids = call.required("ids", "开票订单").split(",");
            String title = call.required("invoiceTitle", "发票抬头");
            String phone = call.required("consigneePhone", "手机号");
            int invoiceType = call.intParam("invoiceType", 0);
            int invoiceStyle = call.intParam("invoiceStyle", 0);
            if (invoiceType == 1 && !call.has("tallageNo")) {
                throw refuse("请填写税号");
            }
            JsonArray orders = new JsonArray();
            double total = 0;
            for (String id : ids) {
                JsonObject order = findOrRefuse(mine(call, "invoiceOrders"), "id", id.trim(), "订单");
                if (number(order, "invoiced") == 1) {
                    throw refuse("订单已开票");
                }
                order.addProperty("invoiced", 1);
                total += number(order, "orderMoney");
                orders.add(obj("goodsName", text(order, "goodsName"), "goodsImg", text(order, "goodsImg"),
                        "goodsMoney", number(order, "orderMoney"), "createTime", text(order, "createTime")));
            }
            JsonObject invoice = obj("id", nextId(call.data), "invoiceType", invoiceType,
                    "invoiceStyle", String.valueOf(invoiceStyle), "invoiceTitle", title, "tallageNo", call.param("tallageNo"),
                    "invoiceMoney", Math.round(total * 100) / 100.0, "orderNum", ids.length,
                    "consigneeName", call.param("consigneeName"), "consigneePhone", phone,
                    "consigneeEmail", call.param("consigneeEmail"), "consigneeAddress", call.param("consigneeAddress"),
                    "createTime", now(), "orders", orders);
            prepend(mine(call, "invoices"), invoice);
            return null;
        });
    }

    private static boolean containsText(JsonArray values, String value) {
        for (JsonElement element : values) {
            if (element.isJsonPrimitive() && element.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- merchant terminals

    private static void terminalPaths() {
        on(APP + "product/list", call -> {
            JsonArray products = array(call.data, "products").deepCopy();
            for (JsonElement element : products) {
                JsonObject product = element.getAsJsonObject();
                int applied = 0;
                for (JsonElement order : filter(mine(call, "terminalOrders"), "bussineId", text(product, "id"))) {
                    applied += (int) number(order.getAsJsonObject(), "applyNum");
                }
                product.addProperty("applyCount", Math.max(0, (int) number(product, "restrictCount") - applied));
            }
            return products;
        });
        on(APP + "terminal/apply/index2", call -> mine(call, "terminalApplyInfo"));
        on(APP + "terminal/apply/judge", call -> {
            String bussineId = call.required("bussineId", "业务");
            JsonObject product = findOrRefuse(array(call.data, "products"), "id", bussineId, "业务");
            int applied = 0;
            int inactive = 0;
            for (JsonElement element : mine(call, "terminalApplyInfo")) {
                JsonObject info = element.getAsJsonObject();
                if (bussineId.equals(text(info, "bussineId")) && number(info, "state") != -1
                        && number(info, "isApplyMore") == 0) {
                    return obj("state", 1);
                }
                for (JsonElement item : array(info, "list")) {
                    applied += bussineId.equals(text(item.getAsJsonObject(), "bussineId")) ? 1 : 0;
                    inactive += number(item.getAsJsonObject(), "activityState") == 0 ? 1 : 0;
                }
            }
            // 2: this product's limit reached; 3: too many terminals not yet activated
            if (applied >= number(product, "restrictCount")) {
                return obj("state", 2);
            }
            if (inactive >= number(call.data, "inactiveTerminalLimit")) {
                return obj("state", 3);
            }
            return obj("state", 0);
        });
        on(APP + "terminal/apply/price", call -> {
            JsonObject product = findOrRefuse(array(call.data, "products"), "id", call.param("bussineId"), "业务");
            return obj("deposit", number(product, "deposit"));
        });
        on(APP + "terminal/apply/get", call -> {
            for (JsonElement element : mine(call, "terminalApplyInfo")) {
                JsonObject item = find(array(element.getAsJsonObject(), "list"), "id", call.param("id"));
                if (item != null) {
                    return object(item, "detail");
                }
            }
            throw refuse("申领记录不存在");
        });
        on(APP + "reward/bussine/trade/list", call -> page(call, filter(mine(call, "tradeDetails"), "bussineId", call.param("bussineId"))));
        on(APP + "reward/bussine/trade/total", call -> {
            double amount = 0;
            double profit = 0;
            double cntProfit = 0;
            for (JsonElement element : filter(mine(call, "tradeDetails"), "bussineId", call.param("bussineId"))) {
                amount += number(element.getAsJsonObject(), "tradeAmount");
                profit += number(element.getAsJsonObject(), "profit");
                cntProfit += number(element.getAsJsonObject(), "cntProfit");
            }
            return obj("tradeAmount", Math.round(amount * 100) / 100.0, "profit", Math.round(profit * 100) / 100.0,
                    "cntProfit", Math.round(cntProfit * 100) / 100.0);
        });
        on(APP + "terminal/spreader/apply/create", call -> {
            JsonObject product = findOrRefuse(array(call.data, "products"), "id", call.param("bussineId"), "业务");
            int num = call.intParam("num", 0);
            int type = call.intParam("type", 1);
            if (num <= 0) {
                throw refuse("请选择申领数量");
            }
            if (!call.has("provinceName") || !call.has("address")) {
                throw refuse("请填写收货地址");
            }
            double unit = type == 0 ? number(product, "deposit") : number(product, "spreaderDeposit");
            double money = Math.round(unit * num * 100) / 100.0;
            String address = call.param("provinceName") + call.param("cityName") + call.param("areaName") + call.param("address");
            JsonObject order = newOrder(call, "terminal", money, obj("bussineId", text(product, "id"), "num", num, "type", type));
            JsonObject record = obj("id", nextId(call.data), "orderNo", text(order, "orderNo"), "bussineId", text(product, "id"),
                    "title", text(product, "bizName"), "img", text(product, "imgs"), "applyNum", num, "applyAmount", money,
                    "address", address, "state", 0, "exeState", 0, "payState", money > 0 ? 0 : 1, "payType", 0,
                    "logisticsType", 0, "logisticsName", "", "logisticsNo", "", "createTime", now(), "details", new JsonArray());
            prepend(mine(call, "terminalOrders"), record);
            if (type == 0) {
                for (JsonElement element : mine(call, "terminalApplyInfo")) {
                    JsonObject info = element.getAsJsonObject();
                    if (text(product, "id").equals(text(info, "bussineId"))) {
                        info.addProperty("state", 0);
                        array(info, "list").add(obj("id", text(record, "id"), "bizName", text(product, "bizName"),
                                "bussineId", text(product, "id"), "state", 0, "activityState", 0,
                                "detail", obj("payType", 0, "terminalNo", "", "activationState", 0, "state", 0,
                                        "applyAmount", money, "backState", 0, "createTime", now(),
                                        "spreaderName", text(object(call.user, "superior"), "realName"),
                                        "spreaderPhone", text(object(call.user, "superior"), "phone"))));
                    }
                }
            }
            return order;
        });
        on(APP + "terminal/spreader/apply/list", call -> page(call, filter(mine(call, "terminalOrders"), "bussineId", call.param("bussineId"))));
        on(APP + "terminal/apply/relation", call -> {
            JsonObject order = findOrRefuse(mine(call, "terminalOrders"), "id", call.param("id"), "订单");
            return filter(array(order, "details"), "terminalNo", call.param("terminalNo"));
        });
    }

    // ---------------------------------------------------------------- promoter: dashboard, members, transfer, deliver

    private static void promoterPaths() {
        on(APP + "spreader/index/data", call -> obj(
                "applyNum", String.valueOf(filter(mine(call, "transferMerchants"), "state", "0").size()),
                "deliverNum", String.valueOf(filter(mine(call, "deliverMerchants"), "state", "0").size()),
                "totalApplyCount", String.valueOf(mine(call, "terminals").size()),
                "totalUsers", String.valueOf(mine(call, "members").size())));
        on(APP + "spreader/index/reve/data", call -> object(call.user, "chartData"));
        on(APP + "spreader/biz/data", call -> {
            JsonArray out = new JsonArray();
            for (JsonElement element : mine(call, "bizData")) {
                JsonObject biz = element.getAsJsonObject().deepCopy();
                String bussineId = text(biz, "bussineId");
                int transferred = 0;
                int activated = 0;
                JsonArray terminals = filter(mine(call, "terminals"), "bussineId", bussineId);
                for (JsonElement terminal : terminals) {
                    transferred += number(terminal.getAsJsonObject(), "transferState") == 1 ? 1 : 0;
                    activated += number(terminal.getAsJsonObject(), "activationState") == 1 ? 1 : 0;
                }
                JsonArray delivers = filter(mine(call, "deliverMerchants"), "bussineId", bussineId);
                int waiting = filter(delivers, "state", "0").size();
                biz.addProperty("totalTerminal", terminals.size());
                biz.addProperty("spreaderNotTransfer", terminals.size() - transferred);
                biz.addProperty("speaderTransfer", transferred);
                biz.addProperty("activateNum", activated);
                biz.addProperty("notActivateNum", terminals.size() - activated);
                JsonArray merchants = filter(mine(call, "transferMerchants"), "bussineId", bussineId);
                biz.addProperty("noTransferNum", filter(merchants, "state", "0").size());
                biz.addProperty("transferNum", filter(merchants, "state", "1").size());
                biz.addProperty("waitDeliver", waiting);
                biz.addProperty("noWaitDeliver", delivers.size() - waiting);
                out.add(biz);
            }
            return out;
        });
        on(APP + "spreader/member/list2", call -> page(call, filter(mine(call, "members"), "state", call.param("state"))));
        on(APP + "spreader/member/get", call ->
                findOrRefuse(mine(call, "members"), "accountNo", call.param("accountNo"), "商户"));
        on(APP + "spreader/apply/create", call -> {
            String realName = call.required("realName", "真实姓名");
            call.required("address", "详细地址");
            if (number(call.user, "accountType") == 1) {
                throw refuse("您已经是推广员");
            }
            call.user.addProperty("realName", realName);
            for (String field : new String[]{"provenceId", "cityId", "areaId"}) {
                call.user.addProperty(field, call.param(field));
                call.user.addProperty(field.substring(0, field.length() - 2) + "Name", areaName(call.data, call.param(field)));
            }
            call.user.addProperty("address", call.param("address"));
            if (call.has("weixinNo")) {
                call.user.addProperty("weixinNo", call.param("weixinNo"));
            }
            double fee = number(call.data.getAsJsonObject("config").getAsJsonObject("spreader.base.setting"), "spreaderFee");
            return newOrder(call, "spreader", fee, obj("bussineId", call.param("bussineId"), "bussineNum", call.param("bussineNum")));
        });

        on(APP + "terminal/spreader/list", call -> {
            JsonArray terminals = filter(mine(call, "terminals"), "bussineId", call.param("bussineId"));
            terminals = filter(terminals, "activationState", call.param("activationState"));
            terminals = filter(terminals, "transferState", call.param("transferState"));
            if (call.has("terminalNo")) {
                JsonArray matching = new JsonArray();
                for (JsonElement terminal : terminals) {
                    if (text(terminal.getAsJsonObject(), "terminalNo").contains(call.param("terminalNo"))) {
                        matching.add(terminal);
                    }
                }
                terminals = matching;
            }
            return page(call, terminals);
        });
        on(APP + "terminal/get", call ->
                findOrRefuse(mine(call, "terminals"), "terminalNo", call.param("terminalNo"), "终端"));
        on(APP + "terminal/userful/list", call -> {
            JsonArray free = new JsonArray();
            for (JsonElement element : filter(mine(call, "terminals"), "bussineId", call.param("bussineId"))) {
                JsonObject terminal = element.getAsJsonObject();
                if (number(terminal, "transferState") == 0 && text(terminal, "terminalNo").contains(call.param("terminalNo"))) {
                    free.add(obj("terminalNo", text(terminal, "terminalNo")));
                }
            }
            return page(call, free);
        });
        on(APP + "terminal/transfer/list", call -> merchantsPage(call, "transferMerchants"));
        on(APP + "terminal/transfer/get", call -> {
            JsonObject merchant = findOrRefuse(mine(call, "transferMerchants"), "id", call.param("id"), "商户");
            return object(merchant, "detail");
        });
        on(APP + "terminal/transfer/confirm", call -> {
            JsonObject merchant = findOrRefuse(mine(call, "transferMerchants"), "id", call.param("id"), "商户");
            JsonArray nos;
            try {
                nos = JsonParser.parseString(call.required("nos", "终端")).getAsJsonArray();
            } catch (RuntimeException e) {
                throw refuse("终端编号格式错误");
            }
            if (nos.size() == 0) {
                throw refuse("请选择终端");
            }
            String bussineId = call.param("bussineId");
            for (JsonElement no : nos) {
                JsonObject terminal = find(mine(call, "terminals"), "terminalNo", no.getAsString());
                if (terminal == null || !bussineId.equals(text(terminal, "bussineId")) || number(terminal, "transferState") == 1) {
                    throw refuse("终端" + no.getAsString() + "不可划拨");
                }
            }
            JsonObject detail = object(merchant, "detail");
            for (JsonElement no : nos) {
                JsonObject terminal = find(mine(call, "terminals"), "terminalNo", no.getAsString());
                terminal.addProperty("transferState", 1);
                terminal.addProperty("transferTime", now());
                terminal.addProperty("realName", text(detail, "realName"));
                terminal.addProperty("nickName", text(merchant, "nickName"));
                terminal.addProperty("phone", text(merchant, "phone"));
            }
            merchant.addProperty("state", 1);
            merchant.addProperty("updateTime", now());
            detail.addProperty("terminalNo", nos.get(0).getAsString());
            detail.addProperty("state", 1);
            detail.addProperty("transferTime", now());
            JsonObject deliver = find(mine(call, "deliverMerchants"), "id", text(merchant, "id"));
            if (deliver == null) {
                deliver = obj("id", text(merchant, "id"), "bussineId", bussineId, "nickName", text(merchant, "nickName"),
                        "phone", text(merchant, "phone"), "createTime", text(merchant, "createTime"),
                        "logisticsTime", "", "detail", new JsonObject());
                prepend(mine(call, "deliverMerchants"), deliver);
            }
            deliver.addProperty("state", 0);
            deliver.addProperty("transferTime", now());
            JsonObject deliverDetail = object(deliver, "detail");
            for (String field : new String[]{"accountNo", "realName", "nickName", "phone", "address", "createTime"}) {
                deliverDetail.addProperty(field, text(detail, field));
            }
            deliverDetail.addProperty("terminalNo", nos.get(0).getAsString());
            deliverDetail.addProperty("state", 0);
            deliverDetail.addProperty("transferTime", now());
            return obj("address", text(detail, "address"));
        });
        on(APP + "terminal/deliver/list", call -> merchantsPage(call, "deliverMerchants"));
        on(APP + "terminal/deliver/get", call -> {
            JsonObject merchant = findOrRefuse(mine(call, "deliverMerchants"), "id", call.param("id"), "商户");
            return object(merchant, "detail");
        });
        on(APP + "terminal/deliver/confirm", call -> {
            JsonObject merchant = findOrRefuse(mine(call, "deliverMerchants"), "id", call.param("id"), "商户");
            int logisticsType = call.intParam("logisticsType", 0);
            if (logisticsType == 0 && (!call.has("logisticsName") || !call.has("logisticsNo"))) {
                throw refuse("请填写物流公司和物流单号");
            }
            if (number(merchant, "state") == 1) {
                throw refuse("已发货");
            }
            merchant.addProperty("state", 1);
            merchant.addProperty("logisticsTime", now());
            JsonObject detail = object(merchant, "detail");
            detail.addProperty("state", 1);
            detail.addProperty("logisticsType", logisticsType);
            detail.addProperty("logisticsName", call.param("logisticsName"));
            detail.addProperty("logisticsNo", call.param("logisticsNo"));
            detail.addProperty("logisticsTime", now());
            return null;
        });
    }

    private static JsonObject merchantsPage(BackendServer.Call call, String name) {
        JsonArray merchants = filter(mine(call, name), "bussineId", call.param("bussineId"));
        merchants = filter(merchants, "state", call.param("state"));
        if (call.has("phone")) {
            JsonArray matching = new JsonArray();
            for (JsonElement merchant : merchants) {
                if (text(merchant.getAsJsonObject(), "phone").contains(call.param("phone"))) {
                    matching.add(merchant);
                }
            }
            merchants = matching;
        }
        return page(call, merchants);
    }

    // ---------------------------------------------------------------- VIP

    private static void vipPaths() {
        on(APP + "vip/index", call -> {
            JsonObject info = pick(call.user, "nickName", "vipExpirationTime", "vipState");
            info.add("data", array(call.data, "vipRates").deepCopy());
            return info;
        });
        on(APP + "vip/ratio", call -> array(call.data, "vipRatio"));
        on(APP + "vip/card/list", call -> {
            JsonObject reply = obj("list", array(call.data, "vipCards").deepCopy());
            reply.addProperty("vipDay", (int) number(call.user, "vipDay"));
            return reply;
        });
        on(APP + "vip/card/order/create", call -> {
            JsonObject card = findOrRefuse(array(call.data, "vipCards"), "id", call.param("id"), "会员卡");
            JsonObject order = newOrder(call, "vip", number(card, "price"), obj("cardId", text(card, "id")));
            return obj("orderNo", text(order, "orderNo"));
        });
        on(APP + "vip/card/order/list", call -> page(call, mine(call, "vipRecords")));
        on(APP + "vip/invite/possible/list", call -> page(call, mine(call, "intentionFriends")));
        on(APP + "vip/invite/possible/num", call -> obj("possibleNum", (int) number(call.user, "possibleNum")));
        on(APP + "vip/invite/possible/read", call -> {
            call.user.addProperty("possibleNum", 0);
            return null;
        });
        on(APP + "vip/assist/apply", call -> {
            if (currentAssist(call) != null) {
                throw refuse("您已有进行中的助力");
            }
            JsonObject friend = object(call.data.getAsJsonObject("config").getAsJsonObject("polystone.vip.base.setting"), "friend");
            JsonObject record = obj("id", nextId(call.data), "num", 0, "target", (int) number(friend, "friendNum"),
                    "rewardDays", (int) number(friend, "rewardDays"), "state", 0, "createTime", now(),
                    "endTime", System.currentTimeMillis() + 24L * 3600 * 1000, "friends", new JsonArray());
            prepend(mine(call, "vipAssists"), record);
            return text(record, "id");
        });
        on("/merchant/h5/vip/assist/going", call -> {
            JsonObject record = currentAssist(call);
            if (record == null) {
                return null;
            }
            long lastTime = (record.get("endTime").getAsLong() - System.currentTimeMillis()) / 1000;
            return obj("id", text(record, "id"), "num", (int) number(record, "num"), "target", (int) number(record, "target"),
                    "lastTime", lastTime);
        });
        on("/merchant/h5/vip/assist/list", call -> {
            currentAssist(call);
            JsonArray records = new JsonArray();
            for (JsonElement element : mine(call, "vipAssists")) {
                if (number(element.getAsJsonObject(), "state") == 0) {
                    continue; // the running one is assist/going's
                }
                JsonObject record = pick(element.getAsJsonObject(), "id", "num", "target", "rewardDays", "state", "createTime");
                records.add(record);
            }
            return page(call, records);
        });
        on("/merchant/h5/vip/assist/total", call -> {
            int count = 0;
            int days = 0;
            for (JsonElement element : mine(call, "vipAssists")) {
                if (number(element.getAsJsonObject(), "state") == 1) {
                    count++;
                    days += (int) number(element.getAsJsonObject(), "rewardDays");
                }
            }
            return obj("totalCount", String.valueOf(count), "totalDay", String.valueOf(days));
        });
        on("/merchant/h5/vip/assist/detail", call -> {
            JsonObject record = findOrRefuse(mine(call, "vipAssists"), "id", call.param("id"), "助力记录");
            return page(call, array(record, "friends"));
        });
    }

    /** The running assist of the user (state 0, not yet ended); an ended one turns to state 2 (failed). */
    private static JsonObject currentAssist(BackendServer.Call call) {
        for (JsonElement element : mine(call, "vipAssists")) {
            JsonObject record = element.getAsJsonObject();
            if (number(record, "state") == 0) {
                if (record.has("endTime") && record.get("endTime").getAsLong() > System.currentTimeMillis()) {
                    return record;
                }
                record.addProperty("state", 2);
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- help, loans, uploads, push

    private static void otherPaths() {
        on(APP + "fqa/question/list", call -> {
            JsonArray questions = array(call.data, "questions");
            if (call.intParam("isHot", 0) == 1) {
                questions = filter(questions, "isHot", "1");
            }
            JsonArray out = new JsonArray();
            for (JsonElement element : filter(questions, "questionType", call.param("questionType"))) {
                out.add(pick(element.getAsJsonObject(), "questionId", "questionName"));
            }
            return page(call, out);
        });
        on(APP + "fqa/question", call ->
                pick(findOrRefuse(array(call.data, "questions"), "questionId", call.param("questionId"), "问题"), "questionDesc"));
        on(APP + "fqa/answer/list", call -> {
            JsonArray out = new JsonArray();
            for (JsonElement element : mine(call, "helpAnswers")) {
                out.add(pick(element.getAsJsonObject(), "id", "answerTitle", "answerDesc", "isAnswer", "createTime"));
            }
            return page(call, out);
        });
        on(APP + "fqa/answer", call -> findOrRefuse(mine(call, "helpAnswers"), "id", call.param("answerId"), "反馈"));
        on(APP + "fqa/answer/create", call -> {
            String title = call.required("answerTitle", "问题标题");
            String desc = call.required("answerDesc", "问题描述");
            JsonArray resources;
            try {
                resources = call.has("resources") ? JsonParser.parseString(call.param("resources")).getAsJsonArray() : new JsonArray();
            } catch (RuntimeException e) {
                throw refuse("附件格式错误");
            }
            prepend(mine(call, "helpAnswers"), obj("id", nextId(call.data), "answerTitle", title, "answerDesc", desc,
                    "answerContent", "", "answerPhone", "", "answerTime", "", "isAnswer", 0, "createTime", now(),
                    "resources", resources));
            return null;
        });
        on(APP + "fqa/answer/update", call -> {
            JsonObject answer = findOrRefuse(mine(call, "helpAnswers"), "id", call.param("answerId"), "反馈");
            String phone = call.param("answerPhone");
            if (!isPhone(phone)) {
                throw refuse("请输入正确的手机号");
            }
            answer.addProperty("answerPhone", phone);
            return null;
        });

        on(APP + "loan/index", call -> {
            String productType = call.param("productType");
            JsonArray orders = filter(mine(call, "kadaiOrders"), "productType", productType);
            int[] counts = new int[5];
            for (JsonElement order : orders) {
                int state = (int) number(order.getAsJsonObject(), "state");
                if (state >= 0 && state < counts.length) {
                    counts[state]++;
                }
            }
            return obj("waitExamine", counts[1], "examined", counts[4], "settlemented", counts[0],
                    "notPass", counts[2], "products", filter(array(call.data, "kadaiProducts"), "classifyType", productType));
        });
        on(APP + "loan/order/list", call -> {
            JsonArray orders = filter(mine(call, "kadaiOrders"), "productType", call.param("productType"));
            return page(call, filter(orders, "state", call.param("state")));
        });
        on(APP + "loan/order/detail", call -> findOrRefuse(mine(call, "kadaiOrders"), "orderId", call.param("id"), "订单"));
        on("/merchant/h5/public/loan/hot/list", call ->
                page(call, filter(array(call.data, "kadaiProducts"), "classifyType", call.param("classifyType"))));
        on("/merchant/h5/public/loan/detail", call ->
                findOrRefuse(array(call.data, "kadaiProducts"), "id", call.param("id"), "产品"));
        on("/merchant/h5/public/loan/apply", call -> {
            loanOrder(call, findOrRefuse(array(call.data, "kadaiProducts"), "id", call.param("productId"), "产品"));
            return null;
        });
        on("/merchant/h5/public/xjloan/apply", call -> {
            JsonObject product = findOrRefuse(array(call.data, "kadaiProducts"), "id", call.param("productId"), "产品");
            checkSmsCode(call, call.param("userPhone"), call.param("code"), true);
            loanOrder(call, product);
            return text(product, "url");
        });

        // an upload token in Qiniu's shape (access key : sign : URL-safe Base64 put policy), which the SDK parses
        on(APP + "qiniu/gettoken", call -> "stand-in:" + BackendServer.randomHex(24) + ":" + java.util.Base64.getUrlEncoder()
                .encodeToString(obj("scope", "hui313", "deadline", System.currentTimeMillis() / 1000 + 3600).toString().getBytes()));
        on("/platform/public/push/huawei/bind", call -> {
            call.required("deviceId", "设备号");
            JsonObject user = BackendData.userByPhone(call.data, call.param("phone"));
            if (user != null) {
                user.addProperty("huaweiToken", call.param("deviceId"));
            }
            return null;
        });
    }

    /** A loan/kadai application: an order of the applying account (accountNo param, else the token's). */
    private static void loanOrder(BackendServer.Call call, JsonObject product) {
        String realName = call.required("realName", "姓名");
        String phone = call.required("userPhone", "手机号");
        if (!isPhone(phone)) {
            throw refuse("请输入正确的手机号");
        }
        JsonObject owner = BackendData.userByAccountNo(call.data, call.param("accountNo"));
        if (owner == null) {
            owner = call.user;
        }
        if (owner == null) {
            throw refuse("推荐人不存在");
        }
        String orderNo = BackendData.orderNo();
        prepend(array(owner, "kadaiOrders"), obj("orderId", nextId(call.data), "orderNo", orderNo,
                "productType", text(product, "classifyType"), "productName", text(product, "productName"),
                "productCode", text(product, "id"), "realName", realName, "userPhone", phone,
                "proportions", number(product, "proportions"), "proportionsType", (int) number(product, "proportionsType"),
                "commissionMoney", 0, "state", 1, "createTime", now(), "updateTime", now(), "settlementTime", ""));
    }
}
