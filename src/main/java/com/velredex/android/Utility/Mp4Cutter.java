package com.velredex.android.Utility;

import com.googlecode.mp4parser.DataSource;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Cuts MP4 videos without re-encoding them.
 */
public class Mp4Cutter {

    /**
     * Writes to dst the part of the MP4 file src from startMs to endMs; a video shorter than endMs
     * is kept to its end. A track with key frames starts at the last key frame at or before
     * startMs, so the cut plays from its first frame.
     */
    public static void startTrim(File src, File dst, Number startMs, Number endMs) throws IOException {
        DataSource source = new FileDataSourceImpl(src);
        try {
            Movie movie = MovieCreator.build(source);
            List<Track> tracks = movie.getTracks();
            movie.setTracks(new ArrayList<Track>());
            double start = startMs.doubleValue() / 1000, end = endMs.doubleValue() / 1000;
            for (Track track : tracks) {
                long[] durations = track.getSampleDurations();
                // sample numbers, counted from 1; none means every sample is a key frame
                long[] keyFrames = track.getSyncSamples();
                double timescale = track.getTrackMetaData().getTimescale();
                double time = 0;
                int first = 0, last = durations.length;
                for (int i = 0; i < durations.length; i++) {
                    if (time >= end) {
                        last = i;
                        break;
                    }
                    if (time <= start && (keyFrames == null || keyFrames.length == 0 || Arrays.binarySearch(keyFrames, i + 1) >= 0)) {
                        first = i;
                    }
                    time += durations[i] / timescale;
                }
                movie.addTrack(new CroppedTrack(track, first, last));
            }
            try (FileOutputStream out = new FileOutputStream(dst)) {
                new DefaultMp4Builder().build(movie).writeContainer(out.getChannel());
            }
        } finally {
            source.close();
        }
    }
}
