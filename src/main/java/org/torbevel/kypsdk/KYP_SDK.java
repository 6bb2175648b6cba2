package org.torbevel.kypsdk;

/**
 * The SDK's shared settings: the intent extra that carries the caller's API key, the key of the
 * running capture, and the camera zoom levels that the zoom radios offer (index 2 is the default).
 */
public class KYP_SDK {
    public static final String M_INTENT_TAG_API_KEY = "apiKey";
    public static String KCP_API_KEY = "";
    public static final float[] M_ZOOM_LEVEL = {1.0f, 1.5f, 2.0f, 2.5f, 3.0f};
}
