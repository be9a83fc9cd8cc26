/*
 * Runs doTask on a new background thread, then posts message 3 to itself so that onComplete runs
 * on the thread whose Looper the task was created with. Subclasses implement doTask and may
 * override onComplete; handleMessage is final, so message 3 always maps to onComplete. The context
 * given to start is stored in startContext before the thread begins, so doTask can read it.
 */
package com.lanlevel.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;

/**
 * The no-argument Handler constructor binds to the creating thread's Looper, so an instance must
 * be created on a thread that has one.
 */
public abstract class PerformTask extends Handler {

	// Protected
	protected Context startContext;
	
	// #pragma mark - Thread control
	
	public PerformTask() {
		super();
	}
	
	public abstract void doTask();
	
    public PerformTask start(final Context Con) {
    	
    	// Store context
    	this.startContext = Con;
    	
        new Thread(new Runnable() {
        	
            public void run() {

                doTask();
                // Sent only after doTask returns normally; an exception thrown from doTask ends
                // the thread without calling onComplete.
                sendMessage(obtainMessage(3));
                
            }
            
        }).start();

        return this;

    }

    /**
     * Runs the same sequence as the single-argument start.
     */
    public PerformTask start(final Context Con, final FragmentManager fm) {

    	// Store context
    	this.startContext = Con;

        new Thread(new Runnable() {
        	
            public void run() {
            	
                doTask();
                sendMessage(obtainMessage(3));
                
            }
            
        }).start();

        return this;
        
    }

    public void onComplete() {
    }
    
    // #pragma mark - Handler default
    
    @Override()
    public final void handleMessage(Message msg) {
    	
		super.handleMessage(msg);
		
		// Any other message code is ignored.
		switch (msg.what) {

	        case 3: {
	            onComplete();
	            break;
	        }
	        default:break;
	    
		}
		
    }
 
}
