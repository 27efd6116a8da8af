/*
 * Holds one store item's data and moves it between three forms: a JSON object through
 * createNewItem and getJsonFromTheme, a Parcel through writeToParcel and the Parcel constructor,
 * and plain field access. Both the full constructor and the Parcel constructor reject any item
 * whose storeType is not PERSONALIZE when either preview Uri is null. Like state can be toggled
 * locally with reverseLike or copied from another instance with setLikes, and items sort by name.
 */
package com.dramerio.redrawkeyboard.app.main.store.main;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreItemInfo implements Parcelable, Comparable<StoreItemInfo> {

    public int id;
    public String name;
    public String type;
    public boolean isLiked;
    public boolean isPremium;
    public boolean isPurchased;
    public int likes;
    public int shares;
    public String path;
    public Uri lowResImagePreview;
    public Uri imagePreview;
    public Uri imagePreviewStickers;
    public Uri imageStickersTab;
    public String description;
    public long timeStamp;
    public int cost;
    public int full_cost;
    public StoreType storeType;
    public String branded_cost;

    public String package_name;
    public boolean isLocked;
    public long size;
    public String marketUrl;
    
    public StoreItemInfo() {

    }

    public StoreItemInfo(int id, String name, String type, boolean isLiked, boolean isPremium, boolean isPurchased, int likes, int shares, String path,
                         Uri lowResImagePreview, Uri imagePreview, Uri imageStickers, Uri imagePreviewStickers, Uri imageStickersTab, String description, long timeStamp,
                         int cost, int full_cost, StoreType storeType, String branded_cost, String package_name, long size, String market) {
        // Only PERSONALIZE items may lack previews. For any other type, a null low-res or full
        // preview throws, with the item's name as the message.
        if (storeType != StoreType.PERSONALIZE && (lowResImagePreview == null || imagePreview == null)) {
            throw new IllegalArgumentException(name);
        }
        this.id = id;
        this.name = name;
        this.type = type;
        this.isLiked = isLiked;
        this.isPremium = isPremium;
        this.isPurchased = isPurchased;
        this.likes = likes;
        this.shares = shares;
        this.path = path;
        this.lowResImagePreview = lowResImagePreview;
        this.imagePreview = imagePreview;
        this.imagePreviewStickers = imagePreviewStickers;
        this.imageStickersTab = imageStickersTab;
        this.description = description;
        this.timeStamp = timeStamp;
        this.cost = cost;
        this.full_cost = full_cost;
        this.storeType = storeType;
        this.branded_cost = branded_cost;

        this.package_name = package_name;
        this.size = size;
        this.marketUrl = market;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field in one method without the other shifts every later read.
     */
    public StoreItemInfo(Parcel in) {
        id = in.readInt();
        name = in.readString();
        type = in.readString();
        isLiked = in.readByte() != 0;
        isPremium = in.readByte() != 0;
        isPurchased = in.readByte() != 0;
        likes = in.readInt();
        shares = in.readInt();
        path = in.readString();
        lowResImagePreview = in.readParcelable(Uri.class.getClassLoader());
        imagePreview = in.readParcelable(Uri.class.getClassLoader());
        imagePreviewStickers = in.readParcelable(Uri.class.getClassLoader());
        imageStickersTab = in.readParcelable(Uri.class.getClassLoader());
        description = in.readString();
        timeStamp = in.readLong();
        cost = in.readInt();
        full_cost = in.readInt();
        // valueOf throws IllegalArgumentException if the string is not a StoreType constant name,
        // so this must stay in step with how writeToParcel writes storeType.
        storeType = StoreType.valueOf(in.readString());
        branded_cost = in.readString();
        package_name = in.readString();
        size = in.readLong();
        marketUrl = in.readString();

        // Runs the same preview check as the full constructor, but only after every field is read,
        // so the Parcel is fully consumed before an invalid item is rejected.
        if (storeType != StoreType.PERSONALIZE && (lowResImagePreview == null
                || imagePreview == null)) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * The Parcelable framework uses this to rebuild items from a Parcel and to allocate typed
     * arrays of them.
     */
    public static final Creator<StoreItemInfo> CREATOR = new Creator<StoreItemInfo>() {
        @Override
        public StoreItemInfo createFromParcel(Parcel in) {
            return new StoreItemInfo(in);
        }

        @Override
        public StoreItemInfo[] newArray(int size) {
            return new StoreItemInfo[size];
        }
    };

    /**
     * Each field falls back to a default when its key is absent: 0, false or an empty string, null
     * for marketUrl and THEME for storeType. Uri.parse on an empty string gives an empty but
     * non-null Uri, so an object with no preview keys still passes the constructor's null check. A
     * storeType value that names no constant makes valueOf throw IllegalArgumentException.
     */
    public static StoreItemInfo createNewItem(JSONObject object) {
        return new StoreItemInfo(object.optInt("id", 0), object.optString("name", ""),
                object.optString("type", ""), object.optBoolean("isLiked", false), object.optBoolean("isPremium", false),
                object.optBoolean("isPurchased", false),
                object.optInt("likes", 0), object.optInt("shares", 0), object.optString("path", ""),
                Uri.parse(object.optString("lowResImagePreview", "")),
                Uri.parse(object.optString("imagePreview", "")),
                Uri.parse(object.optString("imagePreviewLarge", "")),
                Uri.parse(object.optString("imagePreviewStickers", "")),
                Uri.parse(object.optString("imageStickersTab", "")),
                object.optString("description", ""), object.optLong("timestamp", 0),
                object.optInt("cost", 0), object.optInt("full_cost", 0),
                StoreType.valueOf(object.optString("storeType", StoreType.THEME.toString())),
                object.optString("branded_cost", ""), object.optString("package_name", ""),
                object.optLong("size", 0), object.optString("marketUrl", null));
    }

    /**
     * Copies only isLiked and likes from another instance, so the like state can be refreshed
     * without touching any other field.
     */
    public void setLikes(StoreItemInfo updatedInfo) {
        isLiked = updatedInfo.isLiked;
        likes = updatedInfo.likes;
    }

    /**
     * Flips the flag first, then moves the count to match. For example, isLiked false with likes 5
     * becomes true with 6, and a second call returns to false with 5.
     */
    public void reverseLike() {
        isLiked = !isLiked;
        if (isLiked) {
            incrementLikes();
        } else {
            decrementLikes();
        }
    }

    private void incrementLikes() {
        likes++;
    }

    private void decrementLikes() {
        likes--;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(type);
        dest.writeByte((byte) (isLiked ? 1 : 0));
        dest.writeByte((byte) (isPremium ? 1 : 0));
        dest.writeByte((byte) (isPurchased ? 1 : 0));
        dest.writeInt(likes);
        dest.writeInt(shares);
        dest.writeString(path);
        dest.writeParcelable(lowResImagePreview, flags);
        dest.writeParcelable(imagePreview, flags);
        dest.writeParcelable(imagePreviewStickers, flags);
        dest.writeParcelable(imageStickersTab, flags);
        dest.writeString(description);
        dest.writeLong(timeStamp);
        dest.writeInt(cost);
        dest.writeInt(full_cost);
        dest.writeString(storeType.toString());
        dest.writeString(branded_cost);
        dest.writeString(package_name);
        dest.writeLong(size);
        dest.writeString(marketUrl);
    }

    /**
     * Uses the same key names that createNewItem reads, including "timestamp" for the timeStamp
     * field. Returns null rather than a partial object if any put throws JSONException.
     */
    public JSONObject getJsonFromTheme() {
        try {
            JSONObject json = new JSONObject();
            json.put("id", id);
            json.put("name", name);
            json.put("type", type);
            json.put("isLiked", isLiked);
            json.put("isPremium", isPremium);
            json.put("isPurchased", isPurchased);
            json.put("likes", likes);
            json.put("shares", shares);
            json.put("path", path);
            // Any null value here, such as a missing preview Uri or a null marketUrl, leaves its
            // key out of the object, since JSONObject.put with a null value removes the mapping.
            json.put("lowResImagePreview", lowResImagePreview);
            json.put("imagePreview", imagePreview);
            json.put("imagePreviewStickers", imagePreviewStickers);
            json.put("imageStickersTab", imageStickersTab);
            json.put("description", description);
            json.put("timestamp", timeStamp);
            json.put("cost", cost);
            json.put("full_cost", full_cost);
            json.put("storeType", storeType.toString());
            json.put("branded_cost", branded_cost);

            json.put("package_name", package_name);
            json.put("size", size);
            json.put("marketUrl", marketUrl);
            return json;
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public int compareTo(@NonNull StoreItemInfo o) {
        // Plain String order, case-sensitive by UTF-16 code: "Blue" sorts before "apple" because
        // 'B' is 66 and 'a' is 97. A null name on either side throws NullPointerException.
        return name.compareTo(o.name);
    }
    
}
