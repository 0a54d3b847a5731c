/*
 * Posted to the handler after every watch cycle; it calls the static notifyIdle, whose body is
 * empty.
 */
package org.fenmevex.moml.core.framework;

final class IdleHookTask implements Runnable {

    private IdleWatchTask owner;

    IdleHookTask(IdleWatchTask watchTask)
    {
    owner = watchTask;
    }

    @Override
    public final void run()
    {
    AnimatedChartView.notifyIdle();
    }
}
