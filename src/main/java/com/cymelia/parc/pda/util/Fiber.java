/*
 * Runs an array of fibers at the same time, one new thread per non-null element, and collects what
 * each returns. Each launched fiber gets a shared monitor; its run calls runValue, stores the
 * result or any thrown Exception or Error, then calls fiberDone, which counts completions and
 * wakes the waiting caller. parallelize holds the monitor lock while it starts the threads. It
 * then waits in 30-second slices until the count reaches the number launched or no fiber thread is
 * alive. Results come back aligned with the input, with null where the input was null.
 */
package com.cymelia.parc.pda.util;

/**
 * Launching fibers and waiting for their completion.
 */
abstract public class Fiber implements Runnable {

    /////////////////////////////////////////////////////////////////////////////////
    // Implementation
    /////////////////////////////////////////////////////////////////////////////////
	protected static class FiberMonitor {
        /**
         * Finished-fiber count, changed and read only under this monitor's lock, which also makes
         * each fiber's stored result visible to parallelize.
         */
        protected int m_i_count = 0;
        protected void fiberDone() {
            synchronized(this) {
                m_i_count++;
                notify(); // wake the thread waiting in parallelize()
            }
        }
    }

	// parallelizes (launches as threads and waits for completion) an array of fibers
    public static Object[] parallelize(Fiber[] fibers) {
        int i_numFibers = 0;
        int i_fibersLength = fibers.length;
        Thread[] fiberThreads = new Thread[i_fibersLength];
        FiberMonitor monitor = new FiberMonitor ();
        boolean b_interrupted = false;
        // Because the threads start under the lock, a fiber that ends early blocks in fiberDone
        // until wait releases the lock, so no notice is missed.
        synchronized(monitor) {
            for (int i = 0; i < i_fibersLength; i++)
            {
                Fiber aFiber = fibers[i];
                if (aFiber != null) {
                	i_numFibers++;
                    aFiber.m_monitor = monitor;
                	Thread fiberThread = new Thread(aFiber);
                    fiberThreads[i] = fiberThread;
                    fiberThread.start();
                }
            }
            boolean b_running = true;
            while (b_running) {
            	try {
                    // The wait can end by notify, spurious wakeup or timeout, so the count is
                    // rechecked each time; with no non-null fibers it ends after one timed wait.
                    monitor.wait(30000);
                    if (monitor.m_i_count >= i_numFibers) {
                    	b_running = false;
                    } else {
                    	int i_numAlive = 0;
                    	for (int i = 0; i< fiberThreads.length; i++) {
                    		if (fiberThreads[i] != null && fiberThreads[i].isAlive()) i_numAlive++;
                    	}
                    	if (i_numAlive == 0) {
                    		DebugOutput.println("Fiber.parallelize - all threads dead!!!");
                    		b_running = false;
                    	}
                    }
                } catch (IllegalMonitorStateException e) {
                	// keep waiting
                } catch (InterruptedException e) {
                	// Waiting continues after an interrupt so results are still gathered; the
                	// caller's interrupt status is restored once the lock is released.
                	b_interrupted = true;
                	// if we get interrupt()'ed, make sure all sub-threads are interrupted too
                	for (int i = 0; i < i_fibersLength; i++)
                    {
                		if (fiberThreads[i] != null) {
                			fiberThreads[i].interrupt();
                		}
                    }
                }
            }
        }
        if (b_interrupted) {
            Thread.currentThread().interrupt();
        }
        Object[] objs_return = new Object[i_fibersLength];
        for ( int i = 0; i < i_fibersLength; i++ )
        {
            Fiber aFiber = fibers[i];
            if (aFiber != null) {
	            objs_return[i] = aFiber.m_obj_runValue;
	            aFiber.m_monitor = null; // free up memory
            }
        }
        return objs_return;
    }

    public void run() {
        try {
        	m_obj_runValue = runValue();
        } catch (Exception e) {
        	m_obj_runValue = e;
        } catch (Error e) {
        	m_obj_runValue = e;
        }
        // Only parallelize sets m_monitor, so run must be reached through it.
        m_monitor.fiberDone(); // tell the monitor that this fiber is finished
    }

    /////////////////////////////////////////////////////////////////////////////////
    // Public interface to Fibers
    /////////////////////////////////////////////////////////////////////////////////
	abstract public Object runValue();
    protected FiberMonitor m_monitor; // grouper
	protected Object m_obj_runValue;

	//////////////////////////////////////////////////////////////////////////////////
    // Debugging
	//////////////////////////////////////////////////////////////////////////////////
	public static void main(String[] str_args) {
    	class FiberTest extends Fiber {
    		int m_i_arg;
    		FiberTest(int i_arg) {
    			m_i_arg = i_arg;
    		}
    		// implement fiber code here:
            public Object runValue() {
            	return new Double(Math.pow(2.0, m_i_arg));
            }
        }
    	int i_numFibers = 5;
		Fiber[] fibers = new Fiber[i_numFibers];
		for (int i = 0; i < i_numFibers; i++) {
			fibers[i] = new FiberTest(i);
		}
		// Index i should hold 2 to the power i: 1.0, 2.0, 4.0, 8.0, 16.0.
		Object[] objs_returned = parallelize(fibers);
		for (int i = 0; i < objs_returned.length; i++) {
			// i-th element should be 2^i for doubles (or != if exceptions thrown)
			System.out.println("fibers[i] returned " + objs_returned[i]);
		}
	}	
}
