package com.ixvavel.sixninexiu.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The effect switches, kept in SharedPreferences (all on by default):
 * the gift effect (gift animations in live rooms), the prize effect (lucky-gift win animations) and
 * the game effect (gift and win animations inside the zodiac games).
 */
public class EgeSettingsStore {

	private static final String PREFS = "effect_settings";
	private static final String KEY_GIFT = "show_gift_effect";
	private static final String KEY_PRIZE = "show_prize_effect";
	private static final String KEY_GAME = "show_game_effect";

	private final SharedPreferences prefs;

	public EgeSettingsStore(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	// gift effect

	public void setShowGiftEffect(boolean show) {
		prefs.edit().putBoolean(KEY_GIFT, show).apply();
	}

	public boolean isGiftEffectOn() {
		return prefs.getBoolean(KEY_GIFT, true);
	}

	public boolean isGiftEffectEnabled() {
		return isGiftEffectOn();
	}

	public boolean isGiftShowEnabled() {
		return isGiftEffectOn();
	}

	// prize (lucky win) effect

	public void setShowPrizeEffect(boolean show) {
		prefs.edit().putBoolean(KEY_PRIZE, show).apply();
	}

	public boolean isWinEffectEnabled() {
		return prefs.getBoolean(KEY_PRIZE, true);
	}

	public boolean isLuckyGiftEnabled() {
		return isWinEffectEnabled();
	}

	// game effect

	public void setShowEffect(boolean show) {
		prefs.edit().putBoolean(KEY_GAME, show).apply();
	}

	public boolean isShowEffect() {
		return prefs.getBoolean(KEY_GAME, true);
	}

	public void setEffectsEnabled(boolean enabled) {
		setShowEffect(enabled);
	}

	public boolean isEffectsEnabled() {
		return isShowEffect();
	}
}
