package com.aheaditec.talsec_security.security;

import android.content.Context;
import android.util.Pair;

import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;

/**
 * Stand-in for the library's native code, which is not to be had: every answer is "nothing found"
 * (null, false, 0) until a test sets the field behind it, and c() hands back the payload as its
 * bytes and keeps it in lastPayload.
 */
public final class Natives {
    public static final Natives a = new Natives();

    public volatile Pair<String, X509Certificate> certificatePair;
    public volatile boolean signaturesDetected;
    public volatile String lastPayload;
    public volatile String hashValue;
    public volatile String nativeToken;
    public volatile boolean rooted;
    public volatile String[] rootPaths;
    public volatile boolean debuggable;
    public volatile int securityFlags;
    public volatile boolean hooked;
    public volatile boolean tampered;

    public Pair<String, X509Certificate> a(Context context, String[] signatureHashes) {
        return certificatePair;
    }

    public boolean b(String[] sourceDirs) {
        return signaturesDetected;
    }

    public byte[] c(String data, String key, String keyId, String token) {
        lastPayload = data;
        return data.getBytes(StandardCharsets.UTF_8);
    }

    public String d(Context context, String[] packageNames) {
        return hashValue;
    }

    public String e(Context context, String[] storePrefixes) {
        return nativeToken;
    }

    public boolean h() {
        return rooted;
    }

    public String[] i() {
        return rootPaths;
    }

    public boolean j() {
        return debuggable;
    }

    public int l() {
        return securityFlags;
    }

    public boolean m() {
        return hooked;
    }

    public boolean n() {
        return tampered;
    }
}
