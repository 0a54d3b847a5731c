/*
 * Posted to the view's handler when an idle ramp completes, so onIdle runs on the handler's
 * thread.
 */
package org.fenmevex.moml.core.framework;

final class IdleCallbackTask implements Runnable {

    private IdleWatchTask owner;

    IdleCallbackTask(IdleWatchTask watchTask)
    {
    owner = watchTask;
    }

    @Override
    public final void run()
    {
    owner.view.onIdle();
    }
}
