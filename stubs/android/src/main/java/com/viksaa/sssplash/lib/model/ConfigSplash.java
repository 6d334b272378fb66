/* Stand-in for the unserved library AwesomeSplash (package com.viksaa.sssplash.lib.model): only the members this app calls. */
package com.viksaa.sssplash.lib.model;

import com.daimajia.androidanimations.library.Techniques;

/** Settings of the splash: reveal, logo and path animations. */
public class ConfigSplash {
    private int logoSplash = 0;
    private int animCircularRevealDuration = 1000;
    private int revealFlagX = 4;
    private int revealFlagY = 2;
    private int animLogoSplashDuration = 1000;
    private Techniques animLogoSplashTechnique = Techniques.ZoomIn;
    private int animPathStrokeDrawingDuration = 2000;
    private int animPathFillingDuration = 1500;
    /** A five-pointed star drawn on a 100 x 100 canvas. */
    private String pathSplash = "M50,5 L61,39 L97,39 L68,61 L79,95 L50,74 L21,95 L32,61 L3,39 L39,39 Z";
    private int originalWidth = 100;
    private int originalHeight = 100;
    private int pathSplashStrokeSize = 3;
    private int pathSplashStrokeColor = android.R.color.white;
    private int pathSplashFillColor = android.R.color.holo_orange_light;

    /** Drawable resource of the logo; 0 (the default) means none, so the path is drawn instead. */
    public int getLogoSplash() {
        return logoSplash;
    }

    public void setLogoSplash(int logoSplash) {
        this.logoSplash = logoSplash;
    }

    public int getAnimCircularRevealDuration() {
        return animCircularRevealDuration;
    }

    public void setAnimCircularRevealDuration(int duration) {
        animCircularRevealDuration = duration;
    }

    /** Edge the reveal starts from, as a flag of UIUtil.getRevealDirection (default 4: right). */
    public int getRevealFlagX() {
        return revealFlagX;
    }

    public void setRevealFlagX(int flag) {
        revealFlagX = flag;
    }

    /** Edge the reveal starts from, as a flag of UIUtil.getRevealDirection (default 2: bottom). */
    public int getRevealFlagY() {
        return revealFlagY;
    }

    public void setRevealFlagY(int flag) {
        revealFlagY = flag;
    }

    public int getAnimLogoSplashDuration() {
        return animLogoSplashDuration;
    }

    public void setAnimLogoSplashDuration(int duration) {
        animLogoSplashDuration = duration;
    }

    public Techniques getAnimLogoSplashTechnique() {
        return animLogoSplashTechnique;
    }

    public void setAnimLogoSplashTechnique(Techniques technique) {
        animLogoSplashTechnique = technique;
    }

    public int getAnimPathStrokeDrawingDuration() {
        return animPathStrokeDrawingDuration;
    }

    public void setAnimPathStrokeDrawingDuration(int duration) {
        animPathStrokeDrawingDuration = duration;
    }

    public int getAnimPathFillingDuration() {
        return animPathFillingDuration;
    }

    /** SVG path data of the drawing shown when there is no logo. */
    public String getPathSplash() {
        return pathSplash;
    }

    /** Width of the canvas the path is drawn on. */
    public int getOriginalWidth() {
        return originalWidth;
    }

    /** Height of the canvas the path is drawn on. */
    public int getOriginalHeight() {
        return originalHeight;
    }

    public int getPathSplashStrokeSize() {
        return pathSplashStrokeSize;
    }

    /** Colour resource of the path's stroke. */
    public int getPathSplashStrokeColor() {
        return pathSplashStrokeColor;
    }

    /** Colour resource of the path's fill. */
    public int getPathSplashFillColor() {
        return pathSplashFillColor;
    }
}
