/*
 * Tests SoundFile against WAV files built byte by byte, so each frame's expected gain is known in
 * advance. The checks cover reading sample rate, channels and per-frame peak gains; writing a
 * frame range back as WAV or MP3; stopping a load through its progress listener; and the two
 * failure modes, a null result for an unsupported extension and an IOException for bytes that
 * cannot be decoded.
 */
package com.rallato.whatsapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.rallato.whatsapp.ringdroid.soundfile.SoundFile;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

public class SoundFileTest extends AppTestBase {

    /** A mono 16-bit WAV file whose frames of 1024 samples each hold one constant amplitude. */
    static File wav(String name, int sampleRate, int... frameAmplitudes) throws IOException {
        // One amplitude per frame, so for example three amplitudes give 3 × SAMPLES_PER_FRAME
        // samples and 6 × SAMPLES_PER_FRAME data bytes after the 44-byte header.
        int samples = frameAmplitudes.length * SoundFile.SAMPLES_PER_FRAME;
        ByteBuffer wav = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        // Canonical 44-byte PCM header. The RIFF size is 36 plus the data size. The fmt chunk is
        // 16 bytes: format 1 (PCM), 1 channel, the sample rate, a byte rate of rate × 2, a block
        // align of 2 and 16 bits per sample. The data chunk size follows.
        wav.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVE".getBytes()).put("fmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(sampleRate).putInt(sampleRate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            int amplitude = frameAmplitudes[i / SoundFile.SAMPLES_PER_FRAME];
            // Samples alternate between +amplitude and −amplitude, so the peak magnitude in each
            // frame is exactly that frame's amplitude.
            wav.putShort((short) (i % 2 == 0 ? amplitude : -amplitude));
        }
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Files.write(file.toPath(), wav.array());
        return file;
    }

    @Test
    public void framesCarryTheirLargestAmplitudeAndWriteBackAsWav() throws IOException {
        // A listener returning true lets the whole file load.
        SoundFile soundFile = SoundFile.create(wav("gains.wav", 8000, 1000, 8000, 300).getPath(), fraction -> true);
        assertEquals(8000, soundFile.getSampleRate());
        assertEquals(1, soundFile.getChannels());
        assertArrayEquals(new int[]{1000, 8000, 300}, soundFile.getFrameGains());

        File out = new File(RuntimeEnvironment.getApplication().getFilesDir(), "frame.wav");
        // Writes one frame starting at frame 1. The output is therefore 44 header bytes plus one
        // frame of 16-bit samples, and its first two samples are the second frame's 8000 and
        // −8000. Offset 24 holds the sample rate and offset 40 holds the data size.
        soundFile.WriteFile(out, 1, 1);
        ByteBuffer written = ByteBuffer.wrap(Files.readAllBytes(out.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(44 + 2 * SoundFile.SAMPLES_PER_FRAME, written.capacity());
        assertEquals(8000, written.getInt(24));
        assertEquals(2 * SoundFile.SAMPLES_PER_FRAME, written.getInt(40));
        assertEquals(8000, written.getShort(44));
        assertEquals(-8000, written.getShort(46));
    }

    @Test
    public void writesMp3ThatDecodesBackToTheFrames() throws IOException {
        // Passing a null listener is accepted.
        SoundFile soundFile = SoundFile.create(wav("tone.wav", 8000, 4000, 4000, 4000, 4000, 4000, 4000, 4000, 4000).getPath(), null);
        File out = new File(RuntimeEnvironment.getApplication().getFilesDir(), "cut.mp3");
        // The .mp3 extension selects MP3 output for four frames starting at frame 2. Decoding that
        // file is checked only against a lower bound of four frames.
        soundFile.WriteFile(out, 2, 4);
        byte[] mp3 = Files.readAllBytes(out.toPath());
        // 0xFF followed by a byte with its top three bits set is the MPEG audio frame sync, so the
        // file starts on a frame header.
        assertEquals(0xFF, mp3[0] & 0xFF);
        assertEquals(0xE0, mp3[1] & 0xE0);
        SoundFile back = SoundFile.create(out.getPath(), null);
        assertEquals(8000, back.getSampleRate());
        assertTrue("frames " + back.getNumFrames(), back.getNumFrames() >= 4);
    }

    @Test
    public void aListenerThatSaysStopEndsTheLoad() throws IOException {
        int[] amplitudes = new int[12];
        Arrays.fill(amplitudes, 2000);
        String path = wav("long.wav", 8000, amplitudes).getPath();
        assertEquals(12, SoundFile.create(path, fraction -> true).getNumFrames());
        // A listener that returns false stops the load early, leaving fewer than the 12 frames a
        // full load gives.
        assertTrue(SoundFile.create(path, fraction -> false).getNumFrames() < 12);
    }

    @Test
    public void anUnknownTypeIsNullAndAnUndecodableFileThrows() throws IOException {
        File text = new File(RuntimeEnvironment.getApplication().getFilesDir(), "notes.txt");
        Files.write(text.toPath(), new byte[]{1, 2, 3});
        // The .txt extension is not an audio type, so create returns null instead of throwing. The
        // same bytes named .mp3 are attempted as audio and fail with an IOException.
        assertNull(SoundFile.create(text.getPath(), null));

        File broken = new File(RuntimeEnvironment.getApplication().getFilesDir(), "broken.mp3");
        Files.write(broken.toPath(), new byte[]{1, 2, 3});
        try {
            SoundFile.create(broken.getPath(), null);
            fail();
        } catch (IOException expected) {
            // the runnable and the loading thread turn this into their alerts
        }
    }
}
