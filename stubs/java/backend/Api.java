package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static backend.BackendServer.JSON;

/**
 * Stand-in for the backend's endpoints, over in-memory state: users found by mobile number or by
 * social login id, the OTPs and access tokens it issues, user profiles, devices ("SMM profiles")
 * keyed by MachineUID and schedules with the ids it assigns. Every reply is {"Message", "Code",
 * ...}; a Failure becomes an HTTP error status with that body.
 */
class Api {

    /**
     * The key the app sends in X-API-Key (settings.xml, backend_api_key).
     */
    static final String API_KEY = "local-backend-key-8642";

    private static final String[] USER_FIELDS = {"FullName", "Email", "Gender", "PinNo", "Age", "Location",
            "Latitude", "Longitude"};
    private static final String[] PROFILE_TEXTS = {"MachineUID", "FK_GKMUserID", "GKMProfileName", "MachineName",
            "MachineMacID", "VariantID", "FirmwareVersion", "MobileMacID", "MachineLastSync",
            "MachineRefillChangedOn", "MachineLastSyncBy"};
    private static final String[] PROFILE_INTS = {"MachineMode", "BatteryLevel", "MachineUsagePercent",
            "MachineRefillCount", "MinutesCounter0", "MinutesCounter10", "MinutesCounter20", "MinutesCounter40",
            "ScheduleCount10", "ScheduleCount20", "ScheduleCount40", "ButtonPressedCount10",
            "ButtonPressedCount20", "ButtonPressedCount40"};
    private static final String[] SCHEDULE_FIELDS = {"MachineUID", "GKMUserID", "ScheduleType", "ScheduleStartTime",
            "ScheduleEndTime", "DayIndex", "ScheduleStatus", "MachineMode", "MobileMacID", "ScheduleCreatedOn",
            "ScheduleModifiedOn", "ScheduleCreatedBy", "ScheduleModifiedBy"};
    private static final List<String> SCHEDULE_REQUIRED = Arrays.asList("MachineUID", "ScheduleType",
            "ScheduleStartTime", "ScheduleEndTime", "DayIndex", "ScheduleStatus", "MachineMode");
    private static final Pattern TIME = Pattern.compile("(\\d{1,2}):(\\d{2})(:\\d{2})?");

    static class Failure extends RuntimeException {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static class User {
        final String id;
        final String socialLoginId;
        String mobileNumber = "";
        boolean mobileVerified;
        boolean profileComplete;
        final Set<String> appDeviceIds = new HashSet<>();
        final Map<String, String> info = new HashMap<>();

        User(String id, String socialLoginId) {
            this.id = id;
            this.socialLoginId = socialLoginId;
        }

        /**
         * Registered = the profile was completed by UpdateUserInfo and the mobile number is
         * verified by OTP.
         */
        boolean isRegistered() {
            return profileComplete && mobileVerified;
        }
    }

    private static class Otp {
        final String mobileNumber;
        final int code;

        Otp(String mobileNumber, int code) {
            this.mobileNumber = mobileNumber;
            this.code = code;
        }
    }

    private final JsonNode variants;
    private final String imageBase;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> socialLogins = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Otp> otps = new HashMap<>();
    private final Map<String, ObjectNode> profiles = new LinkedHashMap<>();
    private final Map<String, ObjectNode> schedules = new LinkedHashMap<>();
    private int lastScheduleId;

    Api(JsonNode variants, String imageBase) {
        this.variants = variants;
        this.imageBase = imageBase;
    }

    synchronized JsonNode call(String endpoint, String method, Map<String, String> query, String apiKey,
                               String token, JsonNode body) {
        switch (endpoint) {
            case "RegisterUser":
                withApiKey(method, "POST", apiKey);
                return registerUser(object(body));
            case "SendOTP":
                withApiKey(method, "POST", apiKey);
                return sendOtp(object(body));
            case "VerifyOTP":
                withApiKey(method, "POST", apiKey);
                return verifyOtp(object(body));
            case "GetUser":
                return getUser(withToken(method, "GET", token), query);
            case "UpdateUserInfo":
                return updateUserInfo(withToken(method, "PUT", token), object(body));
            case "GetVariants":
                withToken(method, "GET", token);
                return getVariants();
            case "AddSMMProfile":
                return addProfile(withToken(method, "POST", token), object(body));
            case "UpdateSMMProfile":
                saveProfile(withToken(method, "PUT", token), object(body));
                return result("Success", 200);
            case "RemoveSMMProfile":
                return removeProfile(withToken(method, "DELETE", token), query);
            case "GetSMMProfiles":
                return getProfiles(withToken(method, "GET", token), query);
            case "AddSMMSchedules":
                return addSchedules(withToken(method, "POST", token), array(body));
            case "UpdateSMMSchedules":
                return updateSchedules(withToken(method, "PUT", token), array(body));
            case "RemoveSMMSchedules":
                return removeSchedules(withToken(method, "DELETE", token), object(body));
            case "GetSMMSchedules":
                return getSchedules(withToken(method, "GET", token), query);
            default:
                throw new Failure(404, "Unknown endpoint " + endpoint);
        }
    }

    synchronized String lastOtp(String mobileNumber) {
        for (Otp otp : otps.values()) {
            if (otp.mobileNumber.equals(mobileNumber)) {
                return String.valueOf(otp.code);
            }
        }
        return null;
    }

    static ObjectNode result(String message, int code) {
        ObjectNode reply = JSON.createObjectNode();
        reply.put("Message", message);
        reply.put("Code", code);
        return reply;
    }

    /**
     * GEN logs in by mobile number (found or created) and gets an OTP and the number, no token yet;
     * FB and GOOGLE log in by their social id (found or created) and get an access token at once,
     * and fetch the rest of the profile with it.
     */
    private ObjectNode registerUser(JsonNode body) {
        String loginType = text(body, "LoginType");
        User user;
        if (loginType.equals("GEN")) {
            String mobileNumber = text(body, "MobileNumber");
            user = userByMobile(mobileNumber);
            if (user == null) {
                user = addUser("");
                user.mobileNumber = mobileNumber;
            }
            issueOtp(user, mobileNumber);
        } else if (loginType.equals("FB") || loginType.equals("GOOGLE")) {
            String socialLoginId = text(body, "SocialLoginID");
            String userId = socialLogins.get(loginType + ":" + socialLoginId);
            if (userId != null) {
                user = users.get(userId);
            } else {
                user = addUser(socialLoginId);
                socialLogins.put(loginType + ":" + socialLoginId, user.id);
                user.info.put("FullName", optText(body, "FullName"));
                user.info.put("Email", optText(body, "Email"));
            }
        } else {
            throw new Failure(400, "Unknown LoginType " + loginType);
        }
        String appDeviceId = optText(body, "AppDeviceID");
        boolean deviceRegistered = !user.appDeviceIds.add(appDeviceId);

        ObjectNode reply = result("Success", 200);
        reply.put("UserID", user.id);
        if (loginType.equals("GEN")) {
            reply.put("MobileNumber", user.mobileNumber);
        }
        reply.put("IsDeviceRegistered", deviceRegistered);
        reply.put("IsUserRegistered", user.isRegistered());
        if (!loginType.equals("GEN")) {
            reply.put("SocialLoginID", user.socialLoginId);
            reply.put("AccessToken", issueToken(user));
        }
        return reply;
    }

    private ObjectNode sendOtp(JsonNode body) {
        String mobileNumber = text(body, "MobileNumber");
        User user = user(text(body, "PK_GKMUserID"));
        if (!mobileNumber.equals(user.mobileNumber)) {
            throw new Failure(400, "This mobile number is not the user's");
        }
        issueOtp(user, mobileNumber);
        return result("Success", 200);
    }

    /**
     * A matching OTP is used up, verifies the mobile number and gets an access token.
     */
    private ObjectNode verifyOtp(JsonNode body) {
        String mobileNumber = text(body, "MobileNumber");
        User user = user(text(body, "PK_GKMUserID"));
        Otp otp = otps.get(user.id);
        if (otp == null || !otp.mobileNumber.equals(mobileNumber) || otp.code != integer(body, "OTP")) {
            throw new Failure(400, "Invalid OTP");
        }
        otps.remove(user.id);
        user.mobileNumber = mobileNumber;
        user.mobileVerified = true;

        ObjectNode reply = result("Success", 200);
        reply.put("AccessToken", issueToken(user));
        reply.put("IsUserRegistered", user.isRegistered());
        return reply;
    }

    private ObjectNode getUser(User tokenUser, Map<String, String> query) {
        if (user(param(query, "gkmUserID")) != tokenUser) {
            throw new Failure(403, "The access token belongs to another user");
        }
        ObjectNode profile = JSON.createObjectNode();
        profile.put("MobileNumber", tokenUser.mobileNumber);
        for (String field : USER_FIELDS) {
            profile.put(field, tokenUser.info.getOrDefault(field, ""));
        }
        ObjectNode reply = result("Success", 200);
        reply.set("User", profile);
        return reply;
    }

    /**
     * Stores the profile fields as sent and marks the profile complete. A mobile number that is
     * new, or not yet verified, gets an OTP.
     */
    private ObjectNode updateUserInfo(User tokenUser, JsonNode body) {
        String userId = optText(body, "PK_GKMUserID");
        User user = userId.isEmpty() ? tokenUser : user(userId);
        if (user != tokenUser) {
            throw new Failure(403, "The access token belongs to another user");
        }
        String mobileNumber = optText(body, "MobileNumber");
        if (!mobileNumber.isEmpty()) {
            User owner = userByMobile(mobileNumber);
            if (owner != null && owner != user) {
                throw new Failure(409, "This mobile number belongs to another account");
            }
            if (!mobileNumber.equals(user.mobileNumber) || !user.mobileVerified) {
                user.mobileNumber = mobileNumber;
                user.mobileVerified = false;
                issueOtp(user, mobileNumber);
            }
        }
        for (String field : USER_FIELDS) {
            if (has(body, field)) {
                user.info.put(field, optText(body, field));
            }
        }
        user.profileComplete = true;
        ObjectNode reply = result("Success", 200);
        reply.put("UserID", user.id);
        return reply;
    }

    private ObjectNode getVariants() {
        ArrayNode list = JSON.createArrayNode();
        for (JsonNode variant : variants) {
            ObjectNode item = variant.deepCopy();
            item.put("Image", imageBase + variant.path("ProductID").asText() + ".png");
            list.add(item);
        }
        ObjectNode reply = result("Success", 200);
        reply.set("Variants", list);
        return reply;
    }

    /**
     * Saves the device, then answers with its preset schedules: the two defaults are created
     * when the device has none (first add, or re-added after removal).
     */
    private ObjectNode addProfile(User user, JsonNode body) {
        String machineUid = saveProfile(user, body).get("MachineUID").asText();
        ArrayNode presets = JSON.createArrayNode();
        for (ObjectNode schedule : schedules.values()) {
            if (schedule.get("MachineUID").asText().equals(machineUid) && schedule.get("GKMUserID").asText().equals(user.id)
                    && schedule.get("ScheduleType").asText().equals("Preset")) {
                presets.add(schedule);
            }
        }
        if (presets.size() == 0) {
            presets.add(addSchedule(preset(user, machineUid, "10:00", "13:00", "20")));
            presets.add(addSchedule(preset(user, machineUid, "17:00", "19:00", "10")));
        }
        ObjectNode reply = result("Success", 200);
        reply.set("PresetSchedules", presets);
        return reply;
    }

    /**
     * Creates the device or overwrites the fields sent; the owner must be the token's user.
     */
    private ObjectNode saveProfile(User user, JsonNode body) {
        String machineUid = text(body, "MachineUID");
        if (!machineUid.matches("\\d+")) {
            throw new Failure(400, "MachineUID must be a number");
        }
        if (!optText(body, "FK_GKMUserID").equals(user.id)) {
            throw new Failure(403, "FK_GKMUserID must be the access token's user");
        }
        ObjectNode update = JSON.createObjectNode();
        for (String field : PROFILE_TEXTS) {
            if (has(body, field)) {
                update.put(field, optText(body, field));
            }
        }
        for (String field : PROFILE_INTS) {
            if (has(body, field)) {
                update.put(field, integer(body, field));
            }
        }
        ObjectNode profile = profiles.get(machineUid);
        if (profile == null) {
            profile = JSON.createObjectNode();
            for (String field : PROFILE_TEXTS) {
                profile.put(field, "");
            }
            for (String field : PROFILE_INTS) {
                profile.put(field, 0);
            }
            profiles.put(machineUid, profile);
        }
        profile.setAll(update);
        return profile;
    }

    /**
     * Removes the user's device and its schedules; a device that is gone already still succeeds.
     */
    private ObjectNode removeProfile(User user, Map<String, String> query) {
        String machineUid = param(query, "gkmMacID");
        if (!param(query, "gkmUserID").equals(user.id)) {
            throw new Failure(403, "The access token belongs to another user");
        }
        ObjectNode profile = profiles.get(machineUid);
        if (profile != null && profile.get("FK_GKMUserID").asText().equals(user.id)) {
            profiles.remove(machineUid);
            schedules.values().removeIf(schedule -> schedule.get("MachineUID").asText().equals(machineUid)
                    && schedule.get("GKMUserID").asText().equals(user.id));
        }
        return result("Success", 200);
    }

    private ObjectNode getProfiles(User user, Map<String, String> query) {
        if (!param(query, "gkmUserID").equals(user.id)) {
            throw new Failure(403, "The access token belongs to another user");
        }
        ArrayNode list = JSON.createArrayNode();
        for (ObjectNode profile : profiles.values()) {
            if (profile.get("FK_GKMUserID").asText().equals(user.id)) {
                list.add(profile);
            }
        }
        ObjectNode reply = result("Success", 200);
        reply.set("SMMProfiles", list);
        return reply;
    }

    /**
     * One result per item, in order. An item equal to a stored schedule (same device, phone,
     * creation date, times and days) gets that schedule's id again instead of a new one.
     */
    private ObjectNode addSchedules(User user, JsonNode items) {
        ArrayNode results = JSON.createArrayNode();
        for (JsonNode item : items) {
            try {
                ObjectNode fields = scheduleFields(item, true);
                if (fields.path("GKMUserID").asText().isEmpty()) {
                    fields.put("GKMUserID", user.id);
                }
                ObjectNode schedule = null;
                for (ObjectNode stored : schedules.values()) {
                    if (sameFields(stored, fields, "MachineUID", "GKMUserID", "MobileMacID", "ScheduleCreatedOn",
                            "ScheduleStartTime", "ScheduleEndTime", "DayIndex")) {
                        schedule = stored;
                    }
                }
                if (schedule == null) {
                    schedule = addSchedule(fields);
                }
                results.add(scheduleResult("Success", 200, schedule.get("GKMScheduleID").asText()));
            } catch (Failure failure) {
                results.add(scheduleResult(failure.getMessage(), failure.status, ""));
            }
        }
        ObjectNode reply = result("Success", 200);
        reply.set("scheduleResult", results);
        return reply;
    }

    private ObjectNode updateSchedules(User user, JsonNode items) {
        ArrayNode results = JSON.createArrayNode();
        for (JsonNode item : items) {
            String scheduleId = item.isObject() ? optText(item, "GKMScheduleID") : "";
            try {
                if (scheduleId.isEmpty()) {
                    throw new Failure(400, "GKMScheduleID is required");
                }
                ObjectNode schedule = schedules.get(scheduleId);
                if (schedule == null) {
                    throw new Failure(404, "No schedule " + scheduleId);
                }
                schedule.setAll(scheduleFields(item, false));
                results.add(scheduleResult("Success", 200, scheduleId));
            } catch (Failure failure) {
                results.add(scheduleResult(failure.getMessage(), failure.status, scheduleId));
            }
        }
        ObjectNode reply = result("Success", 200);
        reply.set("scheduleResult", results);
        return reply;
    }

    /**
     * Deletes the user's schedules; an id that is gone already still succeeds.
     */
    private ObjectNode removeSchedules(User user, JsonNode body) {
        if (!text(body, "gkmUserID").equals(user.id)) {
            throw new Failure(403, "The access token belongs to another user");
        }
        JsonNode ids = body.get("gkmScheduleIDs");
        if (ids == null || !ids.isArray()) {
            throw new Failure(400, "gkmScheduleIDs must be a list");
        }
        ArrayNode results = JSON.createArrayNode();
        for (JsonNode id : ids) {
            String scheduleId = id.isNull() ? "" : id.asText();
            ObjectNode schedule = schedules.get(scheduleId);
            if (scheduleId.isEmpty()) {
                results.add(scheduleResult("GKMScheduleID is required", 400, ""));
            } else if (schedule != null && !schedule.get("GKMUserID").asText().equals(user.id)) {
                results.add(scheduleResult("The schedule belongs to another user", 403, scheduleId));
            } else {
                schedules.remove(scheduleId);
                results.add(scheduleResult("Success", 200, scheduleId));
            }
        }
        ObjectNode reply = result("Success", 200);
        reply.set("scheduleResult", results);
        return reply;
    }

    private ObjectNode getSchedules(User user, Map<String, String> query) {
        String machineUid = param(query, "gkmMachineID");
        ArrayNode list = JSON.createArrayNode();
        for (ObjectNode schedule : schedules.values()) {
            if (schedule.get("MachineUID").asText().equals(machineUid) && schedule.get("GKMUserID").asText().equals(user.id)) {
                list.add(schedule);
            }
        }
        ObjectNode reply = result("Success", 200);
        reply.set("SMMSchedules", list);
        return reply;
    }

    private ObjectNode preset(User user, String machineUid, String start, String end, String frequency) {
        ObjectNode fields = JSON.createObjectNode();
        fields.put("MachineUID", machineUid);
        fields.put("GKMUserID", user.id);
        fields.put("ScheduleType", "Preset");
        fields.put("ScheduleStartTime", start);
        fields.put("ScheduleEndTime", end);
        fields.put("DayIndex", "0,1,2,3,4,5,6");
        fields.put("ScheduleStatus", "Inactive");
        fields.put("MachineMode", frequency);
        return fields;
    }

    private ObjectNode addSchedule(ObjectNode fields) {
        ObjectNode schedule = JSON.createObjectNode();
        schedule.put("GKMScheduleID", String.valueOf(++lastScheduleId));
        for (String field : SCHEDULE_FIELDS) {
            schedule.put(field, "");
        }
        schedule.setAll(fields);
        schedules.put(schedule.get("GKMScheduleID").asText(), schedule);
        return schedule;
    }

    /**
     * The schedule fields of an item as stored and listed: type "Preset"/"Custom", times "HH:mm",
     * status "Active"/"Inactive", MachineMode the frequency as a string of digits, the rest as
     * sent. A new schedule (complete) needs every field of SCHEDULE_REQUIRED.
     */
    private static ObjectNode scheduleFields(JsonNode item, boolean complete) {
        if (!item.isObject()) {
            throw new Failure(400, "A schedule must be a JSON object");
        }
        ObjectNode fields = JSON.createObjectNode();
        for (String field : SCHEDULE_FIELDS) {
            if (!has(item, field)) {
                if (complete && SCHEDULE_REQUIRED.contains(field)) {
                    throw new Failure(400, field + " is required");
                }
                continue;
            }
            String value = item.get(field).asText();
            String lower = value.toLowerCase(Locale.ROOT);
            switch (field) {
                case "ScheduleType":
                    if (!lower.equals("preset") && !lower.equals("custom")) {
                        throw new Failure(400, "ScheduleType must be preset or custom");
                    }
                    value = Character.toUpperCase(lower.charAt(0)) + lower.substring(1);
                    break;
                case "ScheduleStartTime":
                case "ScheduleEndTime":
                    Matcher time = TIME.matcher(value);
                    if (!time.matches() || Integer.parseInt(time.group(1)) > 23 || Integer.parseInt(time.group(2)) > 59) {
                        throw new Failure(400, field + " must be a time such as 09:30");
                    }
                    value = String.format(Locale.ROOT, "%02d:%s", Integer.parseInt(time.group(1)), time.group(2));
                    break;
                case "ScheduleStatus":
                    if (Arrays.asList("active", "true", "1").contains(lower)) {
                        value = "Active";
                    } else if (Arrays.asList("inactive", "false", "0").contains(lower)) {
                        value = "Inactive";
                    } else {
                        throw new Failure(400, "ScheduleStatus must be Active or Inactive");
                    }
                    break;
                case "MachineMode":
                    value = String.valueOf(integer(item, field));
                    break;
                default:
                    break;
            }
            fields.put(field, value);
        }
        return fields;
    }

    private static ObjectNode scheduleResult(String message, int code, String scheduleId) {
        ObjectNode result = result(message, code);
        result.put("GKMScheduleID", scheduleId);
        return result;
    }

    private static boolean sameFields(JsonNode a, JsonNode b, String... fields) {
        for (String field : fields) {
            if (!a.path(field).asText().equals(b.path(field).asText())) {
                return false;
            }
        }
        return true;
    }

    private User addUser(String socialLoginId) {
        User user = new User(String.valueOf(users.size() + 1), socialLoginId);
        users.put(user.id, user);
        return user;
    }

    private User user(String userId) {
        User user = users.get(userId);
        if (user == null) {
            throw new Failure(404, "Unknown user " + userId);
        }
        return user;
    }

    private User userByMobile(String mobileNumber) {
        for (User user : users.values()) {
            if (user.mobileNumber.equals(mobileNumber)) {
                return user;
            }
        }
        return null;
    }

    /**
     * A new 4-digit code replaces the user's previous one; the log stands for the SMS.
     */
    private void issueOtp(User user, String mobileNumber) {
        Otp otp = new Otp(mobileNumber, 1000 + random.nextInt(9000));
        otps.put(user.id, otp);
        System.out.println("SMS to " + mobileNumber + ": " + otp.code + " is your verification code");
    }

    /**
     * Tokens never expire, and a new one leaves the user's older ones valid.
     */
    private String issueToken(User user) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        tokens.put(token.toString(), user.id);
        return token.toString();
    }

    private static void checkMethod(String method, String expected) {
        if (!method.equals(expected)) {
            throw new Failure(405, "Use " + expected);
        }
    }

    private static void withApiKey(String method, String expected, String apiKey) {
        checkMethod(method, expected);
        if (!API_KEY.equals(apiKey)) {
            throw new Failure(401, "Unauthorized");
        }
    }

    private User withToken(String method, String expected, String token) {
        checkMethod(method, expected);
        User user = users.get(tokens.get(token));
        if (user == null) {
            throw new Failure(401, "Unauthorized");
        }
        return user;
    }

    private static JsonNode object(JsonNode body) {
        if (body == null || !body.isObject()) {
            throw new Failure(400, "The body must be a JSON object");
        }
        return body;
    }

    private static JsonNode array(JsonNode body) {
        if (body == null || !body.isArray()) {
            throw new Failure(400, "The body must be a JSON array");
        }
        return body;
    }

    private static boolean has(JsonNode body, String name) {
        return body.has(name) && !body.get(name).isNull();
    }

    private static String optText(JsonNode body, String name) {
        return has(body, name) ? body.get(name).asText() : "";
    }

    private static String text(JsonNode body, String name) {
        String value = optText(body, name);
        if (value.isEmpty()) {
            throw new Failure(400, name + " is required");
        }
        return value;
    }

    private static int integer(JsonNode body, String name) {
        JsonNode value = body.get(name);
        if (value != null && value.isIntegralNumber() && value.canConvertToInt()) {
            return value.asInt();
        }
        if (value != null && value.isTextual() && value.asText().matches("-?\\d{1,9}")) {
            return Integer.parseInt(value.asText());
        }
        throw new Failure(400, name + " must be a whole number");
    }

    private static String param(Map<String, String> query, String name) {
        String value = query.get(name);
        if (value == null || value.isEmpty()) {
            throw new Failure(400, name + " is required");
        }
        return value;
    }
}
