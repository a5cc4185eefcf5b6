package app.run;

import android.media.SoundPool;

/**
 * Plays a sound once SoundPool has loaded it. kind 0 is the run page's sound, whose stream is kept
 * in RunFragment.soundId so onPause() can stop it; kind 1 is a checkpoint sound.
 */
public final class SoundLoadListener implements SoundPool.OnLoadCompleteListener {
    public final int kind;

    public SoundLoadListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        if (status != 0) return;
        int stream = soundPool.play(sampleId, 1.0F, 1.0F, 1, 0, 1.0F);
        if (kind == 0) {
            RunFragment.soundId = stream;
        }
    }
}
