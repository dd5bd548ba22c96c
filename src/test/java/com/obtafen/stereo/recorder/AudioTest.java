/*
 * Exercises main's audio path under Robolectric: recording or loading copies a picked file into
 * the shared folder as loaded.m4a and decodes it to processed.pcm, convert band-stop filters the
 * PCM into two channels, play streams it, and save writes a WAV header plus the PCM that share
 * then sends through the file provider. Each test starts from App.reset and a freshly started
 * main, and drives the app by clicking its buttons and by setting main's static fields.
 * ShadowMediaCodec and ShadowMediaExtractor are given a pass-through decoder and a track, so
 * decoding runs without a device. Because the worker thread runs in real time, results are awaited
 * with App.run or App.runUntil.
 */
package com.obtafen.stereo.recorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import uk.me.berndporr.iirj.Butterworth;

/**
 * The AsyncMediaCodec shadow makes a codec asynchronous as soon as a callback is set on it, so the
 * codec callbacks used in these tests are delivered.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AsyncMediaCodec.class)
public class AudioTest {
    /**
     * The permission that record and save request before they act.
     */
    private static final String WRITE = "android.permission.WRITE_EXTERNAL_STORAGE";
    private Application app;
    private main m;
    private File shared;

    @Before
    public void setUp() throws Exception {
        App.reset();
        app = RuntimeEnvironment.getApplication();
        // App.start also runs the looper for 300 ms so the started services have run;
        // starter._fileprovider is read below and exists only after this.
        m = App.start(new Intent()).get();
        // The owner's data names the three files; the app's code does the rest.
        main._loadedfilename = "loaded.m4a";
        main._processedfilename = "processed.pcm";
        main._tempfilename = "temp.pcm";
        // The folder that fileprovider._initialize creates under the internal files; loaded,
        // processed and shared files all live here.
        shared = new File(starter._fileprovider._sharedfolder);
    }

    private static byte[] pcm(short... samples) {
        // Little-endian 16-bit PCM with 2 bytes per sample, so pcm((short) 1) gives the bytes {1,
        // 0}.
        ByteBuffer b = ByteBuffer.allocate(samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.asShortBuffer().put(samples);
        return b.array();
    }

    /** A square wave at full scale, which the filters push past the 16-bit range. */
    private static short[] square(int n) {
        short[] s = new short[n];
        for (int i = 0; i < n; i++) {
            // The sign flips every 8 samples, giving a 16-sample period: samples 0 to 7 are +32767
            // and samples 8 to 15 are -32767, which at 8000 Hz is a 500 Hz wave.
            s[i] = (short) ((i / 8) % 2 == 0 ? 32767 : -32767);
        }
        return s;
    }

    /** A decoder that hands its input on as PCM, and a track of that data for the loaded file. */
    private byte[] deviceDecodes(int channels) {
        // 4000 samples become 8000 bytes.
        byte[] data = pcm(square(4000));
        ShadowMediaCodec.addDecoder("audio/mp4a-latm",
                new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> out.put(in)));
        // The extractor answers by path, so the track is keyed to the absolute path where the app
        // places loaded.m4a.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(new File(shared, "loaded.m4a").getAbsolutePath()),
                MediaFormat.createAudioFormat("audio/mp4a-latm", 8000, channels), data);
        return data;
    }

    private Uri sourceFile() throws Exception {
        // Only the length of these three bytes matters; the record test checks that loaded.m4a has
        // the same length.
        File f = new File(app.getCacheDir(), "picked.m4a");
        Files.write(f.toPath(), new byte[]{1, 2, 3});
        return Uri.fromFile(f);
    }

    private void processed(int channels, byte[] data) throws Exception {
        Files.write(new File(shared, "processed.pcm").toPath(), data);
        // Sets the format that convert, play and save read, in place of a decode.
        main._samplerate = 8000;
        main._audiochannels = channels;
    }

    /** The filter that main gives a channel: a 4th-order band-stop around the center, 400 Hz wide. */
    private static Butterworth bandStop(double center) {
        Butterworth b = new Butterworth();
        // A 4th-order band-stop at 8000 Hz that is 400 Hz wide, so a center of 350 stops roughly
        // 150 to 550 Hz.
        b.bandStop(4, 8000, center, 400);
        return b;
    }

    private static short clip(double v) {
        // The clamp is symmetric at ±32767 and never reaches -32768, and the cast truncates toward
        // zero; the tests expect main's samples to equal this exact value.
        return v > 32767 ? 32767 : v < -32767 ? -32767 : (short) v;
    }

    private static short[] shorts(File f) throws Exception {
        byte[] b = Files.readAllBytes(f.toPath());
        // An odd trailing byte is dropped by the division.
        short[] s = new short[b.length / 2];
        ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(s);
        return s;
    }

    @Test
    public void recordAsksForThePermissionFirst() {
        // The permission is not granted here, so the click must end in a permission request and
        // nothing else.
        m._button1.getObject().performClick();
        App.run(50);
        assertArrayEquals(new String[]{WRITE}, shadowOf(m).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void recordStartsTheRecorderAndDecodesItsFile() throws Exception {
        shadowOf(app).grantPermissions(WRITE);
        byte[] data = deviceDecodes(1);
        m._button1.getObject().performClick();
        App.run(50);
        // The recorder is started for a result; the test answers with a file Uri, just as a
        // recorder app would.
        ShadowActivity.IntentForResult request = shadowOf(m).getNextStartedActivityForResult();
        assertEquals("android.provider.MediaStore.RECORD_SOUND", request.intent.getAction());
        shadowOf(m).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(sourceFile()));
        // Decoding runs on codec callbacks, and _totalbytes becomes non-zero only when it has
        // finished.
        App.runUntil(() -> main._totalbytes > 0);
        assertEquals(3, new File(shared, "loaded.m4a").length());
        assertArrayEquals(data, Files.readAllBytes(new File(shared, "processed.pcm").toPath()));
    }

    @Test
    public void loadCopiesTheChosenFileAndDecodesIt() throws Exception {
        byte[] data = deviceDecodes(2);
        // Unlike record, load runs with no permission granted and still goes ahead.
        m._button2.getObject().performClick();
        App.run(50);
        ShadowActivity.IntentForResult request = shadowOf(m).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        assertEquals("audio/*", request.intent.getType());
        shadowOf(m).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(sourceFile()));
        Dialog loading = ShadowDialog.getLatestDialog();
        assertEquals("Loading..", shadowOf((ProgressDialog) loading).getMessage().toString());
        App.runUntil(() -> main._totalbytes > 0);
        assertFalse(loading.isShowing());
        assertEquals(8000, main._samplerate);
        assertEquals(2, main._audiochannels);
        // _totalbytes is the size of the decoded PCM, which here is 8000 bytes.
        assertEquals(data.length, main._totalbytes);
    }

    @Test
    public void decoderWritesPcmAndEndsWithDecodeEnd() throws Exception {
        // A video track is added first, so the audio becomes the second track on the same path and
        // the decoder has to pass over the video one.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(new File(shared, "loaded.m4a").getAbsolutePath()),
                MediaFormat.createVideoFormat("video/avc", 16, 16), new byte[8]);
        byte[] data = deviceDecodes(1);
        // The file only has to exist; its content is never read, because the extractor answers by
        // path.
        Files.write(new File(shared, "loaded.m4a").toPath(), new byte[]{1});
        String dir = shared.getPath();
        // Calls the decoder directly through its JavaObject, with the input folder and name
        // followed by the output folder and name.
        main._nativedecoder.RunMethod("aacToPCM", new Object[]{dir, "loaded.m4a", dir, "processed.pcm"});
        App.runUntil(() -> main._totalbytes > 0);
        assertArrayEquals(data, Files.readAllBytes(new File(shared, "processed.pcm").toPath()));
        assertEquals(8000, main._samplerate);
        assertEquals(1, main._audiochannels);
        assertEquals(data.length, main._totalbytes);
    }

    @Test
    public void decoderWithoutInputOrWithAnErrorStillEnds() throws Exception {
        String dir = shared.getPath();
        // A non-zero value lets the test see the decoder reset it to 0 when it ends, even with no
        // input file.
        main._samplerate = 1;
        main._nativedecoder.RunMethod("aacToPCM", new Object[]{dir, "missing.m4a", dir, "processed.pcm"});
        App.run(50);
        assertEquals(0, main._samplerate);
        assertEquals(0, main._totalbytes);

        deviceDecodes(1);
        Files.write(new File(shared, "loaded.m4a").toPath(), new byte[]{1});
        main._nativedecoder.RunMethod("aacToPCM", new Object[]{dir, "loaded.m4a", dir, "processed.pcm"});
        // the codec reports an error, as it does on a damaged file
        Object error = ReflectionHelpers.callConstructor(MediaCodec.CodecException.class,
                from(int.class, 0), from(int.class, 0), from(String.class, "damaged"));
        // Posts the error through the codec's native event path, so it reaches the callback just
        // as an error reported by the device would.
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(m, "decodec"), "postEventFromNative",
                from(int.class, 1), from(int.class, 3), from(int.class, 0), from(Object.class, error));
        // Set again after the decode has started, so that only the end reached through the error
        // can bring it back to 0.
        main._samplerate = 1;
        App.run(50);
        assertEquals(0, main._samplerate);
        assertEquals(0, main._totalbytes);
    }

    private void convertsMono(boolean swap) throws Exception {
        short[] in = square(2048);
        processed(1, pcm(in));
        // The swap flag exchanges which filter feeds the left channel and which feeds the right.
        main._swapchannels = swap;
        m._button3.getObject().performClick();
        // Conversion of mono ends by setting the channel count to 2.
        App.runUntil(() -> main._audiochannels == 2);
        // Left uses the 350 Hz stop and right the 700 Hz stop, or the other way round when
        // swapped; the filters are fed sample by sample in order, so their state tracks main's.
        Butterworth left = bandStop(swap ? 700 : 350), right = bandStop(swap ? 350 : 700);
        short[] out = shorts(new File(shared, "processed.pcm"));
        // The output is interleaved left and right samples, so it holds twice as many samples as
        // the input.
        assertEquals(2 * in.length, out.length);
        boolean clipped = false;
        for (int i = 0; i < in.length; i++) {
            assertEquals(clip(left.filter(in[i])), out[2 * i]);
            assertEquals(clip(right.filter(in[i])), out[2 * i + 1]);
            clipped |= out[2 * i] == 32767 || out[2 * i] == -32767;
        }
        // At least one left sample has to hit the clamp, so the clipping path really runs.
        assertTrue(clipped);
    }

    @Test
    public void convertTurnsMonoIntoTwoFilteredChannels() throws Exception {
        convertsMono(false);
    }

    @Test
    public void swapChannelsSwapsTheFilters() throws Exception {
        convertsMono(true);
    }

    @Test
    public void convertFiltersEachChannelOfStereo() throws Exception {
        // 4096 interleaved samples are 2048 stereo frames, or 8192 bytes, and that is the
        // _bytesplayed value awaited below.
        short[] in = square(4096);
        processed(2, pcm(in));
        m._button3.getObject().performClick();
        App.runUntil(() -> "idle".equals(main._workerstate) && main._bytesplayed == 8192);
        Butterworth left = bandStop(350), right = bandStop(700);
        short[] out = shorts(new File(shared, "processed.pcm"));
        assertEquals(in.length, out.length);
        // Even indexes are left samples and odd indexes are right samples; each channel is
        // filtered only from its own input.
        for (int i = 0; i < in.length; i += 2) {
            assertEquals(clip(left.filter(in[i])), out[i]);
            assertEquals(clip(right.filter(in[i + 1])), out[i + 1]);
        }
        assertEquals(2, main._audiochannels);
    }

    @Test
    public void convertPressedWhileFilteringStops() throws Exception {
        // Stopping the worker first keeps the thread from changing the state that is set next; the
        // click must then return to idle at once.
        App.stopWorker();
        main._workerstate = "filter";
        m._button3.getObject().performClick();
        assertEquals("idle", main._workerstate);
    }

    @Test
    public void playWritesThePcmUntilItEnds() throws Exception {
        processed(2, new byte[20000]);
        m._button4.getObject().performClick();
        App.runUntil(() -> main._bytesplayed == 20000 && "idle".equals(main._workerstate));
        assertEquals(20000, main._totalbytes);
    }

    @Test
    public void playPressedAgainStopsAndTheLabelShowsTheTime() throws Exception {
        // At 8000 Hz with 2 channels of 16 bits, playback uses 32000 bytes per second, so 400000
        // bytes last 12.5 s and show as 00:00:12.
        processed(2, new byte[400000]);
        m._button4.getObject().performClick();
        App.runUntil(() -> "play".equals(main._workerstate));
        App.run(1000);
        // The label holds the state's character, then the elapsed time, a slash and the total
        // time.
        assertTrue(m._label1.getText().matches("\uF04B \\d\\d:\\d\\d:\\d\\d/00:00:12"));
        m._button4.getObject().performClick();
        assertEquals("idle", main._workerstate);
        assertTrue(main._bytesplayed < 400000);
    }

    @Test
    public void seekWhilePlayingJumpsToWholeFrames() throws Exception {
        processed(2, new byte[400000]);
        m._button4.getObject().performClick();
        App.runUntil(() -> "play".equals(main._workerstate));
        shadowOf(m._seekbar1.getObject()).getOnSeekBarChangeListener()
                .onProgressChanged(m._seekbar1.getObject(), 300003, true);
        assertEquals(300000, main._seektarget);
        App.runUntil(() -> main._bytesplayed >= 300000);
        int played = main._bytesplayed;
        m._button4.getObject().performClick();
        // Playback moves ahead in _minbuffersize chunks from the seek target, so the bytes played
        // past 300000 make a whole number of buffers.
        assertEquals(0, (played - 300000) % main._minbuffersize);
    }

    @Test
    public void saveAsksForThePermissionFirst() {
        m._button5.getObject().performClick();
        App.run(50);
        assertArrayEquals(new String[]{WRITE}, shadowOf(m).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void saveWritesAWavFileAndShareSendsIt() throws Exception {
        shadowOf(app).grantPermissions(WRITE);
        // 1000 samples are 2000 bytes, which in stereo makes 500 frames.
        byte[] data = pcm(square(1000));
        processed(2, data);
        m._button5.getObject().performClick();
        App.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        File wav = new File(main._savefolder, main._savedfilename);
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // The WAV has a 44-byte header followed by the PCM unchanged.
        assertEquals(44 + data.length, b.limit());
        byte[] tag = new byte[4];
        b.get(tag);
        assertEquals("RIFF", new String(tag));
        // The RIFF size counts everything after its own 8 bytes: 36 header bytes plus the data.
        assertEquals(data.length + 36, b.getInt());
        b.get(tag);
        assertEquals("WAVE", new String(tag));
        b.get(tag);
        assertEquals("fmt ", new String(tag));
        // fmt chunk: size 16, format 1 (PCM), 2 channels, 8000 Hz, byte rate 8000 × 2 × 2 = 32000,
        // block align 4, 16 bits.
        assertEquals(16, b.getInt());
        assertEquals(1, b.getShort());
        assertEquals(2, b.getShort());
        assertEquals(8000, b.getInt());
        assertEquals(32000, b.getInt());
        assertEquals(4, b.getShort());
        assertEquals(16, b.getShort());
        b.get(tag);
        assertEquals("data", new String(tag));
        assertEquals(data.length, b.getInt());
        byte[] body = new byte[data.length];
        b.get(body);
        assertArrayEquals(data, body);

        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The stereo audio file is saved to " + main._savefolder, shadowOf(d).getMessage().toString());
        // Clears earlier activity starts so that the next one read is the share.
        shadowOf(app).clearNextStartedActivities();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.run(50);
        Intent send = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/*", send.getType());
        // The read grant lets the receiving app open the content Uri.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The authority is the package name plus ".provider", as fileprovider builds it.
        assertEquals("com.obtafen.stereo.recorder.provider", uri.getAuthority());
        // Reading through the content resolver shows that the shared Uri resolves to the same
        // bytes as the saved WAV.
        try (java.io.InputStream in = app.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(Files.readAllBytes(wav.toPath()), in.readAllBytes());
        }
    }
}
