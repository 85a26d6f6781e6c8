package hdb.android.stub;

import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.function.Predicate;

/**
 * Stand-in endpoints of the resale and rental transactions screens (com.example.resale), from the
 * data in stubs/server/data/resale (blocks, resale and rental transactions, amenities; a
 * transaction's month is kept as "months before now" so the windows the app sends keep matching):
 * blocks near a point with their resale transactions, rental blocks in a date window, amenities
 * near a point by type, per-block summaries by flat type, transaction details, the WGS84 to SVY21
 * conversion (the SVY21 transverse Mercator formulas) and the SVY21 map service description.
 * Distances are computed from the point sent.
 */
public final class ResaleRoutes {
    static final String WS = "services2.lanmerel.gov.sg/webapp/BB33RESALE/";
    private static final DateTimeFormatter YM = DateTimeFormatter.ofPattern("yyyyMM");
    private static final DateTimeFormatter MONTH = DateTimeFormatter.ofPattern("MMM yyyy", Locale.US);

    private static List<String[]> blocks, resale, rental, amenities;

    private ResaleRoutes() {}

    public static void register() throws Exception {
        blocks = csv("blocks.csv");
        resale = csv("resale.csv");
        rental = csv("rental.csv");
        amenities = csv("amenities.csv");
        StubServer.handle(WS + "BB33SResalePOIList", ResaleRoutes::resaleBlocks);
        StubServer.handle(WS + "BB33SResaleTransSummary", r -> Reply.xml("<TransSummary><numTranTotal>"
                + count(resale, t -> t[0].equals(r.param("postal")) && ago(t) <= 24) + "</numTranTotal></TransSummary>"));
        StubServer.handle(WS + "BB33SMarketPOIList", ResaleRoutes::rentalBlocks);
        StubServer.handle(WS + "BB33SAmenitiesList", ResaleRoutes::amenitiesNear);
        StubServer.handle(WS + "BB33SResalePOISummary", r -> summary(r, resale, 4, true));
        StubServer.handle(WS + "BB33SMarketPOISummary", r -> summary(r, rental, 3, false));
        StubServer.handle(WS + "BB33SResaleTransDetail", r -> details(r, true));
        StubServer.handle(WS + "BB33SMarketTransDetail", r -> details(r, false));
        StubServer.handle("developers.onemap.sg/commonapi/convert/4326to3414", r -> {
            if (r.param("latitude") == null || r.param("longitude") == null) {
                return Reply.of(400, "application/json", "{\"error\":\"latitude and longitude are required\"}".getBytes(StandardCharsets.UTF_8));
            }
            double[] en = svy21(Double.parseDouble(r.param("latitude")), Double.parseDouble(r.param("longitude")));
            return Reply.json("{\"X\":" + round3(en[0]) + ",\"Y\":" + round3(en[1]) + "}");
        });
        // The map service of the ArcGIS screens: SVY21, first showing the whole island.
        StubServer.handle("e1.onemap.sg/arcgis/rest/services/SM128/MapServer", r -> {
            double[] sw = svy21(1.16, 103.60), ne = svy21(1.47, 104.09);
            return Reply.json("{\"spatialReference\":{\"wkid\":3414,\"latestWkid\":3414},\"initialExtent\":{\"xmin\":" + round3(sw[0])
                    + ",\"ymin\":" + round3(sw[1]) + ",\"xmax\":" + round3(ne[0]) + ",\"ymax\":" + round3(ne[1])
                    + ",\"spatialReference\":{\"wkid\":3414}}}");
        });
    }

    /** Blocks within radius (SVY21 metres) of coordX/coordY that had resale transactions in the last two years. */
    private static Reply resaleBlocks(Request r) {
        double[] from = point(r);
        int radius = intParam(r, "radius", 200);
        StringBuilder out = new StringBuilder("<POIList>");
        for (Object[] b : near(from, radius, true)) {
            String[] blk = (String[]) b[0];
            if (count(resale, t -> t[0].equals(blk[0]) && ago(t) <= 24) == 0) continue;
            double[] en = svy21(d(blk[3]), d(blk[4]));
            out.append("<POI>").append(tag("POIBlk", blk[1])).append(tag("POIStreet", blk[2])).append(tag("POIPostCde", blk[0]))
                    .append(tag("XCoordinate", round3(en[0]))).append(tag("YCoordinate", round3(en[1])))
                    .append(tag("Latitude", blk[3])).append(tag("Longitude", blk[4])).append(tag("Distance", b[1])).append("</POI>");
        }
        return Reply.xml(out.append("</POIList>").toString());
    }

    /** Blocks within radius (metres) of latitude/longitude with rentals between fromDate and toDate. */
    private static Reply rentalBlocks(Request r) {
        double lat = Double.parseDouble(r.param("latitude")), lng = Double.parseDouble(r.param("longitude"));
        int radius = intParam(r, "radius", 200);
        StringBuilder out = new StringBuilder("<Datasets>");
        for (Object[] b : near(svy21(lat, lng), radius, true)) {
            String[] blk = (String[]) b[0];
            int n = count(rental, t -> t[0].equals(blk[0]) && inWindow(r, t));
            if (n == 0) continue;
            double[] en = svy21(d(blk[3]), d(blk[4]));
            out.append("<Dataset>").append(tag("xcoordinate", round3(en[0]))).append(tag("ycoordinate", round3(en[1])))
                    .append(tag("postalCode", blk[0])).append(tag("streetName", blk[2])).append(tag("blockNo", blk[1]))
                    .append(tag("noOfTransaction", n)).append(tag("latitude", blk[3])).append(tag("longitude", blk[4])).append("</Dataset>");
        }
        return Reply.xml(out.append("</Datasets>").toString());
    }

    /** Amenities of the asked types within radius; positions in WGS84 with outCoordType=LL84, else SVY21. */
    private static Reply amenitiesNear(Request r) {
        double[] from = point(r);
        int radius = intParam(r, "radius", 200);
        List<String> types = Arrays.asList(String.valueOf(r.param("outPOIType")).toUpperCase().split(";"));
        boolean ll84 = "LL84".equalsIgnoreCase(r.param("outCoordType"));
        StringBuilder out = new StringBuilder("<POIList>");
        for (Object[] a : near(from, radius, false)) {
            String[] am = (String[]) a[0];
            if (!types.contains(am[0])) continue;
            double[] en = svy21(d(am[4]), d(am[5]));
            out.append("<POI>").append(tag("POIName", am[2])).append(tag("POIAddress", am[3])).append(tag("POIType", am[0]))
                    .append(tag("POINumber", am[1])).append(tag("Distance", a[1]))
                    .append(tag("Latitude", ll84 ? am[4] : round3(en[1]))).append(tag("Longitude", ll84 ? am[5] : round3(en[0])))
                    .append("</POI>");
        }
        return Reply.xml(out.append("</POIList>").toString());
    }

    /** Per flat type of one block in the window: price range, count (and floor area range for resale). */
    private static Reply summary(Request r, List<String[]> rows, int priceCol, boolean isResale) {
        TreeMap<String, List<String[]>> byType = new TreeMap<>();
        for (String[] t : rows) {
            if (t[0].equals(r.param("postal")) && inWindow(r, t)) byType.computeIfAbsent(t[1], k -> new ArrayList<>()).add(t);
        }
        StringBuilder out = new StringBuilder("<Datasets>");
        byType.forEach((type, list) -> {
            String prices = range(list, priceCol);
            out.append("<Dataset>").append(tag("flatType", type));
            if (isResale) {
                out.append(tag("resalePrice", prices)).append(tag("floorArea", range(list, 5))).append(tag("numCount", list.size()));
            } else {
                out.append(tag("range", prices)).append(tag("noOfTransaction", list.size()));
            }
            out.append("</Dataset>");
        });
        return Reply.xml(out.append("</Datasets>").toString());
    }

    /** Every transaction of one flat type of one block in the window. */
    private static Reply details(Request r, boolean isResale) {
        StringBuilder out = new StringBuilder("<Datasets>");
        for (String[] t : isResale ? resale : rental) {
            if (!t[0].equals(r.param("postal")) || !t[1].equals(r.param("flatType")) || !inWindow(r, t)) continue;
            String month = YearMonth.now().minusMonths(ago(t)).format(MONTH);
            out.append("<Dataset>").append(tag("flattype", t[1]));
            if (isResale) {
                String blk = "";
                for (String[] b : blocks) if (b[0].equals(t[0])) blk = b[1];
                out.append(tag("dteregistration", month)).append(tag("numblk", blk)).append(tag("numrange", t[3]))
                        .append(tag("reslprice", money(t[4]))).append(tag("floorarea", t[5])).append(tag("dteleasecomm", t[7]))
                        .append(tag("modldesc", t[6])).append(tag("balleasetenure", t[8])).append(tag("balleasetenuremonths", t[9]));
            } else {
                out.append(tag("commencementDate", month)).append(tag("monthlyRent", money(t[3])));
            }
            out.append("</Dataset>");
        }
        return Reply.xml(out.append("</Datasets>").toString());
    }

    /** {row, whole metres} of the blocks (or amenities) within radius of an SVY21 point, nearest first. */
    private static List<Object[]> near(double[] from, int radius, boolean ofBlocks) {
        List<Object[]> found = new ArrayList<>();
        for (String[] row : ofBlocks ? blocks : amenities) {
            double[] en = svy21(d(row[ofBlocks ? 3 : 4]), d(row[ofBlocks ? 4 : 5]));
            long m = Math.round(Math.hypot(en[0] - from[0], en[1] - from[1]));
            if (m <= radius) found.add(new Object[]{row, m});
        }
        found.sort(Comparator.comparingLong(o -> (Long) o[1]));
        return found;
    }

    /** The point of coordX/coordY as SVY21 easting/northing (LL84 sends coordX = longitude, coordY = latitude). */
    private static double[] point(Request r) {
        double x = Double.parseDouble(r.param("coordX")), y = Double.parseDouble(r.param("coordY"));
        return "LL84".equalsIgnoreCase(r.param("inCoordType")) ? svy21(y, x) : new double[]{x, y};
    }

    /**
     * WGS84 latitude/longitude (degrees) to SVY21 {easting, northing} in metres: transverse Mercator
     * on the WGS84 ellipsoid, origin 1°22'N 103°50'E, scale 1, false northing 38744.572 m, false
     * easting 28001.642 m.
     */
    static double[] svy21(double latDeg, double lonDeg) {
        double a = 6378137, f = 1 / 298.257223563, k = 1.0;
        double e2 = 2 * f - f * f, lat = Math.toRadians(latDeg), w = Math.toRadians(lonDeg - 103.833333333);
        double sin = Math.sin(lat), cos = Math.cos(lat), t = Math.tan(lat), t2 = t * t, t4 = t2 * t2, t6 = t4 * t2;
        double rho = a * (1 - e2) / Math.pow(1 - e2 * sin * sin, 1.5), v = a / Math.sqrt(1 - e2 * sin * sin), psi = v / rho;
        double psi2 = psi * psi, psi3 = psi2 * psi, psi4 = psi3 * psi;
        double w2 = w * w, w4 = w2 * w2, w6 = w4 * w2, w8 = w6 * w2;
        double n1 = w2 / 2 * v * sin * cos;
        double n2 = w4 / 24 * v * sin * Math.pow(cos, 3) * (4 * psi2 + psi - t2);
        double n3 = w6 / 720 * v * sin * Math.pow(cos, 5) * (8 * psi4 * (11 - 24 * t2) - 28 * psi3 * (1 - 6 * t2) + psi2 * (1 - 32 * t2) - psi * 2 * t2 + t4);
        double n4 = w8 / 40320 * v * sin * Math.pow(cos, 7) * (1385 - 3111 * t2 + 543 * t4 - t6);
        double north = 38744.572 + k * (meridian(lat, a, e2) - meridian(Math.toRadians(1.366666667), a, e2) + n1 + n2 + n3 + n4);
        double e1 = w2 / 6 * cos * cos * (psi - t2);
        double e3 = w4 / 120 * Math.pow(cos, 4) * (4 * psi3 * (1 - 6 * t2) + psi2 * (1 + 8 * t2) - psi * 2 * t2 + t4);
        double e5 = w6 / 5040 * Math.pow(cos, 6) * (61 - 479 * t2 + 179 * t4 - t6);
        double east = 28001.642 + k * v * w * cos * (1 + e1 + e3 + e5);
        return new double[]{east, north};
    }

    /** Meridian arc length from the equator to latitude lat (radians). */
    private static double meridian(double lat, double a, double e2) {
        double e4 = e2 * e2, e6 = e4 * e2;
        double a0 = 1 - e2 / 4 - 3 * e4 / 64 - 5 * e6 / 256, a2 = 3.0 / 8 * (e2 + e4 / 4 + 15 * e6 / 128);
        double a4 = 15.0 / 256 * (e4 + 3 * e6 / 4), a6 = 35 * e6 / 3072;
        return a * (a0 * lat - a2 * Math.sin(2 * lat) + a4 * Math.sin(4 * lat) - a6 * Math.sin(6 * lat));
    }

    /** In [fromDate, toDate] (yyyyMM) when sent; the app's windows are 12 or 24 months back from now. */
    private static boolean inWindow(Request r, String[] t) {
        int month = Integer.parseInt(YearMonth.now().minusMonths(ago(t)).format(YM));
        String from = r.param("fromDate"), to = r.param("toDate");
        return (from == null || month >= Integer.parseInt(from)) && (to == null || month <= Integer.parseInt(to));
    }

    private static int ago(String[] t) {
        return Integer.parseInt(t[2]);
    }

    private static int count(List<String[]> rows, Predicate<String[]> p) {
        int n = 0;
        for (String[] t : rows) if (p.test(t)) n++;
        return n;
    }

    /** "a - b" of a numeric column (money with thousands separators for prices), or one value when all agree. */
    private static String range(List<String[]> list, int col) {
        double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
        for (String[] t : list) {
            min = Math.min(min, d(t[col]));
            max = Math.max(max, d(t[col]));
        }
        String lo = col == 5 ? String.valueOf((long) min) : money(String.valueOf((long) min));
        String hi = col == 5 ? String.valueOf((long) max) : money(String.valueOf((long) max));
        return min == max ? lo : lo + " - " + hi;
    }

    private static String money(String amount) {
        return NumberFormat.getIntegerInstance(Locale.US).format(Long.parseLong(amount));
    }

    private static int intParam(Request r, String name, int dflt) {
        String v = r.param(name);
        return v == null || v.isEmpty() ? dflt : Integer.parseInt(v);
    }

    private static String tag(String name, Object value) {
        String v = String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<" + name + ">" + v + "</" + name + ">";
    }

    private static String round3(double v) {
        return String.format(Locale.US, "%.3f", v);
    }

    private static double d(String s) {
        return Double.parseDouble(s);
    }

    private static List<String[]> csv(String name) throws Exception {
        List<String[]> rows = new ArrayList<>();
        for (String line : StubServer.data("resale/" + name).split("\n")) {
            if (!line.isBlank() && !line.startsWith("#")) rows.add(line.trim().split(","));
        }
        return rows;
    }
}
