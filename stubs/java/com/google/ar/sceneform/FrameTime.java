// Stand-in for Sceneform's FrameTime (Sceneform renders natively with Filament; not served here):
// the time of a rendered frame.
package com.google.ar.sceneform;

public class FrameTime {
    private final long startNanos = System.nanoTime();
}
