// Stand-in for the Banner 1.4 library's Transformer (com.youth.banner, not served by any registry here).
package com.youth.banner;

/**
 * Names of page animations. The stand-in Banner turns pages without animation.
 */
public class Transformer {
    /**
     * A name string here; in Banner 1.4 DepthPage is a transformer class.
     */
    public static final String DepthPage = "DepthPage";
}
