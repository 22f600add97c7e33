/*
 * Stand-in for xUtils' MultipartEntity, which no registry serves: only what CrashNetUtils calls
 * (the constructor and addPart), handed on to Apache httpmime's multipart entity.
 */
package com.lidroid.xutils.http.client.multipart;

/**
 * Declares no constructor, so only the no-argument one exists here, unlike xUtils' class, which
 * also takes a mode, boundary and charset.
 */
public class MultipartEntity extends org.apache.http.entity.mime.MultipartEntity {
}
