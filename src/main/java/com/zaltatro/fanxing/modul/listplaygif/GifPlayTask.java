/*
 * Identifies a playable target at a list position. Equality and hashing use both position and
 * playable, so the contains checks in ListGifPlayController match tasks by value rather than by
 * identity.
 */
package com.zaltatro.fanxing.modul.listplaygif;

public class GifPlayTask {
    private int  position;
    // 此次任务的目标target
    private GifPlayable gifPlayable;

    public void setPosition(int position) {
        this.position = position;
    }

    public GifPlayable getGifPlayable() {
        return gifPlayable;
    }

    public void setGifPlayable(GifPlayable gifPlayable) {
        this.gifPlayable = gifPlayable;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o){
            return true;
        }

        if (!(o instanceof GifPlayTask)){
            return false;
        }
        GifPlayTask anotherTask = (GifPlayTask) o;
        if (this.position != anotherTask.position){
            return false;
        }
        return gifPlayable.equals(anotherTask.gifPlayable);
    }

    @Override
    public int hashCode() {
        // Both this and equals dereference gifPlayable, so it must be set before a task is
        // compared or hashed. For example, position 2 with a playable hash of h gives 62 + h.
        return position*31+gifPlayable.hashCode();
    }
}
