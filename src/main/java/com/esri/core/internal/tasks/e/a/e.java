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
	private String[] layerNames = null;
	private Envelope envelope;
	private int width = -1;
	private int height = -1;
	String format;
	private boolean transparency;
	private String crs;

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
			this.format = format;

		} else {
			this.format = "image/png";
		}

		this.layerNames = layerNames;

		this.crs = crs;

		this.a(out_envelope);
		this.a(width);
		this.b(height);
		this.transparency = transparency;
	}

	public String[] a() {
		return layerNames;
	}

	public String b() {
		return crs;
	}

	public void a(Envelope envelope) {

		this.envelope = envelope;
	}

	public Envelope c() {
		return envelope;
	}

	public void a(int width) {
		this.width = width;
	}

	public int d() {
		return width;
	}

	public void b(int height) {
		this.height = height;
	}

	public int e() {
		return height;
	}

	@Override
	public Map<String, String> generateRequestParams() {
		Map<String, String> params = super.generateRequestParams();

		params.put("LAYERS",
				com.esri.core.internal.util.a.a(layerNames, ","));

		// WMS 1.3.0 names the coordinate system parameter CRS; every other version string sends it
		// as SRS.
		String SRSParam = "1.3.0".equals(b) ? "CRS"
				: "SRS";
		params.put(SRSParam, crs);

		// when true, the bounding box is written with the y values first
		boolean isWM = g.a(b,
				crs);
		// For xmin 1, ymin 2, xmax 3, ymax 4, the flipped order is ymin,xmin,ymax,xmax (2,1,4,3);
		// otherwise it is 1,2,3,4.
		String bboxValue = "";
		if (isWM) {
			bboxValue = String.format("%s,%s,%s,%s", envelope.getYMin(),
					envelope.getXMin(), envelope.getYMax(), envelope.getXMax());
		} else {
			bboxValue = String.format("%s,%s,%s,%s", envelope.getXMin(),
					envelope.getYMin(), envelope.getXMax(), envelope.getYMax());
		}
		params.put("BBOX", bboxValue);

		params.put("WIDTH", Integer.toString(width));
		params.put("HEIGHT", Integer.toString(height));
		params.put("TRANSPARENT", transparency ? "TRUE"
				: "FALSE");

		// STYLES gets one empty entry per layer, so three layers give ",," (two commas). A null
		// layer array fails here, so validate() should pass first.
		StringBuilder styles = new StringBuilder("");
		for (int i = 1; i < layerNames.length; i++) {
			styles.append(",");
		}
		params.put("STYLES", styles.toString());
		// FORMAT is left out when empty; the constructor turns a null format into image/png.
		if (format != null && format.length() > 0) {
			params.put("FORMAT", format);
		}
		return params;
	}

	@Override
	public boolean validate() {
		if (f() != null
				&& f().length() > 0
				&& (layerNames != null && layerNames.length > 0)
				&& (crs != null) && (envelope != null) && (width > -1)
				&& (height > -1)) {
			return true;
		} else {
			return false;
		}
	}
}
