/* Stand-in for the unserved PhotoMovie library: the recorder. It records the renderer's movie to an
   mp4 by running Debian's ffmpeg: each photo for PHOTO_SECONDS in order, fitted into the configured
   size, joined by the movie type's transition, with the renderer's filter, at the configured bitrate
   and frame rate, with the music cut to the video's length. Progress (frames written of all frames)
   and the result reach the listener on the main thread. */
package com.hw.photomovie.record;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hw.photomovie.PhotoMovie;
import com.hw.photomovie.filter.MovieFilter;
import com.hw.photomovie.model.PhotoData;
import com.hw.photomovie.render.GLSurfaceMovieRenderer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class GLMovieRecorder {
    public interface OnRecordListener {
        void onRecordProgress(int current, int total);

        void onRecordFinish(boolean success);
    }

    public static final double PHOTO_SECONDS = 3, TRANSITION_SECONDS = 0.5;

    private final Handler main = new Handler(Looper.getMainLooper());
    private int width, height, bitRate, frameRate, iFrameInterval;
    private String output, music;
    private GLSurfaceMovieRenderer renderer;
    private volatile String error;

    public GLMovieRecorder(Context context) {
    }

    /** Output settings. A size of 0 (a view not laid out yet) records at 720x1280; sizes are made even. */
    public void configOutput(int width, int height, int bitRate, int frameRate, int iFrameInterval, String output) {
        this.width = width > 0 ? width / 2 * 2 : 720;
        this.height = height > 0 ? height / 2 * 2 : 1280;
        this.bitRate = bitRate;
        this.frameRate = frameRate;
        this.iFrameInterval = iFrameInterval;
        this.output = output;
    }

    public void setMusic(String music) {
        this.music = music;
    }

    public void setDataSource(GLSurfaceMovieRenderer renderer) {
        this.renderer = renderer;
    }

    /** Starts recording on a background thread. */
    public void startRecord(OnRecordListener listener) {
        new Thread(() -> {
            boolean ok = record(listener);
            main.post(() -> listener.onRecordFinish(ok));
        }).start();
    }

    /** ffmpeg's error output when recording failed, else null. */
    public String getError() {
        return error;
    }

    private boolean record(OnRecordListener listener) {
        PhotoMovie<?> movie = renderer.getMovie();
        List<PhotoData> photos = movie.getPhotoSource().getPhotos();
        int n = photos.size();
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-nostdin", "-y", "-loglevel", "error", "-progress", "pipe:1"));
        StringBuilder graph = new StringBuilder();
        for (int i = 0; i < n; i++) {
            command.addAll(Arrays.asList("-loop", "1", "-t", String.valueOf(PHOTO_SECONDS), "-i", photos.get(i).getPath()));
            graph.append(String.format(Locale.US, "[%d:v]scale=%d:%d:force_original_aspect_ratio=decrease,"
                    + "pad=%2$d:%3$d:(ow-iw)/2:(oh-ih)/2,setsar=1,fps=%d,format=yuv420p[v%1$d];", i, width, height, frameRate));
        }
        String last = "[v0]";
        for (int i = 1; i < n; i++) {
            graph.append(String.format(Locale.US, "%s[v%d]xfade=transition=%s:duration=%s:offset=%s[x%2$d];",
                    last, i, movie.getType().transition, TRANSITION_SECONDS, i * (PHOTO_SECONDS - TRANSITION_SECONDS)));
            last = "[x" + i + "]";
        }
        MovieFilter filter = renderer.getFilter();
        graph.append(last).append(filter == null ? "null" : filter.ffmpeg).append("[out]");
        double seconds = n * PHOTO_SECONDS - (n - 1) * TRANSITION_SECONDS;
        if (music != null) command.addAll(Arrays.asList("-i", music));
        command.addAll(Arrays.asList("-filter_complex", graph.toString(), "-map", "[out]"));
        if (music != null) command.addAll(Arrays.asList("-map", n + ":a:0", "-c:a", "aac"));
        command.addAll(Arrays.asList("-c:v", "libx264", "-b:v", String.valueOf(bitRate), "-r", String.valueOf(frameRate),
                "-g", String.valueOf(frameRate * iFrameInterval), "-t", String.valueOf(seconds), output));
        int total = (int) Math.round(seconds * frameRate);
        try {
            Process process = new ProcessBuilder(command).start();
            BufferedReader progress = new BufferedReader(new InputStreamReader(process.getInputStream()));
            for (String line; (line = progress.readLine()) != null; ) {
                if (line.startsWith("frame=")) {
                    int frame = Integer.parseInt(line.substring(6).trim());
                    main.post(() -> listener.onRecordProgress(frame, total));
                }
            }
            String errors = new String(process.getErrorStream().readAllBytes()).trim();
            if (process.waitFor() == 0) return true;
            error = errors.isEmpty() ? "ffmpeg failed" : errors;
        } catch (Exception e) {
            error = String.valueOf(e);
        }
        return false;
    }
}
