/*
 * Static, stateless hooks that the activity and music service call on install, start, share, song
 * choice and each playback change; every body here is empty, so each call returns at once.
 */
package com.welvofen.babysongs;

public class AnalyticsHelper {
    public static final String START = "Start";
    public static final String INSTALL = "Install";

    public static void trackInstall() {
    }

    public static void trackStart() {
    }

    public static void trackShare() {
    }

    public static void songClick(Song pSong) {
    }

    public static void clickTime(Song pSong, long pMillis) {
    }

    public static void trackPlayEnd(Song pSong, int pTotalPlayTime) {
    }

    public static void trackStop(Song pSong) {
    }

    public static void trackPostpone(Song pSong, long pPlayTime) {
    }

    public static void trackPause(Song pSong) {
    }

    public static void trackResume(Song pSong) {
    }
}
