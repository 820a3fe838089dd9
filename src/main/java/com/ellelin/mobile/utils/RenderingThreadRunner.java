/*
 * Forwards runnables to a process-wide Runner that init must set first; run throws a
 * RuntimeException until then.
 */
package com.ellelin.mobile.utils;

public class RenderingThreadRunner{
    private static Runner runner;

    public static void init(Runner runner) {
        RenderingThreadRunner.runner = runner;
    }

    public void run(Runnable runnable) {
        if(runner == null){
            throw new RuntimeException("Runner is null");
        } else {
            runner.run(runnable);
        }
    }
}
