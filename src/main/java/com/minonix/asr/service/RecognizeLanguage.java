/*
 * Fixed set of the two languages that recognition can be asked for.
 */
package com.minonix.asr.service;

/**
 * Languages the ASR service recognizes; the constant's name is what is sent.
 */
public enum RecognizeLanguage {
    CHINESE,
    ENGLISH
}
