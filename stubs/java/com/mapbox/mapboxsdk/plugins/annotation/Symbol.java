// Stand-in for the Mapbox annotation plugin (the Maps SDK's renderer is native): a symbol a SymbolManager holds.
package com.mapbox.mapboxsdk.plugins.annotation;

public class Symbol {
}
