/*
 * Runs on the handler's thread; it invalidates the view and then clears redrawPending so that the
 * next requestRedraw can post again.
 */
package org.fenmevex.moml.core.framework;

final class InvalidateTask implements Runnable {
    
    private AnimatedChartView view;
    
    InvalidateTask(AnimatedChartView chart)
    {
        view = chart;
    }
    
    @Override
    public final void run()
    {
        view.invalidate();
        view.redrawPending = false;
    }
}
