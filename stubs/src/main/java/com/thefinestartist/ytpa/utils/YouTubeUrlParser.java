// Stand-in for the ytpa class YouTubeUrlParser: finds the 11-character video id in the usual YouTube link forms
// (youtu.be/ID, watch?v=ID, /embed/ID, /v/ID, /shorts/ID, /live/ID) or takes a bare id; null otherwise.
package com.thefinestartist.ytpa.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class YouTubeUrlParser {

    private static final Pattern BARE_ID = Pattern.compile("^[A-Za-z0-9_-]{11}$");
    private static final Pattern IN_URL = Pattern.compile(
            "(?:youtu\\.be/|[?&]v=|/embed/|/v/|/shorts/|/live/)([A-Za-z0-9_-]{11})(?![A-Za-z0-9_-])", Pattern.CASE_INSENSITIVE);

    public static String getVideoId(String url) {
        if (url == null) return null;
        String trimmed = url.trim();
        if (BARE_ID.matcher(trimmed).matches()) return trimmed;
        if (!trimmed.toLowerCase().contains("youtu")) return null;
        Matcher matcher = IN_URL.matcher(trimmed);
        return matcher.find() ? matcher.group(1) : null;
    }
}
