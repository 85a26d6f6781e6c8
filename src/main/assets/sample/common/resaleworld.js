// AR world of the resale, rental and amenities layers: when the AR view reports the user's
// location it fetches the blocks (or amenities) within 200 m and lists one marker per place;
// tapping a marker hands it to the app through an architectsdk://markerselected URL.
var World = {
    base: "https://services2.lanmerel.gov.sg/webapp/BB33RESALE/",
    text: function (el, tag) { var n = el.getElementsByTagName(tag)[0]; return n ? n.textContent : ""; },
    get: function (url, done) {
        var r = new XMLHttpRequest();
        r.onload = function () { done(r.responseText); };
        r.open("GET", url); r.send();
    },
    locationChanged: function (lat, lng) {
        if (World.loaded) return;
        World.loaded = true; World.lat = lat; World.lng = lng;
        if (LAYER == "marketList") {
            var now = new Date(), m = ("0" + (now.getMonth() + 1)).slice(-2), y = now.getFullYear();
            World.get(World.base + "BB33SMarketPOIList?latitude=" + lat + "&longitude=" + lng + "&radius=200&fromDate=" + (y - 1) + m + "&toDate=" + y + m,
                function (xml) { World.show(xml, "Dataset", "postalCode", "blockNo", "streetName", "latitude", "longitude", null); });
        } else if (LAYER == "amenitiesList") {
            World.get(World.base + "BB33SAmenitiesList?coordX=" + lng + "&coordY=" + lat + "&inCoordType=LL84&outPOIType=CHILDC;CC;KINDER;PMKT;MRT&radius=200&outCoordType=LL84",
                function (xml) { World.show(xml, "POI", "POINumber", "POIName", "POIAddress", "Latitude", "Longitude", "Distance"); });
        } else {
            World.get("https://developers.onemap.sg/commonapi/convert/4326to3414?latitude=" + lat + "&longitude=" + lng, function (json) {
                var p = JSON.parse(json);
                World.get(World.base + "BB33SResalePOIList?coordX=" + p.X + "&coordY=" + p.Y + "&inCoordType=SVY21&outPOIType=BLDGGL&bldgStat=A&actUsgClass=1&radius=200&tenure=S&outGetLatLong=1",
                    function (xml) { World.show(xml, "POI", "POIPostCde", "POIBlk", "POIStreet", "Latitude", "Longitude", "Distance"); });
            });
        }
    },
    show: function (xml, item, postal, blk, street, lat, lng, dist) {
        var doc = new DOMParser().parseFromString(xml, "text/xml"), list = document.getElementById("markers");
        var items = doc.getElementsByTagName(item);
        for (var i = 0; i < items.length; i++) {
            var e = items[i], b = document.createElement("button");
            var title = (World.text(e, blk) + " " + World.text(e, street)).trim();
            b.textContent = title;
            b.onclick = World.markerSelected.bind(null, i, World.text(e, lat), World.text(e, lng), World.text(e, postal), title, dist ? World.text(e, dist) : "");
            list.appendChild(b);
        }
    },
    markerSelected: function (id, lat, lng, postal, title, distance) {
        document.location = "architectsdk://markerselected?id=" + id + "&lat=" + lat + "&lng=" + lng + "&postal=" + encodeURIComponent(postal)
            + "&title=" + encodeURIComponent(title) + "&distance=" + distance;
    }
};
if (typeof AR !== "undefined") AR.context.onLocationChanged = World.locationChanged;
