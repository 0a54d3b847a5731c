/*
 * Runs on its own thread from startIdleWatch and loops while idleProgress is 0 or more. Every two
 * seconds, if the view is visible, it ramps idleProgress with redraws. When the ramp reaches 1 it
 * posts IdleCallbackTask, and any running animation cuts the ramp short. Each cycle ends by
 * posting IdleHookTask and setting idleProgress back to 0.
 */
package org.fenmevex.moml.core.framework;

final class IdleWatchTask implements Runnable {

    AnimatedChartView view;

    IdleWatchTask(AnimatedChartView chart)
    {
    view = chart;
    }

    @Override
    public final void run()
    {
    do {
        // Checked only between cycles, so the loop stops only when idleProgress is negative or NaN
        // at that point.
        if (!(view.idleProgress >= 0.0F)) {
        return;
        }

        try {
        Thread.sleep(2000L);
        if (view.isVisibleToUser()) {
            // The ramp origin lies 2 s ahead, so idleProgress runs from about -2 up to 0 first and
            // reaches 1 after 3 s; 500 ms in it is -1.5.
            long startTime = System.currentTimeMillis() + 2000L;

            do {
            // A running animation ends the ramp early without calling onIdle.
            if (view.animProgress != 1.0F) {
                break;
            }

            long endTime = System.currentTimeMillis();
            if (endTime > startTime + 1000L) {
                view.idleProgress = 1.0F;
                view.handler.post(new IdleCallbackTask(this));
                view.requestRedraw();
                break;
            }

            view.idleProgress = (float)(endTime - startTime) / 1000F;
            view.requestRedraw();
            Thread.sleep(10L);
            } while (true);

            // Reached after both a finished and an aborted ramp; resetting to 0 keeps the outer
            // loop going.
            view.handler.post(new IdleHookTask(this));
            view.idleProgress = 0.0F;
        }
        }
        catch (InterruptedException e) {
        e.printStackTrace();
        }
    } while (true);
    }
}
