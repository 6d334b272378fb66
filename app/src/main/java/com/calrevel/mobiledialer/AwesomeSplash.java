/*
 * Runs a splash screen in which a circular reveal of the root layout is followed either by an SVG
 * path being stroked and filled or by the hand-off to the welcome screen, depending on the mode
 * passed to initUI. initSplash fills the shared ConfigSplash, initUI stores the mode and binds the
 * views it needs, and the reveal starts once the window first gains focus. When the reveal ends,
 * mode 1 starts the path loader and any other mode calls animationsFinished, which opens
 * WelcomeClass and closes this activity.
 */
package com.calrevel.mobiledialer;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.github.jorgecastillo.FillableLoader;
import com.github.jorgecastillo.FillableLoaderBuilder;
import com.github.jorgecastillo.State;
import com.github.jorgecastillo.clippingtransforms.PlainClippingTransform;
import com.github.jorgecastillo.listener.OnStateChangeListener;
import com.calrevel.mobiledialer.ui.view.java.slider.WelcomeClass;
import com.viksaa.sssplash.lib.model.ConfigSplash;
import com.viksaa.sssplash.lib.utils.UIUtil;

import io.codetail.animation.SupportAnimator;
import io.codetail.animation.ViewAnimationUtils;

public  class AwesomeSplash extends com.viksaa.sssplash.lib.activity.AwesomeSplash {
    private ConfigSplash mConfigSplash;
    private FillableLoader mPathLogo;
    /**
     * Guards against restarting the reveal, because window focus can be gained more than once
     * during the activity's life.
     */
    private boolean hasAnimationStarted = false;
    private ImageView mImgLogo;
    private AppCompatTextView mTxtTitle;
    private RelativeLayout mRlReveal;
    private FrameLayout mFl;
    /**
     * Mode from initUI, read when the reveal ends: 1 plays the path loader and every other value
     * goes straight to animationsFinished.
     */
    private int pathOrLogo=0;
    /**
     * Needs mFl and mConfigSplash to be set first, since the builder attaches the loader to mFl
     * and reads the SVG path, sizes, colours and durations from the config.
     */
    public void initPathAnimation(){
        final int logoSize = getResources().getDimensionPixelSize(R.dimen.fourthSampleViewSize);
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(logoSize, logoSize);
        layoutParams.setMargins(0,0,0, 50);

        mPathLogo = new FillableLoaderBuilder()
                .parentView(mFl)
                .layoutParams(layoutParams)
                .svgPath(mConfigSplash.getPathSplash())
                .originalDimensions(mConfigSplash.getOriginalWidth(), mConfigSplash.getOriginalHeight())
                .strokeWidth(mConfigSplash.getPathSplashStrokeSize())
                .strokeColor(Color.parseColor(String.format("#%06X", 0xFFFFFF & getResources().getColor(mConfigSplash.getPathSplashStrokeColor()))))
                .fillColor(Color.parseColor(String.format("#%06X", 0xFFFFFF & getResources().getColor(mConfigSplash.getPathSplashFillColor()))))
                .strokeDrawingDuration(mConfigSplash.getAnimPathStrokeDrawingDuration())
                .fillDuration(mConfigSplash.getAnimPathFillingDuration())
                .clippingTransform(new PlainClippingTransform())
                .build();

        mPathLogo.setOnStateChangeListener(new OnStateChangeListener() {
            @Override public void onStateChange(int state) {
                if(state == State.FINISHED) {
                    startTextAnimation();
                }
            }
        });

    }
    /**
     * The layout must be set before the findViewById calls below. Only case 1 builds mPathLogo,
     * which the reveal's end handler starts when the mode is 1.
     */
    public void initUI(int logoOrPath) {
        setContentView(R.layout.splash_2);
        pathOrLogo = logoOrPath;
        // initSplash has already configured mConfigSplash; a fresh one only when it has not.
        if (mConfigSplash == null) mConfigSplash =new  ConfigSplash();
         mRlReveal = (RelativeLayout) findViewById(R.id.rl);
         mTxtTitle = (AppCompatTextView) findViewById(R.id.title);
         switch (logoOrPath){
             case 1:
                 // mFl has to be bound before initPathAnimation, because the loader is attached to
                 // it as its parent view.
                 mFl= (FrameLayout) findViewById(R.id.flCentral);
                 initPathAnimation();
                 break;
             case 2:
                 mImgLogo=(ImageView) findViewById(R.id.loginlogo);
                 mConfigSplash.setLogoSplash(R.drawable.splash_icon);
                 mImgLogo.setImageResource(mConfigSplash.getLogoSplash());
                 break;
         }
    }
    /**
     * Keeps a reference to the passed config, so the values set below are the ones initUI and the
     * animations later read.
     */
    public void initSplash(ConfigSplash configSplash) {
        mConfigSplash = configSplash;

        /* you don't have to override every property */

        configSplash.setLogoSplash(R.drawable.splash_icon);

        //Customize Circular Reveal
        configSplash.setAnimCircularRevealDuration(4000);
        configSplash.setRevealFlagX(4);
        configSplash.setRevealFlagY(2);

        configSplash.setAnimPathStrokeDrawingDuration(4000);
        configSplash.getAnimPathStrokeDrawingDuration();


        configSplash.setLogoSplash(R.drawable.splash_icon);
        configSplash.setAnimLogoSplashDuration(4000);
        configSplash.setAnimLogoSplashTechnique(Techniques.RotateOut);
    }

    //Interface Methods:

    @Override public void animationsFinished() {

        // Calling finish after starting the next screen removes the splash from the back stack, so
        // pressing back does not return to it.
        startActivity(new Intent(getApplicationContext(), WelcomeClass.class));
        finish();
    }

        @Override public void setFont(final String fontParam) {

    }
    @Override public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Waiting for focus means the layout has been measured, so startCircularReveal reads real
        // sizes for the radius.
        if(hasFocus && !hasAnimationStarted) {
            startCircularReveal();
        }
    }
    /**
     * Uses mImgLogo, which only initUI mode 2 binds. When the YoYo technique finishes, it hands
     * off to animationsFinished.
     */
    @Override public void startLogoAnimation() {
        mImgLogo.setVisibility(View.VISIBLE);

        mImgLogo.setImageResource(mConfigSplash.getLogoSplash());

        YoYo.with(mConfigSplash.getAnimLogoSplashTechnique())
                .withListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                        animationsFinished();
                    }

                    @Override
                    public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {

                    }
                })
                .duration(mConfigSplash.getAnimLogoSplashDuration())
                .playOn(mImgLogo);


    }
    @Override
    public void startTextAnimation() {
    }
    @Override public void startCircularReveal() {
        // The radius is the longer side plus half the height, computed in int before widening: for
        // 1080x1920 it is 1920 + 960 = 2880, larger than the diagonal of about 2203.
        final float finalRadius = Math.max(mRlReveal
                .getWidth(),
                mRlReveal.getHeight()) + mRlReveal.getHeight()/2;
        int revealDirY = UIUtil.getRevealDirection(mRlReveal, mConfigSplash.getRevealFlagY());
        int revealDirX = UIUtil.getRevealDirection(mRlReveal, mConfigSplash.getRevealFlagX());

        final SupportAnimator animator =
                ViewAnimationUtils.createCircularReveal(mRlReveal, revealDirX, revealDirY, 0, finalRadius);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        // SupportAnimator takes milliseconds, so the 4000 set in initSplash gives a four-second
        // reveal.
        animator.setDuration(mConfigSplash.getAnimCircularRevealDuration());

        animator.addListener(new SupportAnimator.AnimatorListener() {
            @Override public void onAnimationStart() {

            }

            @Override public void onAnimationEnd() {
                switch (pathOrLogo){
                    case 1:
                       mPathLogo.start();
                        break;
                    default:
                        animationsFinished();
                        break;
                }


            }

            @Override public void onAnimationCancel() {

            }

            @Override public void onAnimationRepeat() {

            }
        });

        animator.start();
        // Set after start so any later focus change skips this method.
        hasAnimationStarted =true;
    }



}
