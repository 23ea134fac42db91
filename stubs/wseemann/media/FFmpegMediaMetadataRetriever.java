// Stand-in for FFmpegMediaMetadataRetriever (wseemann.media), which is served only with native code
// for Android devices: reads MP4 videos here through jcodec, which is pure Java.
package wseemann.media;

import android.graphics.Bitmap;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import org.jcodec.api.JCodecException;
import org.jcodec.api.awt.AWTFrameGrab;
import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.containers.mp4.TimeUtil;
import org.jcodec.containers.mp4.boxes.MovieBox;
import org.jcodec.containers.mp4.boxes.MovieHeaderBox;
import org.jcodec.containers.mp4.boxes.NodeBox;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;

public class FFmpegMediaMetadataRetriever {
    /** ISO 8601 in UTC with microseconds, as FFmpeg writes creation_time. */
    private static final DateTimeFormatter CREATION_TIME =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'").withZone(ZoneOffset.UTC);

    private File file;
    private SeekableByteChannel channel;
    private MP4Demuxer demuxer;

    public void setDataSource(String path) throws IllegalArgumentException {
        try {
            file = new File(path);
            channel = NIOUtils.readableChannel(file);
            demuxer = MP4Demuxer.createMP4Demuxer(channel);
            if (demuxer.getVideoTrack() == null) {
                throw new IOException("no video track");
            }
        } catch (IOException | RuntimeException e) {
            release();
            throw new IllegalArgumentException(path + " is no readable video", e);
        }
    }

    /** The value of the key as text, null when the file has none. */
    public String extractMetadata(String key) {
        MovieBox movie = demuxer.getMovie();
        DemuxerTrackMeta meta = demuxer.getVideoTrack().getMeta();
        switch (key) {
            case "rotate":
                // an upright video has no "rotate"; the others D_90, D_180, D_270
                return meta.getOrientation() == DemuxerTrackMeta.Orientation.D_0 ? null : meta.getOrientation().name().substring(2);
            case "filesize":
                return String.valueOf(file.length());
            case "video_width":
                return String.valueOf(meta.getVideoCodecMeta().getSize().getWidth());
            case "video_height":
                return String.valueOf(meta.getVideoCodecMeta().getSize().getHeight());
            case "creation_time":
                // the movie header's seconds since 1904, 0 when none were written; jcodec reads them
                // as a signed int, so they are taken back as unsigned
                long seconds = ((NodeBox.findFirst(movie, MovieHeaderBox.class, "mvhd").getCreated() - TimeUtil.MOV_TIME_OFFSET) / 1000) & 0xffffffffL;
                return seconds == 0 ? null : CREATION_TIME.format(Instant.ofEpochMilli(TimeUtil.MOV_TIME_OFFSET).plusSeconds(seconds));
            case "duration":
                return String.valueOf(movie.getDuration() * 1000 / movie.getTimescale());
            default:
                return null;
        }
    }

    /** The frame at timeUs (microseconds) as stored, not turned; null when none can be decoded. */
    public Bitmap getFrameAtTime(long timeUs, int option) {
        try (SeekableByteChannel in = NIOUtils.readableChannel(file)) {
            BufferedImage image = ((AWTFrameGrab) AWTFrameGrab.createAWTFrameGrab(in).seekToSecondPrecise(timeUs / 1e6)).getFrame();
            int width = image.getWidth();
            int height = image.getHeight();
            return Bitmap.createBitmap(image.getRGB(0, 0, width, height, null, 0, width), width, height, Bitmap.Config.ARGB_8888);
        } catch (IOException | JCodecException e) {
            return null;
        }
    }

    public void release() {
        NIOUtils.closeQuietly(channel);
    }
}
