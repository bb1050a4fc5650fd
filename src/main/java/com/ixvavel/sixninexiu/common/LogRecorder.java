/*
 * Copies selected logcat lines of this process into a file. getInstance builds one recorder that
 * picks a log directory and records the process id. start launches a LogcatReader thread that runs
 * logcat and keeps only lines containing that pid and "GTIntentService". Each kept line gets a
 * timestamp and is appended to a file in that directory named by CommonUtils.getLogFileName().
 * stop sets a flag that the read loop checks and drops the reader, so the next start creates a new
 * thread.
 */
package com.ixvavel.sixninexiu.common;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.ixvavel.sixninexiu.common.util.CommonUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class LogRecorder {

	private LogcatReader logcatReader = null;
	/**
	 * Static and overwritten by every initLogDir call; it is read only when a new LogcatReader is
	 * built.
	 */
	private static String logDir;

	private int pid;

	private static LogRecorder INSTANCE = null;

	private LogRecorder(Context context) {
		initLogDir(context);
		pid = android.os.Process.myPid();
	}

	/**
	 * 初始化Log目录
	 */
	public void initLogDir(Context context) {
		// Prefers zalvoTia/log on external storage, then zalvoTia/log under the cache directory,
		// then a fixed /data/data path.
		File dir = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			dir = new File(Environment.getExternalStorageDirectory(),
					"zalvoTia/log/");
			if (!dir.exists()) {
				dir.mkdirs();
			}
		} else {
			dir = context.getCacheDir();
			if (dir != null) {
				dir = new File(dir, "zalvoTia/log/");
				if (!dir.exists()) {
					dir.mkdirs();
				}
			} else {
				String path = "/data/data/" + context.getPackageName()
						+ "/cache/";
				dir = new File(path);
				if (!dir.exists()) {
					dir.mkdirs();
				}
			}
		}
		// Every branch above assigns dir, so it is non-null here.
		logDir = dir.getAbsolutePath();
	}

	public static LogRecorder getInstance(Context context) {
		if (INSTANCE == null) {
			INSTANCE = new LogRecorder(context);
		}
		return INSTANCE;
	}

	public void start() {
		// The reader is reused until stop() clears it, so only the first start after a stop builds
		// a new one with the current logDir.
		if (logcatReader == null) {
			logcatReader = new LogcatReader(String.valueOf(pid), logDir);
		}
		logcatReader.start();
	}

	public void stop() {
		if (logcatReader != null) {
			logcatReader.stopRunning();
			logcatReader = null;
		}
	}

	private class LogcatReader extends Thread {

		private Process process;
		private BufferedReader reader = null;
		private volatile boolean running = true;

		String[] command = null;
		private String pid;
		private FileOutputStream writer = null;

		public LogcatReader(String pid, String dir) {

			this.pid = pid;
			Log.i("LogDumper", "mPID == " + this.pid);
			// 以追加方式写入已存在的日志文件
			File f = new File(dir, CommonUtils.getLogFileName() + ".log");
			try {
				// Opening in append mode keeps earlier entries. If opening fails, writer stays
				// null and lines are still read but none are written.
				writer = new FileOutputStream(f, true);
			} catch (FileNotFoundException fnfe) {
				fnfe.printStackTrace();
			}
			// Runs logcat with two all-tag priority filter specs, error and info.
			command = new String[]{"logcat", "*:e", "*:i"};
		}

		public void stopRunning() {
			running = false;
		}

		@Override
		public void run() {

			try {
				process = Runtime.getRuntime().exec(command);
				reader = new BufferedReader(new InputStreamReader(
						process.getInputStream()), 1024);

				String l;
				// running is checked on both sides of readLine, but readLine blocks, so a stop
				// takes effect only after logcat emits another line or its stream ends.
				while (running && (l = reader.readLine()) != null && running) {
					if (l.length() == 0) {
						continue;
					}
					// A line is written only when it contains both the pid text and the tag
					// string; the timestamp and a newline are added before writing.
					if (null != writer && l.contains(pid)
							&& l.contains("GTIntentService")) {
						// 加上当前时间
						l = CommonUtils.getReqTime() + "  " + l + "\n";
						// 写入日志信息
						writer.write(l.getBytes());
					}
				}

			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Runs whether the loop ended by stop, end of stream or an IOException, ending the
				// logcat process and closing both streams.
				if (process != null) {
					process.destroy();
					process = null;
				}

				if (reader != null) {
					try {
						reader.close();
						reader = null;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (writer != null) {
					try {
						writer.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					writer = null;
				}

			}
		}
	}
}
