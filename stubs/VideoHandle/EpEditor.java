// Stand-in for the unserved VideoHandle video-editing library: every operation runs Debian's ffmpeg
// on a new background thread and reports its exit status to the listener on that thread.
package VideoHandle;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

public class EpEditor {
    private static final String FFMPEG = System.getProperty("videohandle.ffmpeg", "ffmpeg");
    private static final String FFPROBE = FFMPEG.replaceAll("ffmpeg$", "ffprobe");
    private static final List<String> MP4 = List.of("-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac");

    public enum PTS { ALL }

    public static class OutputOption {
        final String outPath;
        int width, height;

        public OutputOption(String outPath) {
            this.outPath = outPath;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public void setHeight(int height) {
            this.height = height;
        }
    }

    /** Applies the video's clip, crop, rotation and mirror in one ffmpeg run. */
    public static void exec(EpVideo video, OutputOption option, OnEditorListener listener) {
        List<String> args = new ArrayList<>();
        if (video.clipped) args.addAll(List.of("-ss", num(video.clipStart), "-t", num(video.clipDuration)));
        args.addAll(List.of("-i", video.path, "-map", "0:v:0", "-map", "0:a?"));
        List<String> filters = new ArrayList<>();
        if (video.cropped) {
            filters.add(String.format(Locale.ROOT, "crop=trunc(%.4f/2)*2:trunc(%.4f/2)*2:%.4f:%.4f",
                    video.cropWidth, video.cropHeight, video.cropLeft, video.cropTop));
        }
        switch ((video.rotation % 360 + 360) % 360) {
            case 90: filters.add("transpose=1"); break;
            case 180: filters.add("hflip,vflip"); break;
            case 270: filters.add("transpose=2"); break;
        }
        if (video.mirror) filters.add("hflip");
        if (!filters.isEmpty()) args.addAll(List.of("-vf", String.join(",", filters)));
        args.addAll(MP4);
        args.add(option.outPath);
        run(listener, () -> args);
    }

    /** Joins the videos in order, each fitted (padded) to the option's size; audio is kept only if all have it. */
    public static void merge(List<EpVideo> videos, OutputOption option, OnEditorListener listener) {
        run(listener, () -> {
            boolean audio = true;
            for (EpVideo video : videos) audio &= !probe(video.path, "a:0", "index").isEmpty();
            List<String> args = new ArrayList<>();
            StringBuilder graph = new StringBuilder(), pads = new StringBuilder();
            for (int i = 0; i < videos.size(); i++) {
                args.addAll(List.of("-i", videos.get(i).path));
                graph.append(fit(i, option.width, option.height));
                pads.append("[v").append(i).append("]");
                if (audio) {
                    graph.append(String.format("[%d:a]aformat=sample_rates=44100:channel_layouts=stereo[a%d];", i, i));
                    pads.append("[a").append(i).append("]");
                }
            }
            graph.append(pads).append("concat=n=").append(videos.size()).append(":v=1:a=").append(audio ? "1[v][a]" : "0[v]");
            // concat leaves the frame rate unknown when the inputs' rates differ: keep each frame's own time
            args.addAll(List.of("-filter_complex", graph.toString(), "-map", "[v]", "-fps_mode", "vfr"));
            if (audio) args.addAll(List.of("-map", "[a]"));
            args.addAll(MP4);
            args.add(option.outPath);
            return args;
        });
    }

    /** speed > 1 is faster; the video and the audio both change. */
    public static void changePTS(String in, String out, float speed, PTS pts, OnEditorListener listener) {
        List<String> args = new ArrayList<>(List.of("-i", in, "-map", "0:v:0", "-map", "0:a?"));
        args.addAll(List.of("-vf", "setpts=PTS/" + num(speed)));
        // atempo takes 0.5..2 per stage
        List<String> stages = new ArrayList<>();
        float rest = speed;
        for (; rest > 2; rest /= 2) stages.add("atempo=2");
        for (; rest < 0.5f; rest *= 2) stages.add("atempo=0.5");
        stages.add("atempo=" + num(rest));
        args.addAll(List.of("-af", String.join(",", stages)));
        args.addAll(MP4);
        args.add(out);
        run(listener, () -> args);
    }

    public static void reverse(String in, String out, boolean video, boolean audio, OnEditorListener listener) {
        List<String> args = new ArrayList<>(List.of("-i", in, "-map", "0:v:0", "-map", "0:a?"));
        if (video) args.addAll(List.of("-vf", "reverse"));
        if (audio) args.addAll(List.of("-af", "areverse"));
        args.addAll(MP4);
        args.add(out);
        run(listener, () -> args);
    }

    /** Runs ffmpeg with the caller's arguments, one argument each; duration is unused. */
    public static void execCmd(String[] cmd, long duration, OnEditorListener listener) {
        run(listener, () -> Arrays.asList(cmd));
    }

    /** Every image in imagesDir, sorted by name, becomes one frame; width/height 0 keeps the first image's size. */
    public static void pic2video(String imagesDir, String outPath, int width, int height, float frameRate,
                                 OnEditorListener listener) {
        run(listener, () -> {
            File[] images = new File(imagesDir).listFiles(f -> f.isFile() && f.getName().toLowerCase().matches(".*\\.(jpe?g|png|webp|bmp)"));
            Arrays.sort(images);
            int w = width, h = height;
            if (w <= 0 || h <= 0) {
                String[] size = probe(images[0].getPath(), "v:0", "width,height").split(",");
                w = Integer.parseInt(size[0]);
                h = Integer.parseInt(size[1]);
            }
            List<String> args = new ArrayList<>();
            StringBuilder graph = new StringBuilder(), pads = new StringBuilder();
            for (int i = 0; i < images.length; i++) {
                args.addAll(List.of("-framerate", num(frameRate), "-i", images[i].getPath()));
                graph.append(fit(i, w, h));
                pads.append("[v").append(i).append("]");
            }
            // each image is a single frame at time 0: number the joined frames at the frame rate
            graph.append(pads).append("concat=n=").append(images.length).append(":v=1:a=0,setpts=N/(")
                    .append(num(frameRate)).append("*TB)[v]");
            args.addAll(List.of("-filter_complex", graph.toString(), "-map", "[v]", "-r", num(frameRate)));
            args.addAll(MP4);
            args.add(outPath);
            return args;
        });
    }

    /** Scales input i into an even w x h frame, padding to keep its aspect, as [vi]. */
    private static String fit(int i, int w, int h) {
        w = w / 2 * 2;
        h = h / 2 * 2;
        return String.format("[%d:v]scale=%d:%d:force_original_aspect_ratio=decrease:force_divisible_by=2,"
                + "pad=%d:%d:(ow-iw)/2:(oh-ih)/2,setsar=1,format=yuv420p[v%d];", i, w, h, w, h, i);
    }

    private static String num(float value) {
        return String.format(Locale.ROOT, "%.4f", value);
    }

    private static String probe(String path, String stream, String entries) throws Exception {
        return call(List.of(FFPROBE, "-v", "error", "-select_streams", stream, "-show_entries", "stream=" + entries,
                "-of", "csv=p=0", path));
    }

    /** Runs a command, returns its trimmed stdout; stderr goes to ours; a non-zero exit throws. */
    private static String call(List<String> cmd) throws Exception {
        Process process = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        String out = new String(process.getInputStream().readAllBytes()).trim();
        if (process.waitFor() != 0) throw new IOException(cmd + " exited with " + process.exitValue());
        return out;
    }

    private static void run(OnEditorListener listener, Callable<List<String>> args) {
        new Thread(() -> {
            try {
                List<String> cmd = new ArrayList<>(List.of(FFMPEG, "-y", "-nostdin", "-loglevel", "error"));
                cmd.addAll(args.call());
                call(cmd);
            } catch (Exception e) {
                System.err.println("VideoHandle: " + e);
                listener.onFailure();
                return;
            }
            listener.onSuccess();
        }, "VideoHandle").start();
    }
}
