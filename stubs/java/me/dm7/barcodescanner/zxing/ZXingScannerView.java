// Stand-in for the dm7 barcode scanner view (its camera preview needs a device camera; the library is not
// served). The camera is the device: onFrame hands it a frame, which the real zxing core decodes while the
// camera is started; a result goes to the handler once, then the handler must be set again.
package me.dm7.barcodescanner.zxing;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

public class ZXingScannerView extends FrameLayout {
    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    private final MultiFormatReader reader = new MultiFormatReader();
    private ResultHandler handler;
    private boolean cameraOn;

    public ZXingScannerView(Context context) { super(context); }

    public void setResultHandler(ResultHandler handler) { this.handler = handler; }

    public void startCamera() { cameraOn = true; }

    public void stopCamera() { cameraOn = false; }

    /** A camera frame: decoded only while the camera is on and a handler waits for a result. */
    public void onFrame(Bitmap frame) {
        if (!cameraOn || handler == null) return;
        int w = frame.getWidth(), h = frame.getHeight();
        int[] pixels = new int[w * h];
        frame.getPixels(pixels, 0, w, 0, 0, w, h);
        Result result;
        try {
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))));
        } catch (NotFoundException e) {
            return;
        } finally {
            reader.reset();
        }
        ResultHandler h0 = handler;
        handler = null;
        h0.handleResult(result);
    }
}
