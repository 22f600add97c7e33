package com.minonix.ledinterface;

public class LedConstant {
    /**
     * Area codes for the area argument of LedRequest and of MinonixLedManager.turnOffByArea.
     */
    public interface LedArea{
        /**
         * 左灯区
         */
        int LEFT_AREA = 1;
        /**
         * 右灯区
         */
        int RIGHT_AREA = 2;

    }
}
