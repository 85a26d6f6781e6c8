// Stand-in for the AR SDK tools' frame ticker (in the SDK the renderer ticks; not served here),
// written from OrientationManager: syncOnNextTick() blocks until the next tick of a 30 per second
// clock; it answers false when the waiting thread is interrupted, which ends the caller's loop.
package com.evvivo.tools.listener;

public enum GlobalTicker {
    INSTANCE;

    private static final long TICK_NANOS = 1_000_000_000L / 30;

    public boolean syncOnNextTick() {
        long now = System.nanoTime();
        long wait = TICK_NANOS - Math.floorMod(now, TICK_NANOS);
        try {
            Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000));
            return true;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }
}
