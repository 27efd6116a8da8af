/*
 * Holds one achievement's progress and the rules for moving it. setSteps is the only way steps
 * change, and it unlocks the achievement when they reach the total. setClaimed stamps the claim,
 * update copies another instance's state, and getPercentage derives the displayed progress.
 * Equality and hashing use only the id, so copies with different progress compare equal.
 */
package com.dramerio.redrawkeyboard.app.googleapi.models;

import android.net.Uri;

import java.io.Serializable;

/**
 * An achievement: progress in steps, unlocked when all steps are done; its coins count once it
 * is claimed. Equal by id. Image URIs are kept as text so the model can be stored.
 */
public class AchievementModel implements Serializable {

    private final String id;
    private String name;
    private String description;
    private int coins;
    private int totalSteps;
    private int currentSteps;
    private boolean unlocked;
    private boolean claimed;
    private long timeStamp;
    private String unlockedImageUri;
    private String revealedImageUri;

    public AchievementModel(String id, String name, String description, int coins, int totalSteps,
                            String unlockedImageUri, String revealedImageUri) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.coins = coins;
        // The total is floored at 1 so getPercentage never divides by zero; a total of 0 becomes
        // 1.
        this.totalSteps = Math.max(1, totalSteps);
        this.unlockedImageUri = unlockedImageUri;
        this.revealedImageUri = revealedImageUri;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public int getCoins() {
        return coins;
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    public boolean isClaimed() {
        return claimed;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    /** Progress 0..100. */
    public int getPercentage() {
        // 100L makes the product a long, so large step counts cannot overflow. Division truncates:
        // 15 of 1000 gives 1500 / 1000 = 1.
        return unlocked ? 100 : (int) (100L * currentSteps / totalSteps);
    }

    public Uri getUnlockedImageUri() {
        return unlockedImageUri == null ? null : Uri.parse(unlockedImageUri);
    }

    public Uri getRevealedImageUri() {
        return revealedImageUri == null ? null : Uri.parse(revealedImageUri);
    }

    /** Sets the progress; returns true when this changed the achievement. */
    public boolean setSteps(int steps) {
        // Clamps into 0..totalSteps: 1200 against a total of 1000 becomes 1000, and -5 becomes 0.
        int clamped = Math.min(Math.max(steps, 0), totalSteps);
        // Once unlocked, steps are frozen. Before that, a lower count does replace a higher one.
        if (unlocked || clamped == currentSteps) {
            return false;
        }
        currentSteps = clamped;
        if (currentSteps == totalSteps) {
            unlocked = true;
        }
        // The timestamp moves only when something actually changed.
        timeStamp = System.currentTimeMillis();
        return true;
    }

    public void setClaimed() {
        // Unlock state is not checked here; claimAchievement checks it before calling.
        claimed = true;
        timeStamp = System.currentTimeMillis();
    }

    /** Takes over the state of a newer copy of the same achievement. */
    public void update(AchievementModel other) {
        // The final id is not copied, so this is only meaningful between instances with the same
        // id. The timestamp is taken over as well.
        name = other.name;
        description = other.description;
        coins = other.coins;
        totalSteps = other.totalSteps;
        currentSteps = other.currentSteps;
        unlocked = other.unlocked;
        claimed = other.claimed;
        timeStamp = other.timeStamp;
        unlockedImageUri = other.unlockedImageUri;
        revealedImageUri = other.revealedImageUri;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AchievementModel && id.equals(((AchievementModel) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
