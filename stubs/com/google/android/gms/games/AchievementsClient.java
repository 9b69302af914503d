// Stand-in for Play Games' AchievementsClient (outside code). The game's achievements are those in
// the static map, by id; it starts empty, as for a game with none configured, and tests put theirs
// in. unlock and setSteps change the player's entries there; the achievements screen is an intent
// that the host answers.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public final class AchievementsClient {
    public static final Map<String, Achievement> achievements = new LinkedHashMap<>();

    AchievementsClient() {
    }

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS"));
    }

    public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
        return Tasks.forResult(new AnnotatedData<>(new AchievementBuffer(new ArrayList<>(achievements.values()))));
    }

    public void unlock(String id) {
        Achievement a = achievements.get(id);
        if (a != null) {
            achievements.put(id, new Achievement(id, a.getType(), a.getTotalSteps(), a.getTotalSteps(), Achievement.STATE_UNLOCKED));
        }
    }

    /** Steps only go up, up to the total, which unlocks the achievement. */
    public void setSteps(String id, int steps) {
        Achievement a = achievements.get(id);
        if (a != null && steps > a.getCurrentSteps()) {
            int current = Math.min(steps, a.getTotalSteps());
            int state = current == a.getTotalSteps() ? Achievement.STATE_UNLOCKED : a.getState();
            achievements.put(id, new Achievement(id, a.getType(), a.getTotalSteps(), current, state));
        }
    }
}
