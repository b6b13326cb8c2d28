/*
 * Runs submitted callables on one shared fixed-size thread pool, whose size comes from the
 * property "background.taskmanager.thread.pool.size" and defaults to 10 threads. The single
 * instance is built on the first getInstance call through the holder class, and its constructor
 * calls init. After shutdown, submit throws a conflict error until init is called again, and that
 * call builds a new pool.
 */
package com.hp.sync.backgroundtask.manager;

import com.hp.sync.configuration.Configuration;
import com.hp.sync.exceptions.CoreConflictException;
import com.hp.sync.exceptions.CoreMessageCode;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class BackgroundTaskManager {
	private static final String BACKGROUND_TASK_MANAGER_THREAD_POOL_SIZE = "background.taskmanager.thread.pool.size";	
	
	private ExecutorService executor = null;
	
	private BackgroundTaskManager(){		
		init();
	}	
	
	public static BackgroundTaskManager getInstance() {
		return LazyHolder.INSTANCE;
	}
	
	private static class LazyHolder{
        private static final BackgroundTaskManager INSTANCE = new BackgroundTaskManager();
	}
	
	public <T> Future<T> submit(Callable<T> task){
		// A shut-down pool is reported as an internal-server-error conflict rather than through
		// the executor's own rejection.
		if (executor.isShutdown())
			throw new CoreConflictException(CoreMessageCode.InternalServerError);
		else
			return executor.submit(task);
	}
	
	/**
	 * @param future the submitted task's future
	 * @return true if the computation is done
	 */
	public <T> boolean getTaskStatus(Future<T> future){
		return future.isDone();
	}
	
	public boolean isShutdown(){
		return executor.isShutdown();
	}
	
	// Creates a new pool if none exists yet or the previous one was shut down
	public void init(){
		if(executor == null || executor.isShutdown()){
			// The size is read only when a pool is built, so a changed property takes effect only
			// after shutdown and init.
			int nThreads = Configuration.getIntProperty(BACKGROUND_TASK_MANAGER_THREAD_POOL_SIZE, 10);
			executor = Executors.newFixedThreadPool(nThreads);
		}
	}
	
	public void shutdown(){
		// Tasks already submitted still run, but no new ones are accepted.
		if (!executor.isShutdown())
			executor.shutdown();
	}
}
