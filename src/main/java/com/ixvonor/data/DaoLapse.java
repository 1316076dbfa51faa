package com.ixvonor.data;

import com.ixvonor.lapsed.constants.LocationWarningRunnable;

/**
 * When something that lapses, such as a confirmed location, last happened.
 */
public class DaoLapse {

    private String id;
    /**
     * Epoch milliseconds as taken from System.currentTimeMillis in renew.
     */
    private long lastTime;

    public DaoLapse() {
    }

    public DaoLapse(String id, long lastTime) {
        this.id = id;
        this.lastTime = lastTime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    /** Id of the lapse of the location prompt shown before an order is paid. */
    public static final String LOCATION_WARNING = "LocationWarning";

    /** How long a confirmed location stays valid. */
    public static final long LOCATION_WARNING_LAPSE = 60 * 60 * 1000L;

    /**
     * Shows the location prompt (runs the runnable) unless the user confirmed it within the lapse;
     * then the order goes on as if the prompt had been confirmed.
     */
    public static void handle(DaoSession daoSession, LocationWarningRunnable runnable) {
        // Returns null when this lapse was never started, so the prompt is shown.
        final DaoLapse lapse = daoSession.getDaoLapseDao().load(LOCATION_WARNING);
        // With a one hour lapse of 3,600,000 ms, a confirmation 59 minutes ago skips the prompt,
        // and one exactly 60 minutes ago shows it again. If the clock was set back, the difference
        // is negative and the prompt is skipped.
        if (lapse != null && System.currentTimeMillis() - lapse.getLastTime() < LOCATION_WARNING_LAPSE) {
            runnable.onPositiveButton();
        } else {
            runnable.run();
        }
    }

    /** Starts the lapse with the given id now, for example when the prompt was confirmed. */
    public static void renew(DaoSession daoSession, String id) {
        // Replaces any row with the same id, so there is at most one row per id and each call
        // moves its start to now.
        daoSession.getDaoLapseDao().insertOrReplace(new DaoLapse(id, System.currentTimeMillis()));
    }

}
