package com.esri.core.internal.tasks.e.a;

import com.esri.core.geometry.Envelope;

import java.util.Map;

/**
 * Request object for a WMS GetMap request
 *
 */
public class e extends i {
	/**
	 * Width and height start at -1, which marks them as unset; validate() rejects the request
	 * until both are 0 or more.
	 */
	private static final long serialVersionUID = 1L;
	private String[] e = null;
	private Envelope g_3;
	private int h = -1;
	private int i = -1;
	String a_3;
	private boolean j;
	private String f;

	/**
	 * Creates a GetMap request based on the passed parameters
	 * 
	 * @param version
	 *            [Required] The version of the wms service
	 * @param layerNames
	 *            [Required] The layers to include in the map
	 * @param crs
	 *            [Required] The crs of the output image
	 * @param out_envelope
	 *            [Required] The envelope of the output image.
	 * @param width
	 *            [Required] width of the output image
	 * @param height
	 *            [Required] height of the output image
	 * @param format
	 *            [Optional] format of the output image. {@code MIME, image/png}
	 *            will be used if null.
	 * @param transparency
	 *            [Optional] Whether the background of the image is transparent.
	 */
	public e(String version, String[] layerNames, String crs,
			Envelope out_envelope, int width, int height, String format,
			boolean transparency) {
		super("GetMap");
		b(version);

		if (format != null) {
			this.a_3 = format;

		} else {
			this.a_3 = "image/png";
		}

		this.e = layerNames;

		this.f = crs;

		this.a(out_envelope);
		this.a(width);
		this.b(height);
		this.j = transparency;
	}

	public String[] a() {
		return e;
	}

	public String b() {
		return f;
	}

	public void a(Envelope envelope) {

		this.g_3 = envelope;
	}

	public Envelope c() {
		return g_3;
	}

	public void a(int width) {
		this.h = width;
	}

	public int d() {
		return h;
	}

	public void b(int height) {
		this.i = height;
	}

	public int e() {
		return i;
	}

	@Override
	public Map<String, String> generateRequestParams() {
		Map<String, String> params = super.generateRequestParams();

		params.put("LAYERS",
				com.esri.core.internal.util.a.a(e, ","));

		// WMS 1.3.0 names the coordinate system parameter CRS; every other version string sends it
		// as SRS.
		String SRSParam = "1.3.0".equals(b) ? "CRS"
				: "SRS";
		params.put(SRSParam, f);

		// when true, the bounding box is written with the y values first
		boolean isWM = g.a(b,
				f);
		// For xmin 1, ymin 2, xmax 3, ymax 4, the flipped order is ymin,xmin,ymax,xmax (2,1,4,3);
		// otherwise it is 1,2,3,4.
		String bboxValue = "";
		if (isWM) {
			bboxValue = String.format("%s,%s,%s,%s", g_3.getYMin(),
					g_3.getXMin(), g_3.getYMax(), g_3.getXMax());
		} else {
			bboxValue = String.format("%s,%s,%s,%s", g_3.getXMin(),
					g_3.getYMin(), g_3.getXMax(), g_3.getYMax());
		}
		params.put("BBOX", bboxValue);

		params.put("WIDTH", Integer.toString(h));
		params.put("HEIGHT", Integer.toString(i));
		params.put("TRANSPARENT", j ? "TRUE"
				: "FALSE");

		// STYLES gets one empty entry per layer, so three layers give ",," (two commas). A null
		// layer array fails here, so validate() should pass first.
		StringBuilder styles = new StringBuilder("");
		for (int i = 1; i < e.length; i++) {
			styles.append(",");
		}
		params.put("STYLES", styles.toString());
		// FORMAT is left out when empty; the constructor turns a null format into image/png.
		if (a_3 != null && a_3.length() > 0) {
			params.put("FORMAT", a_3);
		}
		return params;
	}

	@Override
	public boolean validate() {
		if (f() != null
				&& f().length() > 0
				&& (e != null && e.length > 0)
				&& (f != null) && (g_3 != null) && (h > -1)
				&& (i > -1)) {
			return true;
		} else {
			return false;
		}
	}
}
