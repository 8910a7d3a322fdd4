/*
 * Stand-in for the Android ffmpeg wrapper library the video compressor uses, which no registry
 * serves: it runs Debian's ffmpeg program (/usr/bin/ffmpeg) instead of a bundled binary.
 */
package ffmpegstub;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs one ffmpeg command at a time on a background thread and reports it to a
 * {@link ResponseHandler} on the main thread: onStart, one onProgress per output line, then
 * onSuccess (exit code 0) or onFailure (any other end, a kill included), then onFinish.
 */
public class FFmpeg {

	/**
	 * Hears how a command runs. Every call comes on the main thread.
	 */
	public interface ResponseHandler {
		void onStart();

		/** One line ffmpeg printed (it prints its progress on stderr, which is read here). */
		void onProgress(String message);

		/** The command ended with exit code 0; output is everything it printed. */
		void onSuccess(String output);

		/** The command failed, could not start or was killed; output is what it printed or why. */
		void onFailure(String output);

		void onFinish();
	}

	private static final String BINARY = "/usr/bin/ffmpeg";

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private volatile Process process;

	/**
	 * True when the ffmpeg program is there to run.
	 */
	public boolean isSupported() {
		return new File(BINARY).canExecute();
	}

	/**
	 * Runs ffmpeg with the arguments in cmd (without the program name), e.g.
	 * {"-y", "-i", "in.mp4", "out.mp4"}.
	 */
	public void execute(final String[] cmd, final ResponseHandler handler) {
		final List<String> args = new ArrayList<String>();
		args.add(BINARY);
		for (String c : cmd) {
			args.add(c);
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				handler.onStart();
			}
		});
		new Thread(new Runnable() {
			@Override
			public void run() {
				final StringBuilder output = new StringBuilder();
				boolean ok = false;
				try {
					Process p = new ProcessBuilder(args).redirectErrorStream(true).start();
					process = p;
					BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8"));
					String line;
					while ((line = reader.readLine()) != null) {
						output.append(line).append('\n');
						final String message = line;
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								handler.onProgress(message);
							}
						});
					}
					reader.close();
					ok = p.waitFor() == 0;
				} catch (Exception e) {
					output.append(e.toString());
				} finally {
					process = null;
				}
				final boolean success = ok;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (success) {
							handler.onSuccess(output.toString());
						} else {
							handler.onFailure(output.toString());
						}
						handler.onFinish();
					}
				});
			}
		}, "ffmpeg").start();
	}

	/**
	 * True while a command's process is running.
	 */
	public boolean isFFmpegCommandRunning() {
		return process != null;
	}

	/**
	 * Kills the running command, if any; its handler then hears onFailure and onFinish.
	 */
	public void killRunningProcesses() {
		Process p = process;
		if (p != null) {
			p.destroy();
		}
	}
}
