/*
 * The TimerTask that restartIdleTimer schedules; each tick asks the view to replay its animation.
 */
package org.fenmevex.moml.core.framework;

import java.util.TimerTask;

final class AnimationTimerTask extends TimerTask
{
    private AnimatedChartView view;
    
    AnimationTimerTask(AnimatedChartView chart)
    {
        view = chart;
    }
    
    @Override
    public final void run()
    {
        // Ignored while an animation is running or the view is not visible.
        view.startAnimation();
    }
}
