// Stand-in for the Singpass WebView client library (not served by Maven Central): a WebViewClient that hands
// Singpass QR-login links (singpassmobile.sg/.../qrlogin) to the Singpass app (package sg.ndi.sp) when it is
// installed, and otherwise lets the WebView load them.
package sg.ndi.sp.webview;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class SingpassWebViewClient extends WebViewClient {
    private static final String APP = "sg.ndi.sp";

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return openInApp(view, Uri.parse(url));
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return openInApp(view, request.getUrl());
    }

    private static boolean openInApp(WebView view, Uri uri) {
        String host = uri.getHost();
        if (!"https".equalsIgnoreCase(uri.getScheme()) || host == null || uri.getPath() == null
                || !(host.equalsIgnoreCase("singpassmobile.sg") || host.equalsIgnoreCase("www.singpassmobile.sg"))
                || !uri.getPath().contains("qrlogin")) return false;
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).setPackage(APP).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (view.getContext().getPackageManager().resolveActivity(intent, 0) == null) return false;
        view.getContext().startActivity(intent);
        return true;
    }
}
