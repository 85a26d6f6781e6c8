// Stand-in for Google Tag Manager's DataLayer (needs the Play services app and the tag service); the app
// only fetches it.
package com.google.android.gms.tagmanager;

public class DataLayer {
}
