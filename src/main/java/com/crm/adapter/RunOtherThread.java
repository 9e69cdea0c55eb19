/*
 * Runs a Looper on a daemon thread and publishes its Handler under the thread's own lock, so
 * callers can block until it exists.
 */
package com.crm.adapter;

import android.os.Handler;
import android.os.Looper;

/**
 * 带消息循环的工作线程，图片加载器通过getHandler()把下载任务按顺序投递到这个线程执行
 */
public class RunOtherThread extends Thread {

	private Handler mHandler;

	public RunOtherThread() {
		super("RunOtherThread");
		// 只做后台下载，不应阻止进程退出
		setDaemon(true);
	}

	@Override
	public void run() {
		Looper.prepare();
		// Created after Looper.prepare so it binds to this thread; notifyAll wakes callers waiting
		// in getHandler.
		synchronized (this) {
			mHandler = new Handler();
			notifyAll();
		}
		Looper.loop();
	}

	/**
	 * 返回本线程消息循环的Handler；start()之后马上调用时会等待消息循环准备好
	 */
	public synchronized Handler getHandler() {
		boolean interrupted = false;
		while (mHandler == null) {
			try {
				wait();
			} catch (InterruptedException e) {
				// An interrupt does not end the wait; the flag is restored once the handler is
				// ready.
				interrupted = true;
			}
		}
		if (interrupted) {
			Thread.currentThread().interrupt();
		}
		return mHandler;
	}
}
