/*
 * Lists four kinds of media track: audio, video, closed caption and metadata.
 */
package app.media;

public enum TrackType {
    AUDIO, VIDEO, CLOSED_CAPTION, METADATA
}
