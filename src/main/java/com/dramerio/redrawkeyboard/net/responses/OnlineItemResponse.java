package com.dramerio.redrawkeyboard.net.responses;

/**
 * One store item of the catalogue. resource is the download URL of the item's file (theme or
 * sticker pack zip, font, sound, wallpaper); the preview fields are image URLs.
 */
public class OnlineItemResponse {

    public int id;
    public String name;
    public String type;
    public int price;
    public int likes;
    public int shares;
    public String resource;
    public String package_name;
    public long size;
    public String tracking;
    public String preview;
    public String low_quality_preview;
    public String large_preview;
    public String pack_preview;
    public String gif;
    public String description;
    public long timestamp;
}
