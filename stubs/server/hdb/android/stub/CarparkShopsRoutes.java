package hdb.android.stub;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Stand-in endpoints of the car park (carpark_ar) and Where2Shop (shops) screens that the map
 * services' routes don't already answer. The car park feeds (near a point, rates, details, provider),
 * Google's drive times and the shops on services2.lanmerel.gov.sg are MapRoutes'; here the same shop data is
 * served on the hosts the Where2Shop screens call, plus the shop logos and promotion photos the shop
 * details name (placeholder PNGs drawn from the file name).
 */
public final class CarparkShopsRoutes {
    static final String SHOPS = "/webapp/AA16Wheretoshop/";

    private CarparkShopsRoutes() {}

    public static void register() {
        // Where2Shop landing: blocks with shops near coordX/coordY (radius m), their categories, MainCatAllBlk
        StubServer.handle("services.example" + SHOPS + "AA16AWGetNearbyCommercialShops", MapRoutes::shopsNear);
        // Where2Shop list: the shops of one block, of category mainCat when sent
        StubServer.handle("services2.shopsapp.example" + SHOPS + "AA16SGetComShopsByAddress", MapRoutes::shopsOfBlock);
        StubServer.handle(MapRoutes.LM + "/logos/", CarparkShopsRoutes::image);
        StubServer.handle(MapRoutes.LM + "/promos/", CarparkShopsRoutes::image);
    }

    /** A 32x32 PNG in one colour taken from the path, e.g. /logos/sunrise.png; 404 for other than .png. */
    static Reply image(Request req) {
        String path = req.path();
        if (!path.endsWith(".png")) return Reply.of(404, "text/plain", "not found".getBytes());
        int rgb = path.hashCode() & 0xFFFFFF | 0x404040;
        return Reply.of(200, "image/png", png(32, 32, rgb));
    }

    static byte[] png(int w, int h, int rgb) {
        byte[] raw = new byte[h * (1 + 3 * w)];
        for (int y = 0, i = 0; y < h; y++) {
            raw[i++] = 0;   // filter: none
            for (int x = 0; x < w; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) idat.write(buf, 0, deflater.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'}, 0, 8);
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes());
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array(), 0, 4);
        out.write(type.getBytes(), 0, 4);
        out.write(data, 0, data.length);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array(), 0, 4);
    }
}
