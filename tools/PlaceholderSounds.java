import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Writes the placeholder sounds src/main/assets/snd/musicN.wav and effectN.wav (8 kHz, 8-bit
 * mono PCM): a short two-note phrase per music id, a short beep per effect id, each its own pitch.
 * Run from the project root: java tools/PlaceholderSounds.java
 */
public class PlaceholderSounds {
    /**
     * Sample rate in Hz. With one byte per mono sample, it is also the byte rate, so 1600 samples
     * last 0.2 s.
     */
    static final int RATE = 8000;

    public static void main(String[] args) throws IOException {
        File dir = new File("src/main/assets/snd");
        dir.mkdirs();
        for (int id = 1; id <= 7; id++) {
            // Id 1 plays 240 Hz and then 340 Hz, each for half of its 1600 samples.
            write(new File(dir, "music" + id + ".wav"), 200 + 40 * id, 300 + 40 * id, 1600);
        }
        for (int id : new int[] {45, 46, 47, 48, 49, 50, 54, 55, 56, 57, 58, 59}) {
            // Pitch is 20 Hz per id, so effect 45 is 900 Hz. 640 samples last 80 ms.
            write(new File(dir, "effect" + id + ".wav"), 20 * id, 20 * id, 640);
        }
    }

    static void write(File file, int hz1, int hz2, int samples) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes("RIFF".getBytes());
        // RIFF size counts everything after this field: "WAVE" (4), the fmt chunk (8 + 16) and the
        // data header (8), which is 36, plus one byte per sample.
        le(out, 36 + samples, 4);
        out.writeBytes("WAVEfmt ".getBytes());
        le(out, 16, 4);
        le(out, 1, 2);
        le(out, 1, 2);
        le(out, RATE, 4);
        le(out, RATE, 4);
        le(out, 1, 2);
        le(out, 8, 2);
        out.writeBytes("data".getBytes());
        le(out, samples, 4);
        for (int i = 0; i < samples; i++) {
            int hz = i < samples / 2 ? hz1 : hz2;
            // Linear ramp over the first and last 80 samples (10 ms), so every sound starts and
            // ends at the 128 midpoint.
            double fade = Math.min(1, Math.min(i, samples - i) / 80.0);
            // 8-bit PCM is unsigned around 128. An amplitude of 40 keeps every byte between 88 and
            // 168.
            out.write(128 + (int) (40 * fade * Math.sin(2 * Math.PI * hz * i / RATE)));
        }
        Files.write(file.toPath(), out.toByteArray());
    }

    static void le(ByteArrayOutputStream out, int v, int bytes) {
        for (int i = 0; i < bytes; i++) {
            // Little-endian: shift binds tighter than &, so this is (v >> 8i) & 0xFF, low byte
            // first.
            out.write(v >> 8 * i & 0xFF);
        }
    }
}
