/*
 * Profiling helpers: a frame-rate meter that averages summed tick durations over a fixed tick
 * count, and string keys for profiling settings.
 */
package com.ellelin.mobile.utils;

public class ProfilingUtils {

    private ProfilingUtils() {}

    public static class FpsMeter {
        private int fps = 0;
        private int lastTickNum = 0;
        private long millisPassed = 0;

        private final int MAX_TICKS;

        static final float SECOND_IN_MILLIS = 1000.0f;

        public FpsMeter(int ticks) {
            this.MAX_TICKS = ticks;
        }

        /**
         * nanoTotal is not used; only millis is accumulated.
         */
        public void update(long nanoTotal, long millis) {
            tick(nanoTotal,millis);
        }
        public void tick(long nanoTotal, long millis) {
            this.millisPassed = this.millisPassed + millis;

            // After the first call, this fires once every MAX_TICKS ticks and averages their
            // summed millis: 30 ticks over 500 ms gives 30 / 0.5 = 60 fps. A MAX_TICKS of zero
            // makes the modulo throw ArithmeticException.
            if (this.lastTickNum % MAX_TICKS == 0) {
                // Skips the division when no time has passed, which keeps the previous fps.
                if (millisPassed != 0)
                {
                    fps = (int)((MAX_TICKS / (millisPassed / SECOND_IN_MILLIS)));
                }
                millisPassed = 0;
                lastTickNum = 0;
            }
            lastTickNum++;
        }

        public int get()
        {
            return fps;
        }
    }

    public interface ProfilingConstants {
        public static final String PREF_KEY_PROF_ENABLED = "PROF_ENABLED";
        public static final String PREF_KEY_FPS = "PROF_FPS";
        public static final String PREF_KEY_MOTION = "PROF_MOTION";
        public static final String PREF_KEY_DRAW = "PROF_DRAW";
        public static final String PREF_KEY_UPDATE = "PROF_UPD";
        public static final String PREF_KEY_GC = "PROF_GC";
        public static final String PREF_KEY_INSTRUMENT_ENABLED = "INSTRUMENT_ENABLED";
    }
}
