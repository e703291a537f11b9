/*
 * A deferred effect switch that EffectSyncTask posts on the controller's handler. When it runs, it
 * sets the player's time effect to the type it captured, unless the run has been voided.
 * Exceptions are caught and printed, so a failure cannot propagate to the handler.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl;

import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;

class EffectSetRunnable implements Runnable {
    final EffectSyncTask syncTask;
    final int effectType;
    final RecordSession.EffectNode node;

    EffectSetRunnable(EffectSyncTask syncTask, int effectType, RecordSession.EffectNode node) {
        this.syncTask = syncTask;
        this.effectType = effectType;
        this.node = node;
    }

    @Override
    public void run() {
        try {
            FxLogger.debug("IEditEffectController", "taskId->" + syncTask.startToken + " flag->" + syncTask.controller.playToken + " .intent to setEffect to " + this.effectType + " at : " + node.getStartTime() + " now PlayPosition is :" + syncTask.controller.editPlayView.getCurrentPosition());
            // The switch is skipped if an effect is held, playback has stopped, or the token has
            // moved on; for example, a task with startToken 5 does nothing once playToken is 6.
            if (syncTask.controller.autoPlay && syncTask.startToken == syncTask.controller.playToken && syncTask.controller.isPlaying()) {
                syncTask.controller.editPlayView.getEditEffectWrapper().setTimeEffect(this.effectType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
