package com.selvario.allahnames;

import android.content.Context;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The host's media info, what a device's decoder would tell: the length of each raw Ogg Vorbis
 * file of the app, from its last granule position and its sample rate.
 */
public final class HostMedia {

    private HostMedia() {
    }

    public static void install(Context context) throws Exception {
        for (Field f : R.raw.class.getFields()) {
            int id = f.getInt(null);
            byte[] ogg;
            try (InputStream in = context.getResources().openRawResource(id)) {
                ogg = in.readAllBytes();
            }
            DataSource source = DataSource.toDataSource("android.resource://" + context.getPackageName() + "/" + id);
            ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(durationMillis(ogg), 0));
        }
    }

    private static int durationMillis(byte[] ogg) {
        int lastPage = ogg.length - 4;
        while (!(ogg[lastPage] == 'O' && ogg[lastPage + 1] == 'g' && ogg[lastPage + 2] == 'g' && ogg[lastPage + 3] == 'S'))
            lastPage--;
        ByteBuffer bytes = ByteBuffer.wrap(ogg).order(ByteOrder.LITTLE_ENDIAN);
        // The first page holds the identification header: 27 bytes of page header, one lacing
        // value, then the packet type, "vorbis", the version, the channels and the rate.
        long samples = bytes.getLong(lastPage + 6);
        int rate = bytes.getInt(28 + 12);
        return (int) (samples * 1000 / rate);
    }
}
