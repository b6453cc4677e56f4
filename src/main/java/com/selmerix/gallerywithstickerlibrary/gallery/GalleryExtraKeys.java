/*
 * Holds intent extra keys; GalleryTabActivity reads TITLE as its window title.
 */
package com.selmerix.gallerywithstickerlibrary.gallery;

/**
 * Intent extra keys that GalleryTabActivity reads.
 */
public class GalleryExtraKeys {
    public static final String TITLE = "title";
    public static final String KEY_FLAG_C = "key_flag_c";
    public static final String KEY_FLAG_D = "key_flag_d";
    public static final String KEY_FLAG_I = "key_flag_i";
}
