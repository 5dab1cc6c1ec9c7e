/*
 * Runs submitted tasks on three shared threads; extra tasks wait in the pool's queue.
 */
package com.teltedex.cestosserver;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPool {
	
	private static final ExecutorService  threadPool = Executors.newFixedThreadPool(3); 
	
	public static void execute(Runnable r) {
		threadPool.execute(r);
	}  

}
