package hdb.android.stub;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in endpoints of the mobile concierge: takeAppointment (one POST for every destId, the ID number
 * encrypted as the app does it, undone by {@link ShellRoutes#decrypt}) and the push handler (Google directions: MapRoutes).
 * Appointments come from data/concierge/appointments.json with dates as day offsets from today. Queue tickets
 * are issued in order per office and served one at a time by the clock: called callAfterSeconds after issue
 * (or when the previous ticket is done), then seen by the holder's first status poll (else missed after
 * callWindowSeconds), then done serviceSeconds after being seen.
 */
public final class ConciergeRoutes {
    private static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyyMMdd");

    /** A queue ticket. */
    static final class Ticket {
        final String ref, office, number;
        final long issuedAt;
        long seenAt = -1;
        String status = "waiting", counter = "";

        Ticket(String ref, String office, String number, long issuedAt) {
            this.ref = ref; this.office = office; this.number = number; this.issuedAt = issuedAt;
        }
    }

    private static JSONObject data;
    private static final Map<String, List<Ticket>> QUEUES = new LinkedHashMap<>();
    /** Push subscriptions: "nric acttype subItem" lines as received. */
    private static final List<String> PUSH = new ArrayList<>();
    private static long clockOffset;

    private ConciergeRoutes() {}

    public static void register() throws Exception {
        data = new JSONObject(StubServer.data("concierge/appointments.json"));
        synchronized (QUEUES) { QUEUES.clear(); PUSH.clear(); clockOffset = 0; }
        StubServer.handle(ShellRoutes.WS + "takeAppointment", ConciergeRoutes::takeAppointment);
        StubServer.handle("services2.acmehomes.example/webapp/BF08CESS/PushNotificationHandler", r -> {
            synchronized (QUEUES) { PUSH.add(r.param("nric") + " " + r.param("acttype") + " " + r.param("subItem")); }
            return Reply.text("OK");
        });
    }

    /** Lets the offices' clock run on (tests: a queue served without waiting for it). */
    public static void passTime(long seconds) {
        synchronized (QUEUES) { clockOffset += seconds * 1000; }
    }

    /** Push subscriptions received (push handler and destId 6), oldest first. */
    public static List<String> pushSubscriptions() {
        synchronized (QUEUES) { return new ArrayList<>(PUSH); }
    }

    private static long now() { return System.currentTimeMillis() + clockOffset; }

    private static LocalDate today() { return Instant.ofEpochMilli(now()).atZone(ZoneId.systemDefault()).toLocalDate(); }

    private static LocalDate day(JSONObject appt) { return today().plusDays(appt.optInt("dayOffset")); }

    private static Reply takeAppointment(Request r) throws Exception {
        JSONObject in = new JSONObject(r.body());
        String nric;
        try {
            nric = ShellRoutes.decrypt(in.getString("secretKey"), in.getString("nric")).trim().toUpperCase();
        } catch (Exception e) {
            return Reply.text(400, "application/json", "{\"httpCode\":\"400\",\"moreInformation\":\"cannot decrypt\"}");
        }
        JSONObject person = null;
        JSONArray persons = data.getJSONArray("persons");
        for (int i = 0; i < persons.length(); i++) {
            if (persons.getJSONObject(i).getString("nric").equals(nric)) person = persons.getJSONObject(i);
        }
        String ref = in.optString("referenceNo");
        synchronized (QUEUES) {
            switch (in.getString("destId")) {
                case "14": return Reply.json(sale(person).toString());
                case "2": return Reply.json(resale(person).toString());
                case "7": return Reply.json(branches(person, in.optString("fromDate"), in.optString("toDate")).toString());
                case "11": return Reply.json(resaleDocuments(person, ref).toString());
                case "13": return Reply.json(saleDocuments(person).toString());
                case "6":
                    PUSH.add(nric + " " + in.optString("acttype") + " " + in.optString("subItem"));
                    return Reply.json("{\"errorCode\":\"0000\"}");
                case "9": return Reply.json(branchQueue(person, ref, in.optString("branchCode")).toString());
                case "10": {
                    Ticket t = ticket(ref);
                    if (t == null) return Reply.text("ERROR_CODE:500");
                    String code = t.status.equals("waiting") ? "0500" : t.status.equals("called") ? "0600"
                            : t.status.equals("done") ? "0400" : "0700";
                    return Reply.json(new JSONObject().put("d", new JSONObject().put("StatusCode", code)
                            .put("Counter", t.counter).put("QueueNumber", t.number)).toString());
                }
                case "3": return Reply.json(new JSONObject().put("error_code", headOfficeQueue(person, ref)).toString());
                case "15": {
                    Ticket t = ticket(ref);
                    String id = t == null ? "0" : t.status.equals("waiting") ? "1" : t.status.equals("called") ? "2"
                            : t.status.equals("done") ? "3" : "4";
                    return Reply.json(new JSONObject().put("queueStatusId", id).put("queue_number", t == null ? "" : t.number).toString());
                }
                case "4": {
                    Ticket t = ticket(ref);
                    boolean called = t != null && !t.counter.isEmpty() && t.status.equals("called");
                    return Reply.json(new JSONObject().put("counter_number", called ? t.counter : "")
                            .put("level", data.getJSONObject("headOffice").getString("level")).toString());
                }
                default:
                    return Reply.text(400, "application/json", "{\"httpCode\":\"400\",\"moreInformation\":\"unknown destId\"}");
            }
        }
    }

    private static JSONObject sale(JSONObject person) throws Exception {
        JSONObject s = person == null ? null : person.optJSONObject("sale");
        if (s == null) return new JSONObject().put("errorCode", "E003").put("errorMsg", "No appointment found");
        JSONObject d = new JSONObject();
        for (String k : new String[] {"caseApptm", "contraApptm", "appointmenttypeApptm", "customertypeApptm", "timeApptm",
                "locationApptm", "levelApptm", "addressApptm"}) d.put(k, s.getString(k));
        d.put("dateApptm", day(s).format(YMD));
        return new JSONObject().put("errorCode", "0000").put("errorMsg", "").put("data", d);
    }

    private static JSONObject resale(JSONObject person) throws Exception {
        JSONObject s = person == null ? null : person.optJSONObject("resale");
        if (s == null) return new JSONObject().put("errorCode", "E001").put("errorMsg", "No appointment found");
        JSONObject out = new JSONObject().put("errorCode", "0000").put("errorMsg", "");
        for (String k : new String[] {"locationApptm", "levelApptm", "addressApptm"}) out.put(k, s.getString(k));
        JSONArray cases = new JSONArray();
        JSONArray all = s.getJSONArray("cases");
        for (int i = 0; i < all.length(); i++) {
            JSONObject c = all.getJSONObject(i);
            cases.put(new JSONObject().put("caseApptm", c.getString("caseApptm")).put("customerTypeApptm", c.getString("customerTypeApptm"))
                    .put("codeApptm", c.getString("codeApptm")).put("dateApptm", day(c).format(YMD)).put("timeApptm", c.getString("timeApptm")));
        }
        return out.put("caseAppointments", cases);
    }

    /** The person's branch appointments dated fromDate..toDate (yyyy-MM-dd), in the server's full form. */
    private static JSONArray branches(JSONObject person, String from, String to) throws Exception {
        JSONArray out = new JSONArray();
        JSONArray all = person == null ? new JSONArray() : person.optJSONArray("branch");
        LocalDate first = from.isEmpty() ? LocalDate.MIN : LocalDate.parse(from);
        LocalDate last = to.isEmpty() ? LocalDate.MAX : LocalDate.parse(to);
        for (int i = 0; all != null && i < all.length(); i++) {
            JSONObject b = all.getJSONObject(i);
            LocalDate d = day(b);
            if (d.isBefore(first) || d.isAfter(last)) continue;
            String ref = b.getString("appointmentRefNo");
            // noon of the day: the same calendar date in any of the region's time zones
            long epoch = d.atTime(LocalTime.NOON).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
            JSONObject a = new JSONObject().put("appointmentRefNo", ref).put("serviceRefNo", b.getString("serviceRefNo"))
                    .put("serviceName", b.getString("serviceName")).put("locationRefNo", "L" + b.getString("officeNo"))
                    .put("locationName", "Branch office " + b.getString("officeNo")).put("locationType", "BRANCH")
                    .put("officeNo", b.getString("officeNo") + " ").put("initParty", "CUSTOMER").put("slotRefNo", ref + "S")
                    .put("assignedSlotRefNo", ref + "S").put("assignment", "COUNTER").put("status", "Confirmed").put("statusCode", "C")
                    .put("specialSlot", "N").put("lastUpdatedOn", String.valueOf(epoch)).put("lastUpdatedBy", "SYSTEM")
                    .put("entrySystemId", "APPT").put("appointmentDate", String.valueOf(epoch)).put("time", b.getString("time"));
            JSONArray topics = new JSONArray();
            JSONArray ts = b.getJSONArray("topics");
            for (int j = 0; j < ts.length(); j++) {
                topics.put(new JSONObject(ts.getJSONObject(j).toString()).put("topicRefNo", "T" + (j + 1)).put("serialNo", String.valueOf(j + 1)));
            }
            a.put("topics", topics);
            JSONObject p = new JSONObject().put("idType", "UIN").put("idNo", person.getString("nric"))
                    .put("mobileNo", person.getString("mobileNo")).put("homeNo", "").put("birthDate", person.getString("birthDate"))
                    .put("maritalStatus", person.getString("maritalStatus")).put("maritalStatusCode", person.getString("maritalStatusCode"))
                    .put("name", person.getString("name")).put("email", person.getString("email")).put("appointmentRefNo", ref)
                    .put("serialNo", "1").put("source", "ONLINE").put("bldngNo", "").put("address1", person.getString("address1"))
                    .put("address2", person.getString("address2")).put("levelNo", "").put("unitNo", "").put("postCode", person.getString("postCode"))
                    .put("updateContact", "N");
            JSONArray people = new JSONArray().put(p);
            JSONArray co = b.optJSONArray("coApplicants");   // others named on the same appointment
            for (int j = 0; co != null && j < co.length(); j++) {
                JSONObject c = co.getJSONObject(j);
                people.put(new JSONObject(p.toString()).put("idNo", c.getString("nric")).put("name", c.getString("name"))
                        .put("email", c.getString("email")).put("mobileNo", c.getString("mobileNo")).put("serialNo", String.valueOf(j + 2)));
            }
            a.put("persons", people);
            out.put(a);
        }
        return out;
    }

    private static JSONObject resaleDocuments(JSONObject person, String caseNo) throws Exception {
        JSONObject s = person == null ? null : person.optJSONObject("resale");
        JSONArray cases = s == null ? new JSONArray() : s.getJSONArray("cases");
        for (int i = 0; i < cases.length(); i++) {
            JSONObject c = cases.getJSONObject(i);
            if (!c.getString("caseApptm").equals(caseNo)) continue;
            return new JSONObject().put("errorCode", "0000").put("errorMsg", "").put("caseApptm", caseNo)
                    .put("customerTypeApptm", c.getString("customerTypeApptm")).put("codeApptm", c.getString("codeApptm"))
                    .put("amtCashCmpltn", c.getString("amtCashCmpltn")).put("amtCashStampFee", c.getString("amtCashStampFee"))
                    .put("caseAppointments", c.getJSONArray("documents"));
        }
        return new JSONObject().put("errorCode", "E001").put("errorMsg", "No documents found");
    }

    private static JSONObject saleDocuments(JSONObject person) throws Exception {
        JSONObject s = person == null ? null : person.optJSONObject("sale");
        if (s == null) return new JSONObject().put("errorCode", "E003").put("errorMsg", "No documents found");
        JSONArray nrics = new JSONArray();
        JSONArray people = s.getJSONArray("documents");
        for (int i = 0; i < people.length(); i++) {
            JSONArray docs = new JSONArray();
            JSONArray names = people.getJSONObject(i).getJSONArray("documents");
            for (int j = 0; j < names.length(); j++) docs.put(new JSONObject().put("docApptm", names.getString(j)));
            nrics.put(new JSONObject().put("caseApptm", s.getString("caseApptm"))
                    .put("nameApptm", people.getJSONObject(i).getString("nameApptm")).put("documents", docs));
        }
        return new JSONObject().put("errorCode", "0000").put("errorMsg", "").put("nrics", nrics);
    }

    /** destId 9: a branch ticket for the person's appointment of today at that office. */
    private static JSONObject branchQueue(JSONObject person, String ref, String office) throws Exception {
        JSONArray all = person == null ? null : person.optJSONArray("branch");
        for (int i = 0; all != null && i < all.length(); i++) {
            JSONObject b = all.getJSONObject(i);
            if (!b.getString("appointmentRefNo").equals(ref) || !b.getString("officeNo").equals(office.trim())) continue;
            if (!day(b).equals(today())) return reply9("0100", "");
            Ticket t = ticket(ref);
            if (t != null) return reply9("0300", t.number);
            return reply9("0000", issue(ref, b.getString("officeNo"), data.getInt("branchFirstNumber")).number);
        }
        return reply9("0900", "");
    }

    private static JSONObject reply9(String code, String number) throws Exception {
        return new JSONObject().put("d", new JSONObject().put("StatusCode", code).put("QueueNumber", number));
    }

    /** destId 3: arrival at the head office for the person's sale or resale appointment of today. */
    private static String headOfficeQueue(JSONObject person, String ref) throws Exception {
        List<JSONObject> appts = new ArrayList<>();
        if (person != null && person.has("sale")) appts.add(person.getJSONObject("sale"));
        JSONArray cases = person != null && person.has("resale") ? person.getJSONObject("resale").getJSONArray("cases") : new JSONArray();
        for (int i = 0; i < cases.length(); i++) appts.add(cases.getJSONObject(i));
        for (JSONObject a : appts) {
            if (!a.getString("caseApptm").equals(ref)) continue;
            if (!day(a).equals(today())) return "0100";
            if (ticket(ref) == null) issue(ref, data.getJSONObject("headOffice").getString("id"), data.getJSONObject("headOffice").getInt("firstNumber"));
            return "0000";
        }
        return "0001";
    }

    private static Ticket issue(String ref, String office, int firstNumber) {
        List<Ticket> queue = QUEUES.computeIfAbsent(office, k -> new ArrayList<>());
        Ticket t = new Ticket(ref, office, String.valueOf(firstNumber + queue.size()), now());
        queue.add(t);
        return t;
    }

    /** The ticket of an appointment, its state brought up to now; a status request counts as its holder being seen. */
    private static Ticket ticket(String ref) throws Exception {
        for (List<Ticket> queue : QUEUES.values()) {
            serve(queue);
            for (Ticket t : queue) {
                if (!t.ref.equals(ref)) continue;
                if (t.status.equals("called") && t.seenAt < 0) t.seenAt = now();
                return t;
            }
        }
        return null;
    }

    /** Serves an office's queue in issue order, one ticket at a time, up to now. */
    private static void serve(List<Ticket> queue) throws Exception {
        long after = data.getLong("callAfterSeconds") * 1000, window = data.getLong("callWindowSeconds") * 1000;
        long service = data.getLong("serviceSeconds") * 1000, now = now();
        boolean hq = !queue.isEmpty() && queue.get(0).office.equals(data.getJSONObject("headOffice").getString("id"));
        int counters = hq ? data.getJSONObject("headOffice").getInt("counters") : data.getInt("branchCounters");
        long free = 0;
        for (int i = 0; i < queue.size(); i++) {
            Ticket t = queue.get(i);
            long call = Math.max(t.issuedAt + after, free);
            if (free == Long.MAX_VALUE || now < call) {
                t.status = "waiting";
                free = Long.MAX_VALUE;
                continue;
            }
            t.counter = String.valueOf(1 + i % counters);
            if (t.seenAt >= 0) {
                t.status = now >= t.seenAt + service ? "done" : "called";
                free = t.status.equals("done") ? t.seenAt + service : Long.MAX_VALUE;
            } else if (now >= call + window) {
                t.status = "missed";
                free = call + window;
            } else {
                t.status = "called";
                free = Long.MAX_VALUE;
            }
        }
    }
}
