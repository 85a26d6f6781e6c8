package com.example.mobile_concierge.utils;

/** The concierge's name for the shared {@link com.example.util.FunctionXML}. */
public class FunctionXML extends com.example.util.FunctionXML {
}
