/*
 * Checks the createThumb and info methods of flutter_video_utils on real MP4 files that jcodec
 * encodes into a temporary folder. The first test checks that the thumbnail keeps the frame's
 * aspect with its short side at 100. The second checks the size, duration and creation time that
 * info reports, and that the file is no longer open afterwards. The third writes a 90-degree
 * rotation matrix into the track header, then checks the turned thumbnail and the answers for a
 * file that is not a video, the last also through the v1 registrar.
 */
package com.allator.flutter_video_utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.allator.fake_icon.FakeIconPluginTest;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.time.Instant;
import java.util.Map;
import javax.imageio.ImageIO;
import org.jcodec.api.awt.AWTSequenceEncoder;
import org.jcodec.containers.mp4.boxes.MovieBox;
import org.jcodec.containers.mp4.boxes.MovieFragmentBox;
import org.jcodec.movtool.InplaceMP4Editor;
import org.jcodec.movtool.MP4Edit;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testing.EngineHost;

@RunWith(RobolectricTestRunner.class)
public class FlutterVideoUtilsPluginTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * JUnit makes a new instance for each test, so each test gets its own engine.
     */
    private final EngineHost host = new EngineHost(new FlutterVideoUtilsPlugin());

    /** Two frames of 320x180 at 25 fps, made with jcodec's encoder. */
    private File video() throws Exception {
        // Two frames at 25 fps give the 80 ms duration checked in the info test.
        File file = tmp.newFile("video.mp4");
        BufferedImage image = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
        AWTSequenceEncoder encoder = AWTSequenceEncoder.createSequenceEncoder(file, 25);
        encoder.encodeImage(image);
        encoder.encodeImage(image);
        encoder.finish();
        return file;
    }

    private Object thumb(File src, File dest) {
        // minHeight is sent as a double and the other numbers as ints.
        return host.call("flutter_video_utils", "createThumb", Map.of("srcPath", src.getPath(), "destPath", dest.getPath(),
                "minWidth", 100, "minHeight", 100.0, "quality", 90)).value;
    }

    @Test
    public void createThumbWritesTheScaledFirstFrame() throws Exception {
        File dest = new File(tmp.getRoot(), "thumb.jpg");
        // createThumb answers true once the thumbnail is written.
        assertEquals(true, thumb(video(), dest));
        BufferedImage jpeg = ImageIO.read(dest);
        // 320x180 scaled so that the short side is 100: 180 becomes 100 and 320 × 100 / 180 =
        // 177.8 becomes 177.
        assertEquals(177, jpeg.getWidth());
        assertEquals(100, jpeg.getHeight());
    }

    @Test
    public void infoAnswersTheVideosFacts() throws Exception {
        File video = video();
        Map<?, ?> info = (Map<?, ?>) host.call("flutter_video_utils", "info", Map.of("filePath", video.getPath())).value;
        assertEquals(0, info.get("rotation"));
        assertEquals(320, info.get("width"));
        assertEquals(180, info.get("height"));
        // size is the file's length in bytes, as an int.
        assertEquals((int) video.length(), info.get("size"));
        // 2 frames / 25 fps = 0.08 s, answered in milliseconds.
        assertEquals(80, info.get("duration"));
        // ISO 8601 as FFmpeg gives it, the time the encoder wrote the file
        String createdAt = (String) info.get("createdAt");
        // Six fractional digits and a Z, e.g. 2000-01-01T00:00:00.000000Z.
        assertTrue(createdAt, createdAt.matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d\\.000000Z"));
        // The creation time must fall within 300 s of now.
        assertTrue(createdAt, Duration.between(Instant.parse(createdAt), Instant.now()).abs().getSeconds() < 300);
        // the retriever let the video go
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertNotEquals(video.getCanonicalPath(), fd.getCanonicalPath());
        }
    }

    @Test
    public void aRotatedVideoIsTurnedAndNoVideoFails() throws Exception {
        File video = video();
        assertTrue(new InplaceMP4Editor().modify(video, new MP4Edit() {
            @Override
            public void apply(MovieBox movie) {
                // Matrix entries a, b, c, d are 16.16 fixed point, where 0x10000 is 1.0; a=0, b=1,
                // c=-1, d=0 is a 90-degree rotation.
                int[] matrix = movie.getVideoTrack().getTrackHeader().getMatrix();
                matrix[0] = 0;
                matrix[1] = 0x10000;
                matrix[3] = -0x10000;
                matrix[4] = 0;
            }

            @Override
            public void applyToFragment(MovieBox movie, MovieFragmentBox[] fragments) {
            }
        }));
        // info reads the matrix back as a rotation of 90.
        assertEquals(90, ((Map<?, ?>) host.call("flutter_video_utils", "info", Map.of("filePath", video.getPath())).value).get("rotation"));
        File dest = new File(tmp.getRoot(), "thumb.jpg");
        assertEquals(true, thumb(video, dest));
        BufferedImage jpeg = ImageIO.read(dest);
        // The thumbnail is turned to match, so width and height swap to 100x177.
        assertEquals(100, jpeg.getWidth());
        assertEquals(177, jpeg.getHeight());

        // no video, through the v1 registrar too
        File text = tmp.newFile("notes.txt");
        Files.writeString(text.toPath(), "no video");
        // A file that is not a video makes createThumb answer false.
        assertEquals(false, thumb(text, dest));
        FlutterVideoUtilsPlugin.registerWith(FakeIconPluginTest.registrar(host));
        // After registerWith, info on a file that is not a video answers an empty map.
        assertEquals(Map.of(), host.call("flutter_video_utils", "info", Map.of("filePath", text.getPath())).value);
    }
}
