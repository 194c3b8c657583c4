package com.briravik.top.ringtones.data;

import java.util.Arrays;
import java.util.List;

/**
 * The bundled ringtones, in list order: row p plays raw ringtone_(p+1), which is saved as
 * "ringtone_(p+1).mp3".
 */
public class RingtoneRegistry {

    public static final List<Ringtone> ringtones = Arrays.asList(
            new Ringtone("1", "ringtone_1"),
            new Ringtone("2", "ringtone_2"),
            new Ringtone("3", "ringtone_3"),
            new Ringtone("4", "ringtone_4"),
            new Ringtone("5", "ringtone_5"));

    public static class Ringtone {
        public final String id;
        public final String title;

        public Ringtone(String id, String title) {
            this.id = id;
            this.title = title;
        }
    }
}
