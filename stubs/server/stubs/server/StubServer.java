/*
 * Stand-in for the app's REST backend: the server behind the URLs in utils/Config.java
 * (http://HOST:PORT/task_manager_visitor_management/v1/<name>). It is NOT the real server.
 * Data lives in memory, seeded at each start() from stubs/server/seed.json (or the file named by
 * the system property stub.seed); every reply is computed from that data and the request.
 * Run alone: StubServer [port] (default 8080). Uses only com.sun.net.httpserver and org.json.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    static final String BASE = "/task_manager_visitor_management/v1/";
    static final String[] BOOKING_KEYS = {"facility_id", "facility_name", "availability_status", "booking_id", "from_date",
            "to_date", "from_time", "to_time", "facility_comment", "payment_status", "verification_status",
            "delete_status", "canceled_by", "canceled_by_type", "canceled_by_name", "employee_id", "client_id",
            "emp_name", "invitee_name", "service_required", "cancel_facility_comment", "avg_rating", "comment"};
    static final List<String> PHOTO_KEYS = List.of("emp_photo", "notice_photo", "VisitorPhoto", "photo");

    private final HttpServer http;
    private final Map<String, List<Map<String, String>>> db = new HashMap<>();
    private final Map<String, byte[]> photos = new HashMap<>();
    private final Random random = new Random();
    private String host;

    private StubServer(int port) throws Exception {
        load();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in server at http://127.0.0.1:" + s.port() + BASE);
        Thread.currentThread().join();
    }

    // ---- seed ----

    static Path seedPath() {
        String prop = System.getProperty("stub.seed");
        if (prop != null && !prop.isEmpty()) return Paths.get(prop);
        Path p = Paths.get("stubs/server/seed.json");
        if (Files.exists(p)) return p;
        try {
            Path d = Paths.get(StubServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            for (; d != null; d = d.getParent()) {
                if (Files.exists(d.resolve("stubs/server/seed.json"))) return d.resolve("stubs/server/seed.json");
            }
        } catch (Exception ignored) {
        }
        return p;
    }

    private void load() throws Exception {
        JSONObject root = new JSONObject(new String(Files.readAllBytes(seedPath()), StandardCharsets.UTF_8));
        Pattern today = Pattern.compile("\\{today([+-]\\d+)?\\}");
        Iterator<String> tables = root.keys();
        while (tables.hasNext()) {
            String name = tables.next();
            if (name.startsWith("_")) continue;
            JSONArray rows = root.getJSONArray(name);
            for (int i = 0; i < rows.length(); i++) {
                JSONObject o = rows.getJSONObject(i);
                Map<String, String> row = new LinkedHashMap<>();
                Iterator<String> keys = o.keys();
                while (keys.hasNext()) {
                    String k = keys.next();
                    Matcher m = today.matcher(o.optString(k));
                    StringBuffer sb = new StringBuffer();
                    while (m.find()) {
                        long days = m.group(1) == null ? 0 : Long.parseLong(m.group(1).replace("+", ""));
                        m.appendReplacement(sb, LocalDate.now().plusDays(days).toString());
                    }
                    m.appendTail(sb);
                    row.put(k, sb.toString());
                }
                t(name).add(row);
            }
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] out;
        String type = "application/json; charset=utf-8";
        int code = 200;
        try {
            host = ex.getRequestHeaders().getFirst("Host");
            if (host == null) host = "127.0.0.1:" + port();
            Map<String, String> p = params(ex);
            if (path.startsWith("/photos/") && photos.containsKey(path.substring(8))) {
                out = photos.get(path.substring(8));
                type = "image/jpeg";
            } else {
                JSONObject r = path.startsWith(BASE) ? call(path.substring(BASE.length()), p) : null;
                if (r == null) {
                    code = 404;
                    r = res(true, "Not found");
                }
                out = r.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            code = 500;
            out = ("{\"error\":true,\"message\":\"" + e.toString().replace("\\", "/").replace("\"", "'") + "\"}")
                    .getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** Form fields, or the JSON object of a body that starts with "{" whatever its Content-Type. */
    private static Map<String, String> params(HttpExchange ex) throws Exception {
        Map<String, String> p = new HashMap<>();
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) form(q, p);
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (body.startsWith("{")) {
            JSONObject o = new JSONObject(body);
            Iterator<String> keys = o.keys();
            while (keys.hasNext()) {
                String k = keys.next();
                Object v = o.get(k);
                if (v instanceof JSONArray) {
                    JSONArray a = (JSONArray) v;
                    List<String> items = new ArrayList<>();
                    for (int i = 0; i < a.length(); i++) items.add(a.getString(i).trim());
                    p.put(k, String.join(",", items));
                } else {
                    p.put(k, v == JSONObject.NULL ? "" : String.valueOf(v));
                }
            }
        } else {
            form(body, p);
        }
        return p;
    }

    private static void form(String s, Map<String, String> p) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    // ---- endpoints ----

    private JSONObject call(String name, Map<String, String> p) throws Exception {
        String c = g(p, "client_id");
        switch (name) {
            case "login": return login(p);
            case "getEmployeeProfile": {
                Map<String, String> e = byEmail(c, g(p, "email"));
                if (e == null) return res(true, "Employee not found.");
                return list(List.of(pick(emp(e), "emp_name", "emp_mobile", "emp_email", "emp_id", "dept_id",
                        "client_id", "dept_name", "emp_photo")));
            }
            case "updateEmployeeInfo": return updateEmployee(c, p);
            case "updatePasswordEmployee": {
                Map<String, String> e = byEmail(c, g(p, "createdByEmail"));
                if (e == null) return res(true, "Employee not found.");
                if (!e.get("password").equals(g(p, "old_password"))) return res(true, "Old password is incorrect.");
                if (g(p, "new_password").isEmpty()) return res(true, "New password is required.");
                e.put("password", g(p, "new_password"));
                return res(false, "Password changed successfully.");
            }
            case "getDepartment_list": {
                List<JSONObject> out = new ArrayList<>();
                for (Map<String, String> d : all("departments", "client_id", c)) out.add(pick(d, "sr_no", "dept_name"));
                return list(out);
            }
            case "getEmployee_list": {
                List<JSONObject> out = new ArrayList<>();
                for (Map<String, String> e : all("employees", "client_id", c)) {
                    out.add(pick(emp(e), "sr_no", "emp_name", "emp_mobile", "emp_email", "emp_id", "emp_photo",
                            "login_type", "dept_name"));
                }
                return list(out);
            }
            case "createEmployee": return createEmployee(c, p);
            case "getNoticeDetails":
            case "getNoticeDetailsAdmin": {
                String who = name.equals("getNoticeDetails") ? g(p, "employee_id") : null;
                List<JSONObject> out = new ArrayList<>();
                for (Map<String, String> n : newestFirst(all("notices", "client_id", c))) {
                    if (who != null && n.get("notice_type").equals("Individual") && !n.get("employee_id").equals(who)) continue;
                    Map<String, String> v = new HashMap<>(n);
                    v.put("emp_name", empName(c, n.get("employee_id")));
                    out.add(pick(v, "NoticeID", "Subject", "notice_type", "UpdateDate", "emp_name", "employee_id"));
                }
                return list(out);
            }
            case "getNoticeDetailsByNoticeId": {
                Map<String, String> n = find("notices", "client_id", c, "NoticeID", g(p, "noticeId"));
                if (n == null) return res(true, "Notice not found.");
                String email = g(p, "email");
                if (!email.isEmpty() && find("notice_views", "NoticeID", n.get("NoticeID"), "email", email) == null) {
                    add("notice_views", "NoticeID", n.get("NoticeID"), "email", email);
                }
                Map<String, String> v = new HashMap<>(n);
                v.put("count", String.valueOf(all("notice_views", "NoticeID", n.get("NoticeID")).size()));
                return list(List.of(pick(v, "NoticeID", "Subject", "Description", "notice_type", "notice_photo",
                        "UpdateDate", "count")));
            }
            case "getNoticeViewByNoticeId": {
                List<JSONObject> out = new ArrayList<>();
                for (Map<String, String> v : all("notice_views", "NoticeID", g(p, "noticeId"))) {
                    Map<String, String> e = byEmail(c, v.get("email"));
                    Map<String, String> r = e == null ? new HashMap<>() : new HashMap<>(e);
                    r.put("email", v.get("email"));
                    out.add(pick(r, "email", "emp_id", "login_type", "emp_name"));
                }
                return list(out);
            }
            case "createNotice": return createNotice(c, p);
            case "getAllPollEmployee": {
                List<JSONObject> out = new ArrayList<>();
                for (Map<String, String> poll : newestFirst(all("polls", "client_id", c))) out.add(pollRow(c, poll, g(p, "employee_id")));
                return list(out);
            }
            case "createPoll": return createPoll(c, p);
            case "pollAnswer": return pollAnswer(c, p);
            case "addEvent": {
                String from = g(p, "event_from_date"), to = g(p, "event_to_date");
                if (g(p, "event_title").isEmpty() || !date(from) || !date(to) || from.compareTo(to) > 0) {
                    return res(true, "Title and a valid date range are required.");
                }
                add("events", "sr_no", next("events", "sr_no"), "client_id", c, "event_title", g(p, "event_title"),
                        "event_description", g(p, "event_description"), "event_from_date", from, "event_to_date", to,
                        "event_time", g(p, "event_time"), "insert_time_stamp", now(), "createdByEmail", g(p, "createdByEmail"));
                return res(false, "Event added successfully.");
            }
            case "getEventDetails":
            case "getEventDetailsByDate": {
                String d = name.equals("getEventDetails") ? null : g(p, "event_date");
                List<JSONObject> out = new ArrayList<>();
                for (Map<String, String> e : all("events", "client_id", c)) {
                    if (d != null && (e.get("event_from_date").compareTo(d) > 0 || e.get("event_to_date").compareTo(d) < 0)) continue;
                    out.add(pick(e, "sr_no", "event_title", "event_description", "event_from_date", "event_to_date",
                            "event_time", "insert_time_stamp", "client_id"));
                }
                return list(out);
            }
            case "getFacilityList": {
                List<JSONObject> out = new ArrayList<>();
                for (Map<String, String> f : all("facilities", "client_id", c)) {
                    Map<String, String> v = new HashMap<>(f);
                    List<String> names = new ArrayList<>();
                    for (String id : ids(f.get("authorities"))) names.add(empName(c, id));
                    v.put("authority", String.join(", ", names));
                    out.add(pick(v, "facility_id", "facility_name", "employee_id", "client_id", "insert_date",
                            "authority", "availability_status", "booking_access_status", "facility_active_status"));
                }
                return list(out);
            }
            case "createFacilityWithAuthorityJson": return createFacility(c, p);
            case "removeFacilityMaster": {
                Map<String, String> f = find("facilities", "client_id", c, "facility_id", g(p, "facility_id"));
                if (f == null) return res(true, "Facility not found.");
                f.put("facility_active_status", "0");
                return res(false, "Facility removed successfully.");
            }
            case "getServicesForFaclity": {
                List<JSONObject> out = new ArrayList<>();
                for (Map<String, String> s : all("services", "client_id", c)) {
                    out.add(pick(s, "sr_no", "service_name", "status", "insert_timestamp", "client_id"));
                }
                return list(out);
            }
            case "addServicesForFacility": {
                String s = g(p, "service_name");
                if (s.isEmpty()) return res(true, "Service name is required.");
                for (Map<String, String> o : all("services", "client_id", c, "status", "1")) {
                    if (o.get("service_name").equalsIgnoreCase(s)) return res(true, "Service already exists.");
                }
                add("services", "sr_no", next("services", "sr_no"), "service_name", s, "status", "1",
                        "insert_timestamp", now(), "client_id", c);
                return res(false, "Service added successfully.");
            }
            case "removeServiceForFacility": {
                Map<String, String> s = find("services", "client_id", c, "sr_no", g(p, "sr_no"));
                if (s == null) return res(true, "Service not found.");
                s.put("status", "0");
                return res(false, "Service removed successfully.");
            }
            case "checkFacilityAvailability": {
                Map<String, String> f = find("facilities", "client_id", c, "facility_id", g(p, "facility_id"));
                if (f == null) return res(true, "Facility not found.");
                List<JSONObject> out = new ArrayList<>();
                for (Map<String, String> b : clashes(f, g(p, "from_date"), g(p, "to_date"), g(p, "from_time"), g(p, "to_time"))) {
                    Map<String, String> v = new HashMap<>(b);
                    v.put("facility_name", facilityName(b));
                    v.put("booked_by", empName(c, b.get("employee_id")));
                    out.add(pick(v, "booking_id", "facility_name", "from_date", "to_date", "from_time", "to_time",
                            "service_required", "booked_by"));
                }
                JSONObject r = list(out);
                r.put("message", out.isEmpty() ? "Not booked." : "Already booked");
                return r;
            }
            case "bookFacilityJson": return book(c, p);
            case "getFacilityBooked":
            case "getFacilityBookedByEmployeeId":
            case "getFacilityBookedByEmployeeIdAuthority": {
                String id = g(p, "emp_id");
                List<JSONObject> out = new ArrayList<>();
                for (Map<String, String> b : newestFirst(all("bookings", "client_id", c))) {
                    if (name.endsWith("EmployeeId") && !b.get("employee_id").equals(id)) continue;
                    if (name.endsWith("Authority")) {
                        Map<String, String> f = find("facilities", "facility_id", b.get("facility_id"));
                        if (f == null || !ids(f.get("authorities")).contains(id)) continue;
                    }
                    out.add(bookingRow(b));
                }
                return list(out);
            }
            case "verifyFacility": {
                Map<String, String> b = find("bookings", "client_id", c, "booking_id", g(p, "booking_id"));
                if (b == null) return res(true, "Booking not found.");
                if (b.get("delete_status").equals("1")) return res(true, "Booking is already cancelled.");
                b.put("verification_status", "1");
                return res(false, "Booking confirmed successfully.");
            }
            case "cancelFacility": {
                Map<String, String> b = find("bookings", "client_id", c, "booking_id", g(p, "booking_id"));
                if (b == null) return res(true, "Booking not found.");
                if (b.get("delete_status").equals("1")) return res(true, "Booking is already cancelled.");
                String by = g(p, "canceled_by");
                Map<String, String> e = byEmail(c, by);
                b.put("delete_status", "1");
                b.put("canceled_by", by);
                b.put("canceled_by_type", g(p, "type"));
                b.put("canceled_by_name", e != null ? e.get("emp_name") : empName(c, by));
                b.put("cancel_facility_comment", g(p, "comment").isEmpty() ? "0" : g(p, "comment"));
                return res(false, "Booking cancelled successfully.");
            }
            case "addRatingCommnetFacilityBooking": {
                Map<String, String> b = find("bookings", "client_id", c, "booking_id", g(p, "booking_id"));
                if (b == null) return res(true, "Booking not found.");
                double rating;
                try {
                    rating = Double.parseDouble(g(p, "rating"));
                } catch (NumberFormatException e) {
                    rating = 0;
                }
                if (rating <= 0 || rating > 5) return res(true, "Please give a rating.");
                Map<String, String> r = find("ratings", "booking_id", b.get("booking_id"), "email", g(p, "email"));
                if (r == null) r = add("ratings", "booking_id", b.get("booking_id"), "email", g(p, "email"));
                r.put("rating", String.valueOf(rating));
                r.put("comment", g(p, "comment"));
                return res(false, "Thank you for your rating.");
            }
            case "getMeetingInvite": {
                String email = g(p, "emp_email");
                List<JSONObject> out = new ArrayList<>();
                for (Map<String, String> b : newestFirst(all("bookings", "client_id", c, "delete_status", "0"))) {
                    boolean invited = false;
                    for (String i : ids(b.get("invitees"))) invited |= i.equalsIgnoreCase(email);
                    if (!invited) continue;
                    Map<String, String> v = new HashMap<>(b);
                    v.put("facility_name", facilityName(b));
                    v.put("booked_by", empName(c, b.get("employee_id")));
                    out.add(pick(v, "facility_id", "facility_name", "booking_id", "from_date", "to_date", "from_time",
                            "to_time", "service_required", "booked_by"));
                }
                return list(out);
            }
            case "getVisitorEmployee": {
                List<JSONObject> out = new ArrayList<>();
                for (Map<String, String> v : newestFirst(all("visitors", "client_id", c, "employee_id", g(p, "employee_id")))) {
                    out.add(pick(visitor(v), "VisitorID", "VisitorName", "VisitorPhoto", "VisitorMobile",
                            "VisitorAddress", "InTime", "OutTime", "action_status", "hold_time", "employee_id",
                            "employee_name", "department_id", "department_name", "prior_appointment", "at_gate",
                            "client_id", "VStatus", "acceptedByName"));
                }
                return list(out);
            }
            case "getVisitorDetailsByVisitorId": {
                Map<String, String> v = find("visitors", "client_id", c, "VisitorID", g(p, "VisitorID"));
                if (v == null) return res(true, "Visitor not found.");
                return list(List.of(pick(visitor(v), "VisitorID", "VisitorName", "VisitorMobile", "VisitorPhoto",
                        "InTime", "OutTime", "VisitorAddress", "insert_date", "createdBy", "VStatus")));
            }
            case "updateVisitorInfo": {
                Map<String, String> v = find("visitors", "client_id", c, "VisitorID", g(p, "visitor_id"));
                if (v == null) return res(true, "Visitor not found.");
                String s = g(p, "visitor_status");
                String status = s.equals("Y") ? "Accepted" : s.equals("N") ? "Rejected" : s.equals("H") ? "On Hold" : null;
                if (status == null) return res(true, "Unknown visitor status.");
                Map<String, String> e = byEmail(c, g(p, "CreatedBy"));
                v.put("action_status", s);
                v.put("VStatus", status);
                v.put("hold_time", s.equals("H") ? g(p, "hold_time") : "0");
                v.put("acceptedByName", e == null ? "" : e.get("emp_name"));
                return res(false, "Visitor " + status.toLowerCase() + ".");
            }
            case "getExpectedVisitorEmployee": {
                List<JSONObject> out = new ArrayList<>();
                for (Map<String, String> v : newestFirst(all("expected_visitors", "client_id", c, "employee_id", g(p, "employee_id")))) {
                    Map<String, String> r = new HashMap<>(v);
                    r.put("emp_name", empName(c, v.get("employee_id")));
                    out.add(pick(r, "sr_no", "name", "photo", "mobile_number", "address", "employee_id", "emp_name",
                            "expected_Date", "passcode", "V_visitor_type_name", "arrived_status", "client_id",
                            "numberOfVisitor"));
                }
                return list(out);
            }
            case "addExpectedVisitorOwner": {
                if (g(p, "name").isEmpty() || g(p, "mobile_number").isEmpty() || !date(g(p, "expected_Date"))) {
                    return res(true, "Name, mobile number and a valid expected date are required.");
                }
                if (find("employees", "client_id", c, "emp_id", g(p, "employee_id")) == null) return res(true, "Employee not found.");
                String code = String.valueOf(100000 + random.nextInt(900000));
                add("expected_visitors", "sr_no", next("expected_visitors", "sr_no"), "client_id", c,
                        "employee_id", g(p, "employee_id"), "name", g(p, "name"), "photo", "",
                        "mobile_number", g(p, "mobile_number"), "address", g(p, "address"),
                        "expected_Date", g(p, "expected_Date"), "passcode", code,
                        "V_visitor_type_name", g(p, "V_visitor_type_name"), "arrived_status", "0",
                        "numberOfVisitor", g(p, "numberOfVisitor").isEmpty() ? "1" : g(p, "numberOfVisitor"));
                JSONObject r = res(false, "Expected visitor added successfully.");
                r.put("passcode", code);
                return r;
            }
            default:
                return null;
        }
    }

    private JSONObject login(Map<String, String> p) throws Exception {
        String email = g(p, "email"), password = g(p, "password");
        if (email.isEmpty() || password.isEmpty()) return res(true, "Email and password are required.");
        Map<String, String> e = byEmail(null, email);
        if (e == null || !e.get("password").equals(password)) return res(true, "Invalid email or password.");
        if (!g(p, "regId").isEmpty()) e.put("regId", g(p, "regId"));
        JSONObject r = list(List.of(pick(e, "emp_id", "emp_name", "emp_mobile", "emp_email", "dept_id", "client_id", "login_type")));
        r.put("message", "Login successful.");
        return r;
    }

    private JSONObject updateEmployee(String c, Map<String, String> p) throws Exception {
        Map<String, String> e = find("employees", "client_id", c, "emp_id", g(p, "emp_id"));
        if (e == null) return res(true, "Employee not found.");
        String email = g(p, "emp_email");
        Map<String, String> other = byEmail(null, email);
        if (other != null && other != e) return res(true, "Email already exists.");
        if (!g(p, "dept_id").isEmpty() && find("departments", "client_id", c, "sr_no", g(p, "dept_id")) == null) {
            return res(true, "Department not found.");
        }
        for (String k : new String[]{"emp_name", "emp_mobile", "emp_email", "dept_id"}) {
            if (!g(p, k).isEmpty()) e.put(k, g(p, k));
        }
        String photo = photo(p.get("emp_photo"));
        if (photo != null) e.put("emp_photo", photo);
        return res(false, "Profile updated successfully.");
    }

    private JSONObject createEmployee(String c, Map<String, String> p) throws Exception {
        String name = g(p, "name"), id = g(p, "emp_id"), mobile = g(p, "emp_mobile"), email = g(p, "email");
        if (name.isEmpty() || id.isEmpty() || mobile.isEmpty() || email.isEmpty()) return res(true, "All fields are required.");
        if (find("departments", "client_id", c, "sr_no", g(p, "dept_id")) == null) return res(true, "Please select department.");
        if (byEmail(null, email) != null) return res(true, "Email already exists.");
        if (find("employees", "client_id", c, "emp_id", id) != null) return res(true, "Employee id already exists.");
        // The screen sends no password: a new employee logs in with the mobile number as password.
        add("employees", "sr_no", next("employees", "sr_no"), "emp_id", id, "emp_name", name, "emp_mobile", mobile,
                "emp_email", email, "password", mobile, "dept_id", g(p, "dept_id"), "client_id", c,
                "login_type", g(p, "login_type").equals("1") ? "1" : "0", "emp_photo", "");
        return res(false, "Employee registered successfully.");
    }

    private JSONObject createNotice(String c, Map<String, String> p) throws Exception {
        String type = g(p, "notice_type");
        if (g(p, "subject").isEmpty() || g(p, "Description").isEmpty()) return res(true, "Title and description are required.");
        String to = "";
        if (type.equals("Individual")) {
            to = g(p, "employee_id");
            if (find("employees", "client_id", c, "emp_id", to) == null) return res(true, "Please select employee.");
        }
        String photo = photo(p.get("photo"));
        add("notices", "NoticeID", next("notices", "NoticeID"), "client_id", c, "Subject", g(p, "subject"),
                "Description", g(p, "Description"), "notice_type", type, "employee_id", to,
                "notice_photo", photo == null ? "" : photo, "UpdateDate", now(), "createdByEmail", g(p, "createdByEmail"));
        return res(false, "Notice added successfully.");
    }

    private JSONObject createPoll(String c, Map<String, String> p) throws Exception {
        int n;
        try {
            n = Integer.parseInt(g(p, "number_of_option"));
        } catch (NumberFormatException e) {
            n = 0;
        }
        if (g(p, "subject").isEmpty() || g(p, "question").isEmpty() || n < 2 || n > 5 || !date(g(p, "end_date"))) {
            return res(true, "Subject, question, 2 to 5 options and an end date are required.");
        }
        for (int i = 1; i <= n; i++) if (g(p, "option" + i).isEmpty()) return res(true, "Please enter all options.");
        Map<String, String> poll = add("polls", "PollID", next("polls", "PollID"), "client_id", c,
                "Subject", g(p, "subject"), "Question", g(p, "question"), "NumberOfOptions", String.valueOf(n),
                "end_date", g(p, "end_date"), "UpdateDate", now(), "createdByEmail", g(p, "createdByEmail"));
        for (int i = 1; i <= 5; i++) poll.put("Option" + i, i <= n ? g(p, "option" + i) : "");
        return res(false, "Poll created successfully.");
    }

    private JSONObject pollAnswer(String c, Map<String, String> p) throws Exception {
        Map<String, String> poll = find("polls", "client_id", c, "PollID", g(p, "poll_id"));
        if (poll == null) return res(true, "Poll not found.");
        String emp = g(p, "employee_id"), option = g(p, "option");
        if (!option.matches("[1-5]") || Integer.parseInt(option) > Integer.parseInt(poll.get("NumberOfOptions"))) {
            return res(true, "Please select an option.");
        }
        if (poll.get("end_date").compareTo(LocalDate.now().toString()) < 0) return res(true, "This poll has expired.");
        if (find("poll_votes", "PollID", poll.get("PollID"), "employee_id", emp) != null) return res(true, "You have already voted.");
        add("poll_votes", "PollID", poll.get("PollID"), "employee_id", emp, "email", g(p, "email"), "option", option);
        return res(false, "Your vote has been recorded.");
    }

    private JSONObject pollRow(String c, Map<String, String> poll, String emp) throws Exception {
        Map<String, String> v = new HashMap<>(poll);
        Map<String, String> creator = byEmail(c, poll.get("createdByEmail"));
        v.put("SocietyName", poll.get("createdByEmail"));
        v.put("emp_name", creator == null ? "" : creator.get("emp_name"));
        for (int i = 1; i <= 5; i++) {
            String o = String.valueOf(i);
            v.put("OwnerOption" + i, find("poll_votes", "PollID", poll.get("PollID"), "employee_id", emp, "option", o) != null ? "1" : "0");
            v.put("TotalOwnerOption" + i, String.valueOf(all("poll_votes", "PollID", poll.get("PollID"), "option", o).size()));
        }
        return pick(v, "PollID", "Subject", "Question", "NumberOfOptions", "Option1", "Option2", "Option3", "Option4",
                "Option5", "OwnerOption1", "OwnerOption2", "OwnerOption3", "OwnerOption4", "OwnerOption5",
                "TotalOwnerOption1", "TotalOwnerOption2", "TotalOwnerOption3", "TotalOwnerOption4", "TotalOwnerOption5",
                "SocietyName", "emp_name", "end_date", "UpdateDate");
    }

    private JSONObject createFacility(String c, Map<String, String> p) throws Exception {
        String name = g(p, "facility_name"), hour = g(p, "availability_status"), perm = g(p, "booking_access_status");
        if (name.isEmpty()) return res(true, "Facility name is required.");
        if (!hour.matches("[01]") || !perm.matches("[01]")) return res(true, "Please choose booking mode and access.");
        List<String> auth = ids(g(p, "jArray"));
        for (String id : auth) {
            if (find("employees", "client_id", c, "emp_id", id) == null) return res(true, "Unknown authority " + id + ".");
        }
        if (perm.equals("1") && auth.isEmpty()) return res(true, "Please select authority.");
        for (Map<String, String> f : all("facilities", "client_id", c, "facility_active_status", "1")) {
            if (f.get("facility_name").equalsIgnoreCase(name)) return res(true, "Facility already exists.");
        }
        add("facilities", "facility_id", next("facilities", "facility_id"), "facility_name", name,
                "employee_id", g(p, "employee_id"), "client_id", c, "insert_date", now(), "availability_status", hour,
                "booking_access_status", perm, "facility_active_status", "1", "authorities", String.join(",", auth));
        return res(false, "Facility added successfully.");
    }

    /** Active bookings of the facility that overlap the requested dates (and times, when both are hourly). */
    private List<Map<String, String>> clashes(Map<String, String> f, String fd, String td, String ft, String tt) {
        if (td.isEmpty()) td = fd;
        if (!f.get("availability_status").equals("1")) ft = "";
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> b : all("bookings", "facility_id", f.get("facility_id"), "delete_status", "0")) {
            if (b.get("from_date").compareTo(td) > 0 || fd.compareTo(b.get("to_date")) > 0) continue;
            if (!ft.isEmpty() && !b.get("from_time").isEmpty()
                    && (minutes(b.get("from_time")) >= minutes(tt) || minutes(ft) >= minutes(b.get("to_time")))) continue;
            out.add(b);
        }
        return out;
    }

    private JSONObject book(String c, Map<String, String> p) throws Exception {
        Map<String, String> f = find("facilities", "client_id", c, "facility_id", g(p, "facility_id"));
        if (f == null || !f.get("facility_active_status").equals("1")) return res(true, "Facility not found.");
        String emp = g(p, "employee_id"), fd = g(p, "from_date"), td = g(p, "to_date");
        String ft = g(p, "from_time"), tt = g(p, "to_time");
        boolean hourly = f.get("availability_status").equals("1");
        if (!date(fd) || !date(td) || fd.compareTo(td) > 0) return res(true, "Please select a valid date range.");
        if (hourly && (!fd.equals(td) || !ft.matches("\\d{1,2}:\\d{2}") || !tt.matches("\\d{1,2}:\\d{2}") || minutes(ft) >= minutes(tt))) {
            return res(true, "Please select a valid time slot.");
        }
        if (!hourly) {
            ft = "";
            tt = "";
        }
        List<Map<String, String>> clash = clashes(f, fd, td, ft, tt);
        for (Map<String, String> b : clash) if (b.get("employee_id").equals(emp)) return res(false, "Already booked");
        if (!clash.isEmpty()) return res(true, "Facility is already booked.");
        List<String> invitees = new ArrayList<>();
        for (String item : ids(g(p, "jArray"))) {
            int sp = item.indexOf(' ');
            Map<String, String> e = find("employees", "client_id", c, "emp_id", sp < 0 ? item : item.substring(0, sp));
            String mail = sp < 0 ? (e == null ? "" : e.get("emp_email")) : item.substring(sp + 1).trim();
            if (!mail.isEmpty()) invitees.add(mail);
        }
        boolean permission = f.get("booking_access_status").equals("1");
        add("bookings", "booking_id", next("bookings", "booking_id"), "facility_id", f.get("facility_id"), "client_id", c,
                "employee_id", emp, "from_date", fd, "to_date", td, "from_time", ft, "to_time", tt,
                "availability_status", f.get("availability_status"), "facility_comment", g(p, "facility_comment"),
                "service_required", g(p, "service_required"), "payment_status", "0",
                "verification_status", permission ? "0" : "1", "delete_status", "0", "canceled_by", "",
                "canceled_by_type", "", "canceled_by_name", "", "cancel_facility_comment", "0",
                "invitees", String.join(",", invitees), "insert_date", now());
        return res(false, permission ? "Booking request sent for confirmation." : "Facility booked successfully.");
    }

    private JSONObject bookingRow(Map<String, String> b) throws Exception {
        String c = b.get("client_id");
        Map<String, String> v = new HashMap<>(b);
        v.put("facility_name", facilityName(b));
        v.put("emp_name", empName(c, b.get("employee_id")));
        List<String> names = new ArrayList<>();
        for (String mail : ids(b.get("invitees"))) {
            Map<String, String> e = byEmail(c, mail);
            names.add(e == null ? mail : e.get("emp_name"));
        }
        v.put("invitee_name", names.isEmpty() ? "No Invitee" : String.join(", ", names));
        double sum = 0;
        String comment = "0";
        List<Map<String, String>> ratings = all("ratings", "booking_id", b.get("booking_id"));
        for (Map<String, String> r : ratings) {
            sum += Double.parseDouble(r.get("rating"));
            if (!r.get("comment").isEmpty()) comment = r.get("comment");
        }
        v.put("avg_rating", ratings.isEmpty() ? "0" : String.valueOf(Math.round(sum / ratings.size() * 10) / 10.0));
        v.put("comment", comment);
        return pick(v, BOOKING_KEYS);
    }

    private Map<String, String> visitor(Map<String, String> v) {
        Map<String, String> r = new HashMap<>(v);
        Map<String, String> e = find("employees", "client_id", v.get("client_id"), "emp_id", v.get("employee_id"));
        Map<String, String> d = e == null ? null : find("departments", "client_id", v.get("client_id"), "sr_no", e.get("dept_id"));
        r.put("employee_name", e == null ? "" : e.get("emp_name"));
        r.put("department_id", e == null ? "" : e.get("dept_id"));
        r.put("department_name", d == null ? "" : d.get("dept_name"));
        // OutTime is "date time" even while the visitor is still inside (the app splits on the space).
        if (r.getOrDefault("OutTime", "").isEmpty()) r.put("OutTime", v.get("InTime").split(" ")[0] + " --:--:--");
        return r;
    }

    // ---- store helpers ----

    private List<Map<String, String>> t(String table) {
        return db.computeIfAbsent(table, k -> new ArrayList<>());
    }

    private List<Map<String, String>> all(String table, String... kv) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> row : t(table)) {
            boolean ok = true;
            for (int i = 0; i < kv.length; i += 2) ok &= kv[i + 1].equals(row.getOrDefault(kv[i], ""));
            if (ok) out.add(row);
        }
        return out;
    }

    private Map<String, String> find(String table, String... kv) {
        List<Map<String, String>> rows = all(table, kv);
        return rows.isEmpty() ? null : rows.get(0);
    }

    private Map<String, String> add(String table, String... kv) {
        Map<String, String> row = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) row.put(kv[i], kv[i + 1]);
        t(table).add(row);
        return row;
    }

    private String next(String table, String key) {
        int max = 0;
        for (Map<String, String> row : t(table)) max = Math.max(max, Integer.parseInt(row.get(key)));
        return String.valueOf(max + 1);
    }

    private static List<Map<String, String>> newestFirst(List<Map<String, String>> rows) {
        Collections.reverse(rows);
        return rows;
    }

    /** Employee by email (case-insensitive), within client c unless c is null. */
    private Map<String, String> byEmail(String c, String email) {
        for (Map<String, String> e : t("employees")) {
            if ((c == null || e.get("client_id").equals(c)) && e.get("emp_email").equalsIgnoreCase(email.trim())) return e;
        }
        return null;
    }

    private String empName(String c, String empId) {
        Map<String, String> e = find("employees", "client_id", c, "emp_id", empId);
        return e == null ? "" : e.get("emp_name");
    }

    private Map<String, String> emp(Map<String, String> e) {
        Map<String, String> v = new HashMap<>(e);
        Map<String, String> d = find("departments", "client_id", e.get("client_id"), "sr_no", e.get("dept_id"));
        v.put("dept_name", d == null ? "" : d.get("dept_name"));
        return v;
    }

    private String facilityName(Map<String, String> b) {
        Map<String, String> f = find("facilities", "facility_id", b.get("facility_id"));
        return f == null ? "" : f.get("facility_name");
    }

    /** Stores a Base64 photo and returns its path; null for none ("", "No Photo"). */
    private String photo(String base64) {
        if (base64 == null || base64.trim().isEmpty() || base64.trim().equals("No Photo")) return null;
        String name = (photos.size() + 1) + ".jpg";
        photos.put(name, Base64.getMimeDecoder().decode(base64.trim()));
        return "photos/" + name;
    }

    // ---- value helpers ----

    private static String g(Map<String, String> p, String k) {
        String v = p.get(k);
        return v == null ? "" : v.trim();
    }

    private static List<String> ids(String joined) {
        List<String> out = new ArrayList<>();
        if (joined != null) for (String s : joined.split(",")) if (!s.trim().isEmpty()) out.add(s.trim());
        return out;
    }

    private static boolean date(String s) {
        try {
            return LocalDate.parse(s).toString().equals(s);
        } catch (Exception e) {
            return false;
        }
    }

    private static int minutes(String hhmm) {
        String[] s = hhmm.split(":");
        return Integer.parseInt(s[0].trim()) * 60 + (s.length > 1 ? Integer.parseInt(s[1].trim()) : 0);
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    private static JSONObject res(boolean error, String message) throws Exception {
        JSONObject o = new JSONObject();
        o.put("error", error);
        o.put("message", message);
        return o;
    }

    private static JSONObject list(List<JSONObject> rows) throws Exception {
        JSONObject o = res(false, rows.isEmpty() ? "No record found." : "Success");
        JSONArray a = new JSONArray();
        for (JSONObject r : rows) a.put(r);
        o.put("tasks", a);
        return o;
    }

    /** The named keys of a row, "" for absent ones; stored photo paths become URLs of this server. */
    private JSONObject pick(Map<String, String> row, String... keys) throws Exception {
        JSONObject o = new JSONObject();
        for (String k : keys) {
            String v = row.getOrDefault(k, "");
            if (v == null) v = "";
            if (PHOTO_KEYS.contains(k) && v.startsWith("photos/")) v = "http://" + host + "/" + v;
            o.put(k, v);
        }
        return o;
    }
}
