package com.ixvavel.sixninexiu.bean;

/**
 * Declares an empty class with no fields or methods.
 */
public class SignGiftInfo {
}
