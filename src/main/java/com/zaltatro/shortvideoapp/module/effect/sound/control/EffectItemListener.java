/*
 * Callbacks to add an effect by type, remove one, or release the held effect item.
 */
package com.zaltatro.shortvideoapp.module.effect.sound.control;

public interface EffectItemListener {

	void addEffect(int effectType);

	void removeEffect();

	void releaseEffectItem();

}
