// Stand-in for Google Play Games services (play-services-games, not served): loaded achievements.
package com.google.android.gms.games.achievement;

import java.util.Iterator;
import java.util.List;

/**
 * Unlike the library's buffer, this one offers no get or getCount, only iteration and close.
 */
public final class AchievementBuffer implements Iterable<Achievement> {
    private List<Achievement> achievements;

    AchievementBuffer(List<Achievement> achievements) {
        this.achievements = achievements;
    }

    @Override
    public Iterator<Achievement> iterator() {
        if (achievements == null) {
            throw new IllegalStateException("Buffer is closed.");
        }
        return achievements.iterator();
    }

    public void close() {
        achievements = null;
    }
}
