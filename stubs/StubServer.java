/*
 * Stand-in for the app's API server, which can't be had here. It serves every path of
 * ApiInterface on localhost (port 8080, or -Dport=N): form-encoded POSTs in, JSON out in the shape
 * of the app's model classes, computed from the data of stubs/seed.json. What the app adds (time,
 * tasks, expenses, reports) is kept in memory and shows in later answers until the server stops.
 * Images under /images/ are the placeholder files of stubs/. Start it as README.md says.
 */

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class StubServer {

    static final Gson GSON = new Gson();
    static final Path DIR = Paths.get("stubs");
    /** Each table of seed.json: a list of records of string fields. */
    static Map<String, List<Map<String, String>>> db;
    static String images;

    public static void main(String[] args) throws IOException {
        int port = Integer.getInteger("port", 8080);
        images = "http://localhost:" + port + "/images/";
        db = GSON.fromJson(new String(Files.readAllBytes(DIR.resolve("seed.json")), StandardCharsets.UTF_8),
                new TypeToken<Map<String, List<Map<String, String>>>>() { }.getType());
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", StubServer::handle);
        server.start();
        System.out.println("Stub server at http://localhost:" + port + "/");
    }

    static synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        byte[] body;
        int code = 200;
        if (path.startsWith("images/")) {
            Path file = DIR.resolve(Paths.get(path).getFileName());
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            body = path.endsWith(".png") && Files.exists(file) ? Files.readAllBytes(file) : new byte[0];
            code = body.length > 0 ? 200 : 404;
        } else {
            Map<String, Object> answer = answer(path, form(exchange.getRequestBody()));
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            code = answer == null ? 404 : 200;
            body = GSON.toJson(answer == null ? fail("No such path") : answer).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(code, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    static Map<String, String> form(InputStream in) throws IOException {
        Map<String, String> fields = new HashMap<>();
        for (String pair : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                fields.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
        }
        return fields;
    }

    static Map<String, Object> answer(String path, Map<String, String> f) {
        if (path.equals("pnp_crew")) {
            return ok("data", db.get("crew"));
        }
        Map<String, String> user;
        if (Arrays.asList("login", "expenses_list", "report_list").contains(path)) {
            user = find("users", "email", f.get("email"), "password", f.get("password"));
        } else if (path.equals("search")) {
            user = find("users", "email", f.get("login_id"), "password", f.get("login_pass"));
        } else {
            user = find("users", "id", f.get("user_id"));
        }
        if (user == null) {
            return fail(f.containsKey("user_id") ? "Unknown user" : "Wrong email or password");
        }
        String s = f.get("sDate"), e = f.get("eDate"), job = f.get("job_id");
        List<Object> data = new ArrayList<>();
        switch (path) {
            case "login":
            case "expenses_list":
            case "report_list":
            case "search":
            case "jobs_date_wise":
                String key = f.getOrDefault("key", "").toLowerCase();
                for (String id : user.get("projects").split(",")) {
                    String total = totalTime(rows("times", user, id, s, e));
                    if (find("projects", "id", id).get("name").toLowerCase().contains(key)
                            && !(path.equals("jobs_date_wise") && total.isEmpty())) {
                        data.add(project(id, "total_time", total));
                    }
                }
                Map<String, Object> jobs = ok("data", data, "user_id", user.get("id"));
                return data.isEmpty() ? fail("No jobs found") : jobs;
            case "job_time":
                for (Map<String, String> t : rows("times", user, job, s, e)) {
                    data.add(map("report_date", t.get("date"), "task_duration", t.get("work"),
                            "over_time", t.get("over"), "double_time", t.get("double"), "notes", t.get("notes")));
                }
                return data.isEmpty() ? fail("No time recorded") : ok("data", data);
            case "upload_time":
                String date = date(f.get("date"));
                if (!mine(user, f.get("project_id"))) {
                    return fail("No such project of yours");
                }
                try {
                    minutes(f.get("worktime"));
                    minutes(f.get("overtime"));
                    minutes(f.get("doubletime"));
                } catch (NumberFormatException ex) {
                    date = null;
                }
                if (date == null) {
                    return fail("Give a date and durations as H.MM");
                }
                return add("times", "Time recorded", "user_id", user.get("id"), "project_id", f.get("project_id"),
                        "date", date, "work", f.get("worktime"), "over", f.get("overtime"),
                        "double", f.get("doubletime"), "notes", f.get("notes"), "time", f.get("time"));
            case "expenses":
                Map<String, List<Object>> byDate = new TreeMap<>();
                for (Map<String, String> x : rows("expenses", user, job, s, e)) {
                    byDate.computeIfAbsent(x.get("date"), d -> new ArrayList<>()).add(map("expense_name", x.get("name"),
                            "amount", x.get("amount"), "receipt", links(x.get("receipt"))));
                }
                byDate.forEach((d, list) -> data.add(project(job, "date", d, "expenses", list)));
                return data.isEmpty() ? fail("No expenses") : ok("data", data);
            case "reports":
                for (Map<String, String> r : rows("reports", user, job, s, e)) {
                    data.add(project(job, "date", r.get("date"), "about_report", r.get("about"),
                            "report_images", links(r.get("images"))));
                }
                return data.isEmpty() ? fail("No reports") : ok("data", data);
            case "notifications":
                for (Map<String, String> n : rows("notifications", user, null, null, null)) {
                    data.add(project(n.get("project_id")));
                }
                return data.isEmpty() ? fail("No New Job") : ok("data", data);
            case "notification_destroy":
                db.get("notifications").removeAll(rows("notifications", user, f.get("project_id"), null, null));
                return ok();
            case "tasks":
                for (Map<String, String> t : rows("tasks", user, f.get("project_id"), null, null)) {
                    data.add(project(t.get("project_id"), "task_name", t.get("task_name"),
                            "notes", t.get("notes"), "time", t.get("time")));
                }
                return data.isEmpty() ? fail("No tasks") : ok("data", data);
            case "save_task":
            case "add_expense":
            case "upload_report":
                Map<String, String> project = find("projects", "name", f.get("project_name"));
                if (project == null || !mine(user, project.get("id"))) {
                    return fail("No such project of yours");
                }
                String id = project.get("id");
                if (path.equals("save_task")) {
                    db.get("tasks").removeIf(t -> t.get("user_id").equals(user.get("id"))
                            && t.get("project_id").equals(id) && t.get("task_name").equals(f.get("task_name")));
                    return add("tasks", "Task saved", "user_id", user.get("id"), "project_id", id,
                            "task_name", f.get("task_name"), "notes", f.getOrDefault("notes", ""),
                            "time", f.getOrDefault("time", ""));
                }
                if (path.equals("upload_report")) {
                    return add("reports", "Report uploaded", "user_id", user.get("id"), "project_id", id,
                            "date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()),
                            "about", f.get("about_report"), "images", "");
                }
                try {
                    Double.parseDouble(f.get("amount"));
                } catch (RuntimeException ex) {
                    return fail("The amount is not a number");
                }
                return date(f.get("date")) == null ? fail("Give the date as yyyy-MM-dd")
                        : add("expenses", "Expense added", "user_id", user.get("id"), "project_id", id,
                        "date", date(f.get("date")), "name", f.get("expense_name"), "amount", f.get("amount"),
                        "receipt", "");
            default:
                return null;
        }
    }

    /** The user's records of a table on a project (any, when null) dated from s to e ("0", "" or null: open). */
    static List<Map<String, String>> rows(String table, Map<String, String> user, String projectId, String s, String e) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> r : db.get(table)) {
            String d = r.get("date");
            if (r.get("user_id").equals(user.get("id")) && (projectId == null || r.get("project_id").equals(projectId))
                    && (open(s) || d.compareTo(s) >= 0) && (open(e) || d.compareTo(e) <= 0)) {
                found.add(r);
            }
        }
        return found;
    }

    static boolean open(String bound) {
        return bound == null || bound.isEmpty() || bound.equals("0");
    }

    /** Work, over and double time of the entries summed as "H.MM"; "" for none. */
    static String totalTime(List<Map<String, String>> entries) {
        int sum = 0;
        for (Map<String, String> t : entries) {
            sum += minutes(t.get("work")) + minutes(t.get("over")) + minutes(t.get("double"));
        }
        return entries.isEmpty() ? "" : sum / 60 + "." + String.format("%02d", sum % 60);
    }

    /** "H.MM" (either part may be blank) in minutes; throws NumberFormatException for another text. */
    static int minutes(String duration) {
        String[] hm = (duration == null ? "" : duration).split("\\.", -1);
        return (hm[0].isEmpty() ? 0 : Integer.parseInt(hm[0])) * 60
                + (hm.length < 2 || hm[1].isEmpty() ? 0 : Integer.parseInt(hm[1]));
    }

    /** A date as yyyy-MM-dd, read from that form or from the time dialog's "EEEE, dd MMM yyyy". */
    static String date(String text) {
        if (text == null) {
            return null;
        }
        String[][] forms = {{"yyyy-MM-dd", "en"}, {"EEEE, dd MMM yyyy", Locale.getDefault().toLanguageTag()},
                {"EEEE, dd MMM yyyy", "en"}};
        for (String[] form : forms) {
            try {
                SimpleDateFormat in = new SimpleDateFormat(form[0], Locale.forLanguageTag(form[1]));
                in.setLenient(false);
                return new SimpleDateFormat("yyyy-MM-dd").format(in.parse(text));
            } catch (ParseException ex) {
                // try the next form
            }
        }
        return null;
    }

    static boolean mine(Map<String, String> user, String projectId) {
        return Arrays.asList(user.get("projects").split(",")).contains(projectId);
    }

    /** Comma-separated image names as links to this server. */
    static String links(String names) {
        List<String> links = new ArrayList<>();
        for (String name : names.split(",")) {
            if (!name.isEmpty()) {
                links.add(images + name);
            }
        }
        return String.join(",", links);
    }

    /** The first record of a table whose fields match the given key, value pairs. */
    static Map<String, String> find(String table, String... kv) {
        for (Map<String, String> r : db.get(table)) {
            boolean match = true;
            for (int i = 0; i < kv.length; i += 2) {
                match &= kv[i + 1] != null && kv[i + 1].equalsIgnoreCase(r.get(kv[i]));
            }
            if (match) {
                return r;
            }
        }
        return null;
    }

    static Map<String, Object> project(String id, Object... kv) {
        Map<String, Object> p = map("project_id", id, "project_name", find("projects", "id", id).get("name"));
        p.putAll(map(kv));
        return p;
    }

    static Map<String, Object> add(String table, String message, String... kv) {
        Map<String, String> record = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            record.put(kv[i], kv[i + 1]);
        }
        db.get(table).add(record);
        Map<String, Object> answer = ok();
        answer.put("message", message);
        return answer;
    }

    static Map<String, Object> ok(Object... kv) {
        Map<String, Object> answer = map("success", "1", "message", "ok");
        answer.putAll(map(kv));
        return answer;
    }

    static Map<String, Object> fail(String message) {
        return map("success", "0", "message", message);
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }
}
