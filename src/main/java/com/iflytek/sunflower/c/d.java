/*
 * Installs itself once as the process-wide uncaught exception handler, keeping the previous
 * handler and the application context. On a crash it may record the stack trace text and the time,
 * then runs a task with the saved context. Finally it hands the exception to the previous handler
 * so that handler's normal processing still follows.
 */
package com.iflytek.sunflower.c;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 异常日志收集模块 能够收集未捕获的异常数据
 */
public class d implements Thread.UncaughtExceptionHandler {

	private static d c;

	private Context b;
	private Thread.UncaughtExceptionHandler a;

	private d(Context context) {
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			a = Thread.getDefaultUncaughtExceptionHandler();// 获取系统默认的UncaughtException处理器
			Thread.setDefaultUncaughtExceptionHandler(this);
			this.b = context.getApplicationContext();
		}
	}

	/**
	 * 堆栈信息转为字符串
	 */
	private String a(Throwable thr) {
		// Null input yields null, and if printing fails the result also stays null.
		if (thr == null) {
			return null;
		}

		String traceString = null;
		try {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			thr.printStackTrace(pw);
			pw.close();
			traceString = sw.toString();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return traceString;
	}

	public static void a(Context context) {
		if (c == null) {
			// The first Context wins; later calls are ignored.
			c = new d(context);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		if (com.iflytek.sunflower.config.a_2.j) {
			String crashLog = a(ex);
			com.iflytek.sunflower.a.c crashInfo = new com.iflytek.sunflower.a.c();
			crashInfo.a = com.iflytek.sunflower.config.a_2.f;
			crashInfo.b = e.a(crashLog);
			crashInfo.c = System.currentTimeMillis();
			com.iflytek.sunflower.f.a(crashInfo);
		}

		new com.iflytek.sunflower.task.g(b).a();

		// Delegating last lets the recording and the task finish before the previous handler,
		// which may end the process, runs.
		if (a != null) {
			a.uncaughtException(thread, ex);
		}
	}
}
