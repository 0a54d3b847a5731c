/*
 * Runs on its own thread, started by startAnimation. About every 10 ms it sets animProgress to the
 * elapsed fraction of the animation window and asks for a redraw; once the end time passes it sets
 * exactly 1.0 and returns.
 */
package org.fenmevex.moml.core.framework;

final class AnimationTask implements Runnable
{
    private AnimatedChartView view;
    
    AnimationTask(AnimatedChartView chart)
    {
        view = chart;
    }
    
    @Override
    public final void run()
    {
        do {
            long curTime = System.currentTimeMillis();
            
            if (curTime > view.animEndTime) {
                view.animProgress = 1.0F;
                view.requestRedraw();
                return;
            }
            
            long duration = view.animEndTime - view.animStartTime;
            // With start 0, end 1100 and the current time 550, progress is 0.5.
            view.animProgress = (float)(curTime - view.animStartTime) / (float)duration;
            view.requestRedraw();
            
            try {
                Thread.sleep(10L);
            }
            catch (InterruptedException e) {
                // An interruption is printed and the loop keeps running.
                e.printStackTrace();
            }
        } while (true);
    }
}
