/*
 * Holds a sticker's name in a mutable, package-visible field with a getter and setter.
 */
package com.selmerix.gallerywithstickerlibrary.sticker;

public class StickerInfo {
    String stickerName;

    public String getStickerName() {
        return stickerName;
    }

    public void setStickerName(String stickerName) {
        this.stickerName = stickerName;
    }
}
