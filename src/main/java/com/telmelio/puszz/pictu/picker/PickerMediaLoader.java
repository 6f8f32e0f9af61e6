/*
 * Queries the device's media store for audio, images or videos and turns each usable row into a
 * PickerMediaItem. Each load method checks its arguments, then runs the query on a new background
 * thread, sorted newest-modified first. Rows whose file is gone or empty are dropped, and for
 * audio and video so are clips shorter than one second. The finished list is handed to the
 * listener on the activity's UI thread. If the query returns no cursor, the listener is not called
 * at all.
 */
package com.telmelio.puszz.pictu.picker;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class PickerMediaLoader {

    public interface MediaLoadListener {

        /**
         * Called on the UI thread with the filtered list, which may be empty.
         */
        void onMediaLoaded(ArrayList<PickerMediaItem> items);
    }

    /**
     * Serves both as the selection arguments and, through its length, as the count of placeholders
     * built below.
     */
    private static final String[] IMAGE_MIME_TYPES = {"image/jpeg", "image/png", "image/jpg", "image/bmp", "image/webp"};

    // Builds "mime_type=? or mime_type=? ..." with one placeholder per entry
    private static String buildMimeSelection(String[] mimeTypes) {
        // With the five types above, the loop appends four "=? or mime_type" pieces, and the final
        // "=?" brings the total to five placeholders, one per selection argument.
        StringBuilder mimeSelection = new StringBuilder(MediaStore.Images.Media.MIME_TYPE);
        for (int i = 0; i < mimeTypes.length - 1; i++) {
            mimeSelection.append("=? or ").append(MediaStore.Images.Media.MIME_TYPE);
        }
        mimeSelection.append("=?");
        return mimeSelection.toString();
    }

    public static void loadAudio(Activity activity, MediaLoadListener listener) {
        // Null arguments return silently and no thread starts.
        if (null == activity || null == listener) {
            return;
        }
        new Thread(() -> {
            ArrayList<PickerMediaItem> list = new ArrayList<>();
            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            String[] projection = {
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.DURATION,
                    MediaStore.Audio.Media.MIME_TYPE,
            };
            // An empty selection with no arguments asks for every audio row; ordering by
            // modification date descending lists the newest first.
            Cursor cursor = activity.getContentResolver().query(uri, projection, "", new String[]{}, MediaStore.Audio.Media.DATE_MODIFIED + " desc");
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    // The path comes from the DATA column, and rows whose file no longer exists
                    // are skipped before any other work.
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    File audio = new File(path);
                    if (!audio.exists()) {
                        continue;
                    }
                    // A return of 0 means the file was empty or could not be read, so the row is
                    // dropped.
                    long size = PickerFileUtil.getFileSize(audio);
                    if (size <= 0) {
                        continue;
                    }
                    long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                    if (duration <= 0) {
                        continue;
                    }
                    // Durations from 1 to 999 ms pass the check above but format as "00:00", since
                    // 800 ms becomes 0 s, so this second check drops clips under one second.
                    String durationText = formatDuration(duration);
                    if (durationText.equals("00:00")) {
                        continue;
                    }
                    PickerMediaItem item = new PickerMediaItem();
                    item.setPath(path);
                    item.setName(audio.getName());
                    item.setSize(size);
                    item.setSizeText(PickerFileUtil.formatSize(size));
                    item.setDuration(duration, durationText);
                    item.setFormat(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE)));
                    // Type 1 marks audio; the adapter shows an icon for it instead of loading a
                    // thumbnail.
                    item.setType(1);
                    list.add(item);
                }
                // The cursor is closed once the loop ends, and the list is then posted to the UI
                // thread so the listener can touch views.
                cursor.close();
                activity.runOnUiThread(() -> listener.onMediaLoaded(list));
            }
        }).start();
    }

    public static void loadImages(Activity activity, MediaLoadListener listener) {
        if (null == activity || null == listener) {
            return;
        }
        new Thread(() -> {
            ArrayList<PickerMediaItem> list = new ArrayList<>();
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            String[] projection = {
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.MIME_TYPE,
                    MediaStore.Images.Media.WIDTH,
                    MediaStore.Images.Media.HEIGHT
            };
            // The selection built from IMAGE_MIME_TYPES limits rows to those five formats, and the
            // same array supplies the values.
            Cursor cursor = activity.getContentResolver().query(uri, projection, buildMimeSelection(IMAGE_MIME_TYPES), IMAGE_MIME_TYPES,  MediaStore.Images.Media.DATE_MODIFIED + " desc");
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    File image = new File(path);
                    if (!image.exists()) {
                        continue;
                    }
                    long size = PickerFileUtil.getFileSize(image);
                    if (size <= 0) {
                        continue;
                    }
                    PickerMediaItem item = new PickerMediaItem();
                    item.setPath(path);
                    item.setName(image.getName());
                    item.setSize(size);
                    item.setSizeText(PickerFileUtil.formatSize(size));
                    item.setFormat(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE)));
                    item.setWidth(cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.WIDTH)));
                    item.setHeight(cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT)));
                    // Type 0 marks an image; images get no duration, so durationText stays null
                    // and the adapter hides the label for them.
                    item.setType(0);
                    list.add(item);
                }
                cursor.close();
                activity.runOnUiThread(() -> listener.onMediaLoaded(list));
            }
        }).start();
    }

    public static void loadVideos(Activity activity, MediaLoadListener listener) {
        if (null == activity || null == listener) {
            return;
        }
        new Thread(() -> {
            ArrayList<PickerMediaItem> list = new ArrayList<>();
            Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            String[] projection = {
                    MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.DURATION,
                    MediaStore.Video.Media.MIME_TYPE,
                    MediaStore.Video.Media.WIDTH,
                    MediaStore.Video.Media.HEIGHT
            };
            // Unlike images, videos are not filtered by MIME type; every row is fetched and then
            // filtered the same way as audio.
            Cursor cursor = activity.getContentResolver().query(uri, projection, "", new String[]{}, MediaStore.Video.Media.DATE_MODIFIED + " desc");
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                    File video = new File(path);
                    if (!video.exists()) {
                        continue;
                    }
                    long size = PickerFileUtil.getFileSize(video);
                    if (size <= 0) {
                        continue;
                    }
                    long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                    if (duration <= 0) {
                        continue;
                    }
                    String durationText = formatDuration(duration);
                    if (durationText.equals("00:00")) {
                        continue;
                    }
                    PickerMediaItem item = new PickerMediaItem();
                    item.setPath(path);
                    item.setName(video.getName());
                    item.setSize(size);
                    item.setSizeText(PickerFileUtil.formatSize(size));
                    item.setDuration(duration, durationText);
                    item.setFormat(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE)));
                    item.setWidth(cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.WIDTH)));
                    item.setHeight(cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.HEIGHT)));
                    // Type 2 marks video, which also keeps width and height, columns the audio
                    // query does not read.
                    item.setType(2);
                    list.add(item);
                }
                cursor.close();
                activity.runOnUiThread(() -> listener.onMediaLoaded(list));
            }
        }).start();
    }

    public static String formatDuration(long duration) {
        // Milliseconds are truncated to whole seconds: 125,000 ms gives 125 s, which is 2 minutes
        // and 5 seconds, "02:05". Minutes are not wrapped into hours, so 3,725,000 ms gives
        // "62:05".
        duration = duration / 1000;
        long minute = duration / 60;
        long second = duration % 60;
        return String.format(Locale.CHINA, "%02d:%02d", minute, second);
    }
}
