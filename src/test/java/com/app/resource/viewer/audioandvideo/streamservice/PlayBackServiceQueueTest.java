/*
 * Starts the playback service in Robolectric with an intent whose action is the add-to-queue
 * command and whose VIDEO_DATA extra carries one FileInfo, then reads the service's queue back.
 * The service is built, created and sent one start command in that order, so the intent has
 * reached onStartCommand before the queue is read.
 */
package com.app.resource.viewer.audioandvideo.streamservice;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.app.resource.models.actionfile.FileInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The player's "add to queue" action takes the FileInfo the intent carries. */
@RunWith(RobolectricTestRunner.class)
public class PlayBackServiceQueueTest {

    @Test
    public void addQueueAddsTheCarriedFile() {
        FileInfo song = new FileInfo("/sdcard/Music/a.mp3", "a.mp3");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayBackService.class)
                .setAction("com.topdev.filemanager.music.service.action.ADDQUEUE").putExtra("VIDEO_DATA", song);
        // Flags 0 and start id 1 deliver the intent once, so the queue should hold exactly one
        // item, a.mp3.
        PlayBackService service = Robolectric.buildService(PlayBackService.class, intent).create().startCommand(0, 1).get();
        assertEquals(1, service.getQueue().size());
        assertEquals("a.mp3", service.getQueue().getItem(0).getName());
    }
}
