/*
 * Creates one shared fixed pool of 50 threads on first use and runs submitted tasks on it.
 */
package tech.talbenor.farmework.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolUtil {

	// 使用的是懒汉模式
	public static ExecutorService threadPool = null;

	public static void execute(Runnable r) {

		getThreadPool().execute(r);
	}

	public static ExecutorService getThreadPool() {
		if (threadPool != null) {
			return threadPool;
		} else {
			synchronized (ThreadPoolUtil.class) {
				// This is checked again under the lock so that threads that waited do not create a
				// second pool.
				if (threadPool == null) {
					try {
						threadPool = Executors.newFixedThreadPool(50);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return threadPool;
			}
		}
	}
}
