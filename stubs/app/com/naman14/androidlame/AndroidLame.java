// Stand-in for androidlame's AndroidLame (native, not served): hands the PCM on to the served pure-Java
// LAME port jump3r, so the output is real MP3.
package com.naman14.androidlame;

import de.sciss.jump3r.lowlevel.LameEncoder;

import javax.sound.sampled.AudioFormat;

public class AndroidLame {

    private final LameEncoder encoder;
    private final int channels;

    AndroidLame(LameBuilder builder) {
        channels = builder.outChannels;
        AudioFormat source = new AudioFormat(builder.inSampleRate, 16, channels, true, false);
        // Ignores outSampleRate, which androidlame hands to LAME.
        encoder = new LameEncoder(source, builder.outBitrate,
                channels == 1 ? LameEncoder.CHANNEL_MODE_MONO : LameEncoder.CHANNEL_MODE_JOINT_STEREO,
                LameEncoder.QUALITY_MIDDLE, false);
    }

    /** Encodes samples per channel (the right channel is ignored for mono output); returns the MP3 bytes written. */
    public int encode(short[] bufferLeft, short[] bufferRight, int samples, byte[] mp3buf) {
        byte[] pcm = new byte[samples * channels * 2];
        int p = 0;
        for (int i = 0; i < samples; i++) {
            p = putSample(pcm, p, bufferLeft[i]);
            if (channels == 2) {
                p = putSample(pcm, p, bufferRight[i]);
            }
        }
        int written = 0;
        int chunk = encoder.getPCMBufferSize();
        byte[] out = new byte[encoder.getMP3BufferSize()];
        for (int off = 0; off < pcm.length; off += chunk) {
            int n = encoder.encodeBuffer(pcm, off, Math.min(chunk, pcm.length - off), out);
            // A short mp3buf throws here, where LAME returns -1 instead.
            System.arraycopy(out, 0, mp3buf, written, n);
            written += n;
        }
        return written;
    }

    public int flush(byte[] mp3buf) {
        return encoder.encodeFinish(mp3buf);
    }

    public void close() {
        encoder.close();
    }

    private static int putSample(byte[] pcm, int p, short sample) {
        pcm[p] = (byte) sample;
        pcm[p + 1] = (byte) (sample >> 8);
        return p + 2;
    }
}
