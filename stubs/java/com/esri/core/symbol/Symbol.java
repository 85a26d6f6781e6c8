// Stand-in for ArcGIS Runtime's symbol type (SDK not served here; drawing is native).
package com.esri.core.symbol;

public interface Symbol {
}
