package com.minonix.ledinterface;

/**
 * Declares no members; LED calls go through MinonixLedManager.
 */
public class LedHelper {
}
