/*
 * Schedules time-effect changes for one playback run started by scheduleEffects. The constructor
 * captures the controller's playToken, so everything the task does is void once scheduleEffects or
 * cancelPending increments it. get delegates to computeEffects, which applies the effect in force
 * at the current position and posts an EffectSetRunnable for each later effect node; it always
 * returns null.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl;

import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.shortvideo.async.Supplier;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;

class EffectSyncTask implements Supplier {
    final EditEffectController controller;
    long startToken;

    EffectSyncTask(EditEffectController controller) {
        this.controller = controller;
        this.startToken = controller.playToken;
    }


    @Override
    public Object get() {
        return computeEffects();
    }

    // Applies the effect at the current position and posts a switch for every later effect node.
    public Void computeEffects() {
        try {
            long mls = controller.editPlayView.getCurrentPosition();
            FxLogger.debug("IEditEffectController", "current mls is :" + mls);
            RecordSession.EffectNode node = new RecordSession.EffectNode(-1, (int) mls + 1);
            int effectType = controller.session.checkEffectType(node);
            FxLogger.debug("IEditEffectController", "start effect is ->" + effectType);
            // The starting effect is applied only if no effect is held and the run is still
            // current.
            if (controller.autoPlay && startToken == controller.playToken) {
                controller.editPlayView.getEditEffectWrapper().setTimeEffect(effectType);
            }
            for (RecordSession.EffectNode effectNode : controller.session.getNodes()) {
                effectType = controller.session.checkEffectType(effectNode);
                // Nodes starting before the current position are skipped; their effect is already
                // covered by the starting effect above.
                if (effectNode.getStartTime() < mls) {
                    continue;
                }
                // The delay is the node's offset from the current position; for example, a node at
                // 3000 with the player at 1200 is posted 1800 later.
                controller.handler.postDelayed(new EffectSetRunnable(this, effectType, effectNode), effectNode.getStartTime() - mls);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
