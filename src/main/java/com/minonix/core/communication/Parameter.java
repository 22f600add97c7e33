/*
 * Serializable holder of a code, an orgin string and a norm value.
 */
package com.minonix.core.communication;

import java.io.Serializable;

public class Parameter implements Serializable {

    public int code;

    public String orgin;

    public Object norm;
}
