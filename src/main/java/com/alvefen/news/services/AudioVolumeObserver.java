/*
 * Turns changes in one stream's volume into up or down events on the default EventBus. register
 * replaces any earlier observer with one that listens to every system setting. On each change it
 * rereads the stream volume and compares it with the last value it saw. unregister stops it.
 */
package com.alvefen.news.services;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.alvefen.news.events.VolumeControlsChangeEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Watches the system volume of one audio stream and posts a VolumeControlsChangeEvent (increase
 * true or false) each time it goes up or down.
 */
public class AudioVolumeObserver {

    private final Context context;
    private final AudioManager audioManager;
    private ContentObserver observer;

    public AudioVolumeObserver(Context context) {
        this.context = context;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void register(final int streamType) {
        unregister();
        // Callbacks run on the main thread through this handler.
        observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            // Starts from the volume at registration, so the first event reflects the first change
            // after register.
            private int lastVolume = audioManager.getStreamVolume(streamType);

            @Override
            public void onChange(boolean selfChange) {
                int volume = audioManager.getStreamVolume(streamType);
                // Other settings changes leave the volume equal and post nothing.
                if (volume != lastVolume) {
                    boolean increase = volume > lastVolume;
                    lastVolume = volume;
                    EventBus.getDefault().post(new VolumeControlsChangeEvent(increase));
                }
            }
        };
        context.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, observer);
    }

    public void unregister() {
        if (observer != null) {
            context.getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
    }
}
