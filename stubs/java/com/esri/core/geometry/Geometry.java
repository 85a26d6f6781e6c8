// Stand-in for ArcGIS Runtime's geometry base type (SDK not served here; its geometry engine is native).
package com.esri.core.geometry;

public abstract class Geometry {
}
