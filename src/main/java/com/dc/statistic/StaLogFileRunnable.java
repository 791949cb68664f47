/*
 * Keeps statistics records that could not be sent, one Gson JSON line each, in a single file, and
 * replays them later. save() appends one line. run() reads the whole file, posts each record
 * through EventRunnable.upload, and then either deletes the file when nothing failed or rewrites
 * it with only the lines that failed.
 */
package com.dc.statistic;

import android.content.Context;
import android.util.Log;

import com.dc.statistic.common.HttpRequestEntity;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * Uploads the records kept in the log file (one JSON record per line, under
 * InitParameter.getLogDirPath()). Records that still fail stay in the file.
 */
public class StaLogFileRunnable implements Runnable {

	private static final String TAG = "StaLogFileRunnable";
	private static final String LOG_FILE_NAME = "statistic.log";

	/**
	 * The context is ignored; the file location comes from StatisticProxy's init parameters.
	 */
	public StaLogFileRunnable(Context context) {
	}

	/**
	 * The File is built fresh on each call, so a changed log directory takes effect on the next
	 * save or run.
	 */
	private static File logFile() {
		return new File(StatisticProxy.getInstance().getInitParameter().getLogDirPath(), LOG_FILE_NAME);
	}

	/**
	 * Appends one record to the log file.
	 */
	static void save(HttpRequestEntity entity) {
		File file = logFile();
		// Creates the directory if it is missing, since opening the file for append would fail
		// without it.
		file.getParentFile().mkdirs();
		Writer writer = null;
		try {
			// Append mode keeps earlier records, and the newline written after the JSON keeps
			// exactly one record per line for run() to read.
			writer = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
			writer.write(new Gson().toJson(entity));
			writer.write('\n');
			writer.close();
		} catch (IOException e) {
			Log.w(TAG, "save " + entity.getRequestCode() + " failed: " + e);
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	@Override
	public void run() {
		File file = logFile();
		if (!file.exists()) {
			return;
		}
		List<String> failed = new ArrayList<String>();
		int sent = 0;
		Gson gson = new Gson();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// Blank lines are skipped and are not carried into the rewritten file.
				if (line.length() == 0) {
					continue;
				}
				HttpRequestEntity entity;
				try {
					entity = gson.fromJson(line, HttpRequestEntity.class);
				} catch (JsonParseException e) {
					Log.w(TAG, "dropping unreadable record: " + e);
					continue;
				}
				if (EventRunnable.upload(entity)) {
					sent++;
				} else {
					failed.add(line);
				}
			}
			reader.close();

			// Example: a file of three records, two sent and one failing, is rewritten to hold
			// just the failing line, and the log line reports "sent 2, kept 1".
			if (failed.isEmpty()) {
				file.delete();
			} else {
				Writer writer = new OutputStreamWriter(new FileOutputStream(file, false), "UTF-8");
				for (String record : failed) {
					writer.write(record);
					writer.write('\n');
				}
				writer.close();
			}
		} catch (IOException e) {
			Log.w(TAG, "upload of " + file + " failed: " + e);
		}
		StatisticProxy.getInstance().log("StaLogFileRunnable.run", "sent " + sent + ", kept " + failed.size());
	}
}
