/*
 * Uncaught-exception handler bound to a MobileLoginActivity; an exception that reaches it causes
 * no logging, rethrow or other reaction.
 */
package com.lanlevel.activity;

/**
 * Handler that ignores uncaught exceptions
 * 
 *
 */
class MobileLoginActivityUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler
{
    final MobileLoginActivity activity;

    MobileLoginActivityUncaughtExceptionHandler(MobileLoginActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void uncaughtException(Thread thread, final Throwable ex)
    {
    }

}
