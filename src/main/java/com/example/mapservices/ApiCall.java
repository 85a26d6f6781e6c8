package com.example.mapservices;

import android.content.Context;
import android.net.Uri;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

/**
 * The address suggestion lookup behind AddrSearchActivity: a Volley GET to the map search service
 * with the typed text. The raw reply body, {"results":[{BUILDING, ADDRESS, LATITUDE, LONGITUDE}]},
 * goes to the listener.
 */
public class ApiCall {
    static final String SEARCH_URL =
            "https://developers.onemap.sg/commonapi/search?returnGeom=Y&getAddrDetails=Y&pageNum=1&searchVal=";

    private static RequestQueue queue;

    public static void make(Context ctx, String query, Response.Listener<String> listener,
                            Response.ErrorListener errorListener) {
        if (queue == null) {
            queue = Volley.newRequestQueue(ctx.getApplicationContext());
        }
        queue.add(new StringRequest(StringRequest.Method.GET, SEARCH_URL + Uri.encode(query),
                listener, errorListener));
    }
}
