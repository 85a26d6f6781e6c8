/*
 * Serves canned map-feed replies: register binds each host path to a handler, and every call
 * re-reads its table from the map data folder, filters rows by the request's parameters and builds
 * XML or JSON by string concatenation. Point searches keep rows whose distance is within the
 * radius sent, nearest first. The directions handler resolves each end through place, which tries
 * coordinates, then the car park, shop and address tables in that order.
 */
package hdb.android.stub;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the map services' remote feeds: amenities by theme, car parks (lots, rates, details,
 * provider), shops near a point / in a block / one shop, the address search, the heartland trail
 * query and Google's driving directions. Data: stubs/server/data/map/*.csv. Points are filtered by
 * their haversine distance from the coordinates sent. The car park and shop handlers are public
 * so other areas can register them on their own hosts.
 */
public class MapRoutes {
    static final String LM = "services2.lanmerel.gov.sg";
    /** The car park feeds' clock; a test may fix it with -Dstub.map.now=2026-12-19T10:15 (ISO). */
    public static final String NOW_PROPERTY = "stub.map.now";

    public static void register() {
        StubServer.handle(LM + "/webapp/BC16AWMAPSVC/BC16SGetThemes", MapRoutes::themes);
        StubServer.handle(LM + "/webapp/BC16AWCPKINFO/BC16SGetCpkNearby", MapRoutes::carparksNear);
        StubServer.handle(LM + "/webapp/BC16AWCPKINFO/BC16SGetCpkRate", MapRoutes::carparkRates);
        StubServer.handle(LM + "/webapp/BC16AWCPKINFO/BC16SGetCpkInfo", MapRoutes::carparkInfo);
        StubServer.handle(LM + "/webapp/BC16AWCPKINFO/BC16SGetCpkProvider", MapRoutes::carparkProvider);
        StubServer.handle(LM + "/webapp/AA16Wheretoshop/AA16SGetShopsByLocation", MapRoutes::shopsNear);
        StubServer.handle(LM + "/webapp/AA16Wheretoshop/AA16SGetShopsByCategory", MapRoutes::shopsNear);
        StubServer.handle(LM + "/webapp/AA16Wheretoshop/AA16SGetShopInfo", MapRoutes::shopInfo);
        StubServer.handle("services.shopfinder.example/webapp/AA16Wheretoshop/AA16SGetComShopsByAddress",
                MapRoutes::shopsOfBlock);
        StubServer.handle(LM + "/ej03map/rest/services/Internal/CRGHeartlandTrail/MapServer/0/query",
                MapRoutes::heartland);
        StubServer.handle("developers.onemap.sg/commonapi/search", MapRoutes::addressSearch);
        StubServer.handle("maps.googleapis.com/maps/api/directions/json", MapRoutes::directions);
    }

    // ---- data ----

    /** The records of a data file, fields split by sep; "#" lines are comments. */
    static List<String[]> rows(String file, String sep) {
        try {
            List<String[]> out = new ArrayList<>();
            for (String line : StubServer.data("map/" + file).split("\\R")) {
                if (!line.isBlank() && !line.startsWith("#")) out.add(line.split(Pattern.quote(sep), -1));
            }
            return out;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Great-circle distance in metres. */
    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static double num(Request req, String name, double dflt) {
        String v = req.param(name);
        try {
            return v == null || v.isBlank() ? dflt : Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    static String str(Request req, String name) {
        String v = req.param(name);
        return v == null ? "" : v.trim();
    }

    /** Rows within radius metres of (lat, lng), nearest first; lat/lng are the row's columns la/ln. */
    static List<String[]> near(List<String[]> rows, int la, int ln, double lat, double lng, double radius) {
        List<String[]> out = new ArrayList<>();
        for (String[] r : rows) {
            if (metres(lat, lng, Double.parseDouble(r[la]), Double.parseDouble(r[ln])) <= radius) out.add(r);
        }
        out.sort(Comparator.comparingDouble(r -> metres(lat, lng, Double.parseDouble(r[la]), Double.parseDouble(r[ln]))));
        return out;
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Appends <tag>value</tag>; an empty value is sent as "NA" (the app's parsers skip no element). */
    static void el(StringBuilder sb, String tag, String value) {
        sb.append('<').append(tag).append('>').append(esc(value.isEmpty() ? "NA" : value)).append("</").append(tag).append('>');
    }

    static void raw(StringBuilder sb, String tag, String value) {
        sb.append('<').append(tag).append('>').append(esc(value)).append("</").append(tag).append('>');
    }

    static String json(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    // ---- amenities ----

    /** coordX=lng, coordY=lat, outPOIType=theme code, radius=metres. */
    static Reply themes(Request req) {
        double lng = num(req, "coordX", 0), lat = num(req, "coordY", 0), radius = num(req, "radius", 500);
        String type = str(req, "outPOIType");
        List<String[]> ofType = new ArrayList<>();
        for (String[] r : rows("themes.csv", "|")) if (r[0].equalsIgnoreCase(type)) ofType.add(r);
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><POIList>");
        for (String[] r : near(ofType, 3, 4, lat, lng, radius)) {
            sb.append("<POI>");
            el(sb, "POIName", r[1]);
            el(sb, "POIAddress", r[2]);
            el(sb, "Latitude", r[3]);
            el(sb, "Longitude", r[4]);
            sb.append("</POI>");
        }
        return Reply.xml(sb.append("</POIList>").toString());
    }

    // ---- car parks ----

    static String[] carpark(String no) {
        for (String[] r : rows("carparks.csv", "|")) if (r[0].equalsIgnoreCase(no.trim())) return r;
        return null;
    }

    /** longd=lng, latd=lat, bounds=metres: car parks near the point with their lot counts. */
    public static Reply carparksNear(Request req) {
        double lng = num(req, "longd", 0), lat = num(req, "latd", 0), radius = num(req, "bounds", 500);
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><CarparkList>");
        for (String[] r : near(rows("carparks.csv", "|"), 2, 3, lat, lng, radius)) {
            sb.append("<Carparking>");
            el(sb, "CarParkingNo", r[0]);
            el(sb, "Address", r[1]);
            el(sb, "CoordX", r[2]);
            el(sb, "CoordY", r[3]);
            el(sb, "Latitude", r[2]);
            el(sb, "Longitude", r[3]);
            el(sb, "CpkAvail", r[4]);
            sb.append("</Carparking>");
        }
        return Reply.xml(sb.append("</CarparkList>").toString());
    }

    static LocalDateTime now() {
        String fixed = System.getProperty(NOW_PROPERTY);
        return fixed == null || fixed.isBlank() ? LocalDateTime.now() : LocalDateTime.parse(fixed);
    }

    /** "07:00AM" -> "7:00am", the display form of a time window's ends. */
    static String shortTime(String t) {
        String s = t.toLowerCase(Locale.ENGLISH);
        return s.startsWith("0") ? s.substring(1) : s;
    }

    /** cpkNo: the rate rows per vehicle type (C, M, H) and day type, with the server's date and time. */
    public static Reply carparkRates(Request req) {
        String no = str(req, "cpkNo");
        LocalDateTime now = now();
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><CarparkRates>");
        el(sb, "errCode", carpark(no) == null ? "01" : "00");
        el(sb, "special", "N");
        el(sb, "serverdate", now.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
        el(sb, "servertime", now.format(DateTimeFormatter.ofPattern("HH:mm")));
        Map<String, List<String[]>> byVehicle = new LinkedHashMap<>();
        for (String[] r : rows("carpark_rates.csv", "|")) {
            if (r[0].equalsIgnoreCase(no)) byVehicle.computeIfAbsent(r[1], k -> new ArrayList<>()).add(r);
        }
        for (Map.Entry<String, List<String[]>> v : byVehicle.entrySet()) {
            sb.append("<Vehicle>");
            el(sb, "vehtypeid", v.getKey());
            for (String[] r : v.getValue()) {
                sb.append("<DayType>");
                el(sb, "daytypeid", r[2]);
                el(sb, "starttime", r[3]);
                el(sb, "endtime", r[4]);
                el(sb, "time", shortTime(r[3]) + " to " + shortTime(r[4]));
                el(sb, "normalrate", r[5]);
                el(sb, "normalunit", r[6]);
                sb.append("</DayType>");
            }
            sb.append("</Vehicle>");
        }
        return Reply.xml(sb.append("</CarparkRates>").toString());
    }

    /** cpkNo: the car park's type, schemes, system, height, decks and enforcement office. */
    public static Reply carparkInfo(Request req) {
        String[] r = carpark(str(req, "cpkNo"));
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><CarParkInfoList>");
        if (r != null) {
            sb.append("<CarParkInfo>");
            el(sb, "CarParkNo", r[0]);
            el(sb, "CarParkType", r[5]);
            el(sb, "ShortTermParkingScheme", r[6]);
            el(sb, "FreeParkingScheme", r[7]);
            el(sb, "NightParkingScheme", r[8]);
            el(sb, "ParkingSystem", r[9]);
            el(sb, "ClearanceHeight", r[10]);
            el(sb, "NumofDecks", r[11]);
            el(sb, "ParkAndRideScheme", r[12]);
            el(sb, "EnforcementOffice", r[13]);
            el(sb, "EnforcementOfficeEmail", r[14]);
            el(sb, "EnforcementOfficeTel3", r[15]);
            sb.append("</CarParkInfo>");
        }
        return Reply.xml(sb.append("</CarParkInfoList>").toString());
    }

    /** cpkNo: the car park's service provider. */
    public static Reply carparkProvider(Request req) {
        String[] r = carpark(str(req, "cpkNo"));
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><ServiceProviderList>");
        if (r != null) {
            sb.append("<ServiceProviderDetails>");
            el(sb, "ServiceProviderName", r[16]);
            el(sb, "ServiceProviderContact", r[17]);
            el(sb, "ServiceProviderEmail", r[18]);
            sb.append("</ServiceProviderDetails>");
        }
        return Reply.xml(sb.append("</ServiceProviderList>").toString());
    }

    // ---- shops ----

    /**
     * coordX=lng, coordY=lat, radius=metres[, category=CT65xx]: the blocks with shops near the
     * point (of that category only, when one is sent), one SHOP per block.
     */
    public static Reply shopsNear(Request req) {
        double lng = num(req, "coordX", 0), lat = num(req, "coordY", 0), radius = num(req, "radius", 500);
        String category = str(req, "category");
        Map<String, String[]> blocks = new LinkedHashMap<>();
        Map<String, List<String>> categories = new LinkedHashMap<>();
        for (String[] r : rows("shops.csv", "|")) {
            String key = r[0] + "|" + r[1];
            categories.computeIfAbsent(key, k -> new ArrayList<>());
            if (!categories.get(key).contains(r[8])) categories.get(key).add(r[8]);
            if (category.isEmpty() || r[8].equalsIgnoreCase(category)) blocks.putIfAbsent(key, r);
        }
        List<String> all = new ArrayList<>();
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><POIComShopList>");
        for (String[] r : near(new ArrayList<>(blocks.values()), 3, 4, lat, lng, radius)) {
            List<String> cats = categories.get(r[0] + "|" + r[1]);
            for (String c : cats) if (!all.contains(c)) all.add(c);
            sb.append("<SHOP>");
            el(sb, "BlkNum", r[0]);
            el(sb, "Street", r[1]);
            el(sb, "PostalCode", r[2]);
            el(sb, "Latitude", r[3]);
            el(sb, "Longtitude", r[4]);
            el(sb, "BldgGlNum", r[0]);
            el(sb, "UniqueMainCategory", String.join(",", cats));
            sb.append("</SHOP>");
        }
        el(sb, "MainCatAllBlk", String.join(",", all));
        return Reply.xml(sb.append("</POIComShopList>").toString());
    }

    static boolean sameBlock(String[] r, String block, String street, String postal) {
        return (postal.isEmpty() || r[2].equals(postal)) && (block.isEmpty() || r[0].equalsIgnoreCase(block))
                && (street.isEmpty() || r[1].equalsIgnoreCase(street));
    }

    /** block, street, postalCode[, mainCat]: the shops of one block (of one category when sent). */
    public static Reply shopsOfBlock(Request req) {
        String block = str(req, "block"), street = str(req, "street"), postal = str(req, "postalCode"),
                cat = str(req, "mainCat");
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><ShopList>");
        for (String[] r : rows("shops.csv", "|")) {
            if (!sameBlock(r, block, street, postal) || !(cat.isEmpty() || r[8].equalsIgnoreCase(cat))) continue;
            sb.append("<SHOP>");
            el(sb, "BlkNum", r[0]);
            el(sb, "Street", r[1]);
            el(sb, "PostalCode", r[2]);
            el(sb, "Level", r[5]);
            el(sb, "UnitNo", r[6]);
            el(sb, "Address", "BLK " + r[0] + " " + r[1] + " #" + r[5] + "-" + r[6] + " S(" + r[2] + ")");
            el(sb, "ShopName", r[7]);
            el(sb, "MainCategoryCode", r[8]);
            el(sb, "SubTradeCode", r[9]);
            sb.append("</SHOP>");
        }
        return Reply.xml(sb.append("</ShopList>").toString());
    }

    /** block, street, level, unit, postalCode[, tradeCode]: one shop's details. */
    public static Reply shopInfo(Request req) {
        String block = str(req, "block"), street = str(req, "street"), postal = str(req, "postalCode"),
                level = str(req, "level"), unit = str(req, "unit"), trade = str(req, "tradeCode");
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><ShopList>");
        for (String[] r : rows("shops.csv", "|")) {
            if (!sameBlock(r, block, street, postal) || !r[5].equals(level) || !r[6].equals(unit)
                    || !(trade.isEmpty() || r[9].equalsIgnoreCase(trade))) continue;
            sb.append("<SHOP>");
            raw(sb, "ShopName", r[7]);
            raw(sb, "Address", "BLK " + r[0] + " " + r[1] + " #" + r[5] + "-" + r[6] + " S(" + r[2] + ")");
            raw(sb, "BusinessDesc", r[10]);
            raw(sb, "OperatingHours", r[11]);
            raw(sb, "TelNo", r[12]);
            raw(sb, "Email", r[13]);
            raw(sb, "Website", r[14]);
            raw(sb, "PromoDesc", r[15]);
            raw(sb, "PromoStartDate", r[16]);
            raw(sb, "PromoEndDate", r[17]);
            raw(sb, "ShopLogo", r[18]);
            raw(sb, "PromoPhoto", r[19]);
            sb.append("</SHOP>");
        }
        return Reply.xml(sb.append("</ShopList>").toString());
    }

    // ---- heartland trail ----

    /** where=Name='<name>' (quotes doubled): the spot's attributes as an ArcGIS query reply. */
    static Reply heartland(Request req) {
        // An ArcGIS layer query accepts any SQL where clause and honours outFields, returnGeometry
        // and f; this stub reads only a Name='...' equality from where, ignores every other
        // parameter, and always answers JSON with all six attributes and a point, which stays 0,0
        // when themes.csv has no matching trail row.
        Matcher m = Pattern.compile("Name\\s*=\\s*'(.*)'").matcher(str(req, "where"));
        String name = m.find() ? m.group(1).replace("''", "'") : "";
        StringBuilder sb = new StringBuilder("{\"displayFieldName\":\"Name\",\"features\":[");
        for (String[] r : rows("heartland.csv", ";")) {
            if (!r[0].equalsIgnoreCase(name)) continue;
            double[] at = {0, 0};
            for (String[] t : rows("themes.csv", "|")) {
                if (t[0].equals("CRGHEARTLANDTRAIL") && t[1].equalsIgnoreCase(r[0])) {
                    at = new double[]{Double.parseDouble(t[3]), Double.parseDouble(t[4])};
                }
            }
            sb.append("{\"attributes\":{\"Name\":").append(json(r[0])).append(",\"Description\":").append(json(r[1]))
                    .append(",\"Photourl\":").append(json(r[2])).append(",\"Hyperlink\":").append(json(r[3]))
                    .append(",\"Keyword\":").append(json(r[4])).append(",\"VirtualTourLink\":").append(json(r[5]))
                    .append("},\"geometry\":{\"x\":").append(at[1]).append(",\"y\":").append(at[0]).append("}}");
        }
        return Reply.json(sb.append("]}").toString());
    }

    // ---- address search ----

    /** searchVal: addresses whose building, address or postal code contains every word typed. */
    static Reply addressSearch(Request req) {
        // The OneMap search splits its results into pages; here pageNum is ignored and every hit
        // is returned on a single page.
        String[] words = str(req, "searchVal").toUpperCase(Locale.ENGLISH).split("\\s+");
        List<String> hits = new ArrayList<>();
        for (String[] r : rows("addresses.csv", "|")) {
            String text = (r[0] + " " + r[1]).toUpperCase(Locale.ENGLISH);
            boolean all = words.length > 0 && !words[0].isEmpty();
            for (String w : words) all &= text.contains(w);
            if (all) {
                hits.add("{\"SEARCHVAL\":" + json(r[0]) + ",\"BUILDING\":" + json(r[0]) + ",\"ADDRESS\":" + json(r[1])
                        + ",\"LATITUDE\":" + json(r[2]) + ",\"LONGITUDE\":" + json(r[3]) + "}");
            }
        }
        return Reply.json("{\"found\":" + hits.size() + ",\"totalNumPages\":1,\"pageNum\":1,\"results\":["
                + String.join(",", hits) + "]}");
    }

    // ---- directions ----

    /** A place named in a directions request: "lat,lng", or a car park, shop block or address by its text. */
    static double[] place(String text) {
        String t = text.trim();
        Matcher m = Pattern.compile("^(-?\\d+(?:\\.\\d+)?)\\s*,\\s*(-?\\d+(?:\\.\\d+)?)$").matcher(t);
        if (m.find()) return new double[]{Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2))};
        for (String[] r : rows("carparks.csv", "|")) {
            if (r[1].equalsIgnoreCase(t)) return new double[]{Double.parseDouble(r[2]), Double.parseDouble(r[3])};
        }
        for (String[] r : rows("shops.csv", "|")) {
            if ((r[0] + " " + r[1]).equalsIgnoreCase(t) || ("BLK " + r[0] + " " + r[1]).equalsIgnoreCase(t)) {
                return new double[]{Double.parseDouble(r[3]), Double.parseDouble(r[4])};
            }
        }
        for (String[] r : rows("addresses.csv", "|")) {
            if (r[0].equalsIgnoreCase(t) || r[1].equalsIgnoreCase(t)) {
                return new double[]{Double.parseDouble(r[2]), Double.parseDouble(r[3])};
            }
        }
        return null;
    }

    /**
     * origin, destination ("lat,lng" or a place's text), mode: one route whose length is the
     * straight-line distance times 1.3; driving at 8.3 m/s plus 2 minutes, transit at 5 m/s plus 10.
     */
    public static Reply directions(Request req) {
        double[] from = place(str(req, "origin")), to = place(str(req, "destination"));
        if (from == null || to == null) return Reply.json("{\"routes\":[],\"status\":\"NOT_FOUND\"}");
        double road = metres(from[0], from[1], to[0], to[1]) * 1.3;
        // Google's Directions API routes over real roads and also offers walking and bicycling;
        // here any mode other than transit is timed as driving. The leg carries only distance and
        // duration, with no steps, addresses or polyline. For example, a 1000 m gap gives 1300 m
        // of road; driving takes round(1300 / 8.3) + 120 = 277 s, sent as "1.3 km" and "5 mins".
        boolean transit = "transit".equals(str(req, "mode"));
        long seconds = Math.round(road / (transit ? 5.0 : 8.3)) + (transit ? 600 : 120);
        long mins = Math.max(1, Math.round(seconds / 60.0));
        String leg = "{\"distance\":{\"text\":" + json(String.format(Locale.ENGLISH, "%.1f km", road / 1000))
                + ",\"value\":" + Math.round(road) + "},\"duration\":{\"text\":" + json(mins + (mins == 1 ? " min" : " mins"))
                + ",\"value\":" + seconds + "}}";
        return Reply.json("{\"routes\":[{\"legs\":[" + leg + "],\"summary\":\"\"}],\"status\":\"OK\"}");
    }
}
