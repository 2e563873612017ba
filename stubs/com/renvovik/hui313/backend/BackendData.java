/*
 * A plain stand-in for the app's server, which can't be had: the in-memory data of BackendServer, seeded from
 * data.json (users, their lists, config keys, catalogues; the system property backend.version sets the version
 * offered), and the helpers its routes share.
 */
package com.renvovik.hui313.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

class BackendData {

    static final String[] USER_FIELDS = {"token", "accountNo", "accountType", "empFlg", "env", "nickName", "phone",
            "spreaderCode", "unionId"};
    static final String[] USER_EXT_FIELDS = {"accountType", "username", "nickName", "realName", "phone", "photo",
            "weixinNo", "idcardNo", "idcardImgFront", "idcardImgBack", "provenceId", "provenceName", "cityId",
            "cityName", "areaId", "areaName", "address"};

    /** The seed: data.json, each user completed with the keys of userDefaults it lacks. */
    static JsonObject load() {
        JsonObject data = BackendServer.parseResource("data.json");
        for (String name : new String[]{"tokens", "smsCodes", "orders", "wxCodes", "config"}) {
            if (!data.has(name)) {
                data.add(name, new JsonObject());
            }
        }
        for (JsonElement user : BackendServer.array(data, "users")) {
            completeUser(data, user.getAsJsonObject());
        }
        // -Dbackend.version=<versionCode>[:<versionName>] offers that version at version/get (the start option).
        String offered = System.getProperty("backend.version", "").trim();
        if (!offered.isEmpty()) {
            String[] parts = offered.split(":", 2);
            data.getAsJsonObject("version").addProperty("upgradeNum", Integer.parseInt(parts[0].trim()));
            if (parts.length > 1) {
                data.getAsJsonObject("version").addProperty("versionNo", parts[1].trim());
            }
        }
        return data;
    }

    static void completeUser(JsonObject data, JsonObject user) {
        JsonObject defaults = data.has("userDefaults") ? data.getAsJsonObject("userDefaults") : new JsonObject();
        for (Map.Entry<String, JsonElement> entry : defaults.entrySet()) {
            if (!user.has(entry.getKey())) {
                user.add(entry.getKey(), entry.getValue().deepCopy());
            }
        }
    }

    static JsonObject userByPhone(JsonObject data, String phone) {
        return find(BackendServer.array(data, "users"), "phone", phone);
    }

    static JsonObject userByAccountNo(JsonObject data, String accountNo) {
        return find(BackendServer.array(data, "users"), "accountNo", accountNo);
    }

    static JsonObject userBy(JsonObject data, String field, String value) {
        return find(BackendServer.array(data, "users"), field, value);
    }

    /** The first object of list whose field, as text, equals value; null if none (or value empty). */
    static JsonObject find(JsonArray list, String field, String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        for (JsonElement element : list) {
            JsonObject item = element.getAsJsonObject();
            if (item.has(field) && !item.get(field).isJsonNull() && value.equals(item.get(field).getAsString())) {
                return item;
            }
        }
        return null;
    }

    static JsonObject findOrRefuse(JsonArray list, String field, String value, String what) {
        JsonObject item = find(list, field, value);
        if (item == null) {
            throw new BackendServer.Refusal(what + "不存在");
        }
        return item;
    }

    /** A new object with only the named fields of source (those it has). */
    static JsonObject pick(JsonObject source, String... fields) {
        JsonObject out = new JsonObject();
        for (String field : fields) {
            if (source.has(field)) {
                out.add(field, source.get(field).deepCopy());
            }
        }
        return out;
    }

    /** Copies of the items of list whose field equals value (all items when value is empty). */
    static JsonArray filter(JsonArray list, String field, String value) {
        JsonArray out = new JsonArray();
        for (JsonElement element : list) {
            JsonObject item = element.getAsJsonObject();
            if (value == null || value.isEmpty()
                    || (item.has(field) && value.equals(item.get(field).getAsString()))) {
                out.add(item.deepCopy());
            }
        }
        return out;
    }

    /** One page of list as {"list":[...]} (pageNum from 1, pageSize 50 unless given), plus total and pages. */
    static JsonObject page(BackendServer.Call call, JsonArray list) {
        int pageNum = Math.max(1, call.intParam("pageNum", 1));
        int pageSize = Math.max(1, call.intParam("pageSize", 50));
        JsonArray items = new JsonArray();
        for (int i = (pageNum - 1) * pageSize; i < list.size() && i < pageNum * pageSize; i++) {
            items.add(list.get(i).deepCopy());
        }
        JsonObject page = new JsonObject();
        page.add("list", items);
        page.addProperty("pageNum", pageNum);
        page.addProperty("pageSize", pageSize);
        page.addProperty("total", list.size());
        page.addProperty("pages", (list.size() + pageSize - 1) / pageSize);
        return page;
    }

    /** The app sends the password as the user typed it (its saved copy is decoded before a silent re-login). */
    static boolean passwordMatches(String stored, String sent) {
        return stored != null && !stored.isEmpty() && stored.equals(sent);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }

    /** A new id: the counter "nextId" of the data, counting up. */
    static String nextId(JsonObject data) {
        long id = data.has("nextId") ? data.get("nextId").getAsLong() : 10000;
        data.addProperty("nextId", id + 1);
        return String.valueOf(id);
    }

    static String orderNo() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date()) + BackendServer.randomDigits(6);
    }

    static String text(JsonObject object, String field) {
        return object.has(field) && !object.get(field).isJsonNull() ? object.get(field).getAsString() : "";
    }

    static double number(JsonObject object, String field) {
        try {
            return object.has(field) && !object.get(field).isJsonNull() ? object.get(field).getAsDouble() : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static JsonObject object(JsonObject object, String field) {
        if (!object.has(field) || !object.get(field).isJsonObject()) {
            object.add(field, new JsonObject());
        }
        return object.getAsJsonObject(field);
    }

    /** Puts item first in list. */
    static void prepend(JsonArray list, JsonElement item) {
        list.add(item);
        for (int i = list.size() - 1; i > 0; i--) {
            list.set(i, list.get(i - 1));
        }
        list.set(0, item);
    }

    /** Removes from list the items whose field equals value; returns how many. */
    static int remove(JsonArray list, String field, String value) {
        int removed = 0;
        for (int i = list.size() - 1; i >= 0; i--) {
            JsonObject item = list.get(i).getAsJsonObject();
            if (item.has(field) && value.equals(item.get(field).getAsString())) {
                list.remove(i);
                removed++;
            }
        }
        return removed;
    }
}
