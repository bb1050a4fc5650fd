package com.ixvavel.sixninexiu.common.util;

/**
 * The deluxe room's manager of extra room features. Its one caller (DeluxeRoomLiveFragment's
 * getExtraManager) only names the type and returns none, so it carries no members.
 */
public class LiveExtraManager {
}
