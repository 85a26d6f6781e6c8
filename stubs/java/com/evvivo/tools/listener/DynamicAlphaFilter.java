// Stand-in for the AR SDK tools' low-pass sensor filter (SDK not served here), written from
// OrientationManager: smooths each value over about n samples (exponential moving average with
// alpha 2/(n+1)); the output array holds the filter state, and an all-zero output starts from the input.
package com.evvivo.tools.listener;

public class DynamicAlphaFilter {
    private final float alpha;

    public DynamicAlphaFilter(int samples) {
        alpha = 2f / (samples + 1);
    }

    public void getFiltered(float[] in, float[] out) {
        boolean empty = true;
        for (float v : out) empty &= v == 0f;
        for (int i = 0; i < out.length && i < in.length; i++) {
            out[i] = empty ? in[i] : out[i] + alpha * (in[i] - out[i]);
        }
    }
}
