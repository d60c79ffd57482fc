// Stand-in for ExoMedia 4.x (com.devbrackets.android.exomedia.core.listener.CaptionListener): a
// receiver of the media's captions; the MediaPlayer behind the stand-in player gives none.
package com.devbrackets.android.exomedia.core.listener;

public interface CaptionListener {
}
