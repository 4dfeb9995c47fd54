// Stand-in for the device's audio decoder behind MediaExtractor and MediaCodec, which Robolectric lacks: a file
// opened for extraction is decoded here (WAV read as it is, MP3 through the served jump3r decoder) into one raw
// 16-bit PCM track, which Robolectric's extractor serves and the pass-through "audio/raw" codec hands on.
// A file that decodes to nothing gets no track.
package com.rallato.whatsapp.stubs;

import android.media.MediaFormat;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@Implements(android.media.MediaExtractor.class)
public class HostMediaExtractor extends ShadowMediaExtractor {

    public static final String RAW = "audio/raw";
    private static final Set<String> decoded = new HashSet<>();

    /** Registers the pass-through codec for the decoded tracks. */
    static void registerCodec() {
        int size = 8192;
        ShadowMediaCodec.addDecoder(RAW, new ShadowMediaCodec.CodecConfig(size, size, (in, out) -> out.put(in)));
    }

    @Implementation
    @Override
    protected void setDataSource(String path) {
        synchronized (decoded) {
            // Each path is decoded only once per run, so a file rewritten later keeps its first
            // track, unlike Android, which reads the file on every setDataSource.
            if (decoded.add(path)) {
                try {
                    decode(path);
                } catch (IOException e) {
                    // an unreadable file gets no track
                }
            }
        }
        super.setDataSource(path);
    }

    private static void decode(String path) throws IOException {
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        byte[] wav = Files.readAllBytes(file.toPath());
        if (!isWav(wav)) {
            File out = File.createTempFile("decoded", ".wav");
            try {
                new de.sciss.jump3r.Main().run(new String[]{"--quiet", "--decode", path, out.getAbsolutePath()});
                wav = Files.readAllBytes(out.toPath());
            } catch (RuntimeException e) {
                return;
            } finally {
                out.delete();
            }
        }
        if (!isWav(wav)) {
            return;
        }
        ByteBuffer header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        int channels = header.getShort(22);
        int sampleRate = header.getInt(24);
        int dataSize = Math.min(header.getInt(40), wav.length - 44);
        if (dataSize <= 0) {
            return;
        }
        MediaFormat format = MediaFormat.createAudioFormat(RAW, sampleRate, channels);
        format.setLong(MediaFormat.KEY_DURATION, dataSize / (2L * channels) * 1000000L / sampleRate);
        addTrack(DataSource.toDataSource(path), format, Arrays.copyOfRange(wav, 44, 44 + dataSize));
    }

    private static boolean isWav(byte[] data) {
        return data.length > 44 && new String(data, 0, 4).equals("RIFF") && new String(data, 8, 4).equals("WAVE");
    }
}
