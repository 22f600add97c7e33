/*
 * Declares one shared string constant, DefaltFace, holding DEFAULT_FACE.
 */
package com.minonix.core.scene.sceneSwitch;

public interface Constants {

    /**
     * default表情
     */
    String DefaltFace = "DEFAULT_FACE";
}
