/* Stand-in for the unserved library AwesomeSplash (package com.viksaa.sssplash.lib.activity): only the members this app calls or overrides. */
package com.viksaa.sssplash.lib.activity;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.github.jorgecastillo.FillableLoader;
import com.github.jorgecastillo.FillableLoaderBuilder;
import com.github.jorgecastillo.State;
import com.github.jorgecastillo.clippingtransforms.PlainClippingTransform;
import com.github.jorgecastillo.listener.OnStateChangeListener;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.viksaa.sssplash.lib.model.ConfigSplash;
import com.viksaa.sssplash.lib.utils.UIUtil;

import io.codetail.animation.SupportAnimator;
import io.codetail.animation.ViewAnimationUtils;

/**
 * A splash screen: onCreate lets the subclass fill a ConfigSplash (initSplash), then builds the
 * screen (initUI). When the window first has focus the screen is revealed in a circle; then the
 * logo (or, with no logo, the SVG path) is animated, then the title, and animationsFinished()
 * tells the subclass the splash is over.
 */
public abstract class AwesomeSplash extends AppCompatActivity {
    private static final int WITH_PATH = 1;
    private static final int WITH_LOGO = 2;
    private static final int BACKGROUND_COLOR = android.R.color.holo_blue_dark;
    private static final int TITLE_ANIMATION_MS = 1000;

    private ConfigSplash config;
    private int logoOrPath;
    private RelativeLayout revealLayout;
    private ImageView logo;
    private FillableLoader pathLogo;
    private TextView title;
    private boolean revealStarted;

    /** Called from onCreate before the screen is built: set the splash up here. */
    public abstract void initSplash(ConfigSplash configSplash);

    /** Called when every animation of the splash has ended. */
    public abstract void animationsFinished();

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = new ConfigSplash();
        initSplash(config);
        initUI(config.getLogoSplash() != 0 ? WITH_LOGO : WITH_PATH);
    }

    @Override public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && !revealStarted) {
            revealStarted = true;
            startCircularReveal();
        }
    }

    /** Builds the screen with the logo (2) or the SVG path drawing (1) in its centre. */
    public void initUI(int logoOrPath) {
        this.logoOrPath = logoOrPath;
        revealLayout = new RelativeLayout(this);
        revealLayout.setBackgroundColor(ContextCompat.getColor(this, BACKGROUND_COLOR));

        FrameLayout centre = new FrameLayout(this);
        centre.setId(View.generateViewId());
        RelativeLayout.LayoutParams centreParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        centreParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        revealLayout.addView(centre, centreParams);

        int size = Math.round(150 * getResources().getDisplayMetrics().density);
        if (logoOrPath == WITH_PATH) {
            pathLogo = new FillableLoaderBuilder()
                    .parentView(centre)
                    .layoutParams(new FrameLayout.LayoutParams(size, size))
                    .svgPath(config.getPathSplash())
                    .originalDimensions(config.getOriginalWidth(), config.getOriginalHeight())
                    .strokeWidth(config.getPathSplashStrokeSize())
                    .strokeColor(ContextCompat.getColor(this, config.getPathSplashStrokeColor()))
                    .fillColor(ContextCompat.getColor(this, config.getPathSplashFillColor()))
                    .strokeDrawingDuration(config.getAnimPathStrokeDrawingDuration())
                    .fillDuration(config.getAnimPathFillingDuration())
                    .clippingTransform(new PlainClippingTransform())
                    .build();
            pathLogo.setOnStateChangeListener(new OnStateChangeListener() {
                @Override public void onStateChange(int state) {
                    if (state == State.FINISHED) {
                        startTextAnimation();
                    }
                }
            });
        } else {
            logo = new ImageView(this);
            logo.setImageResource(config.getLogoSplash());
            logo.setVisibility(View.INVISIBLE);
            centre.addView(logo, new FrameLayout.LayoutParams(size, size));
        }

        title = new TextView(this);
        title.setText(getTitle());
        title.setTextColor(Color.WHITE);
        title.setTextSize(24);
        title.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.BELOW, centre.getId());
        titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        revealLayout.addView(title, titleParams);

        setContentView(revealLayout);
    }

    /** Typeface of the title, from a font file in the assets. */
    public void setFont(String fontParam) {
        title.setTypeface(Typeface.createFromAsset(getAssets(), fontParam));
    }

    /** Reveals the screen in a growing circle, then starts the logo or path animation. */
    public void startCircularReveal() {
        float finalRadius = (float) Math.hypot(revealLayout.getWidth(), revealLayout.getHeight());
        SupportAnimator animator = ViewAnimationUtils.createCircularReveal(revealLayout,
                UIUtil.getRevealDirection(revealLayout, config.getRevealFlagX()),
                UIUtil.getRevealDirection(revealLayout, config.getRevealFlagY()), 0, finalRadius);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(config.getAnimCircularRevealDuration());
        animator.addListener(new SupportAnimator.AnimatorListener() {
            @Override public void onAnimationStart() {
            }

            @Override public void onAnimationEnd() {
                if (logoOrPath == WITH_PATH) {
                    pathLogo.start();
                } else {
                    startLogoAnimation();
                }
            }

            @Override public void onAnimationCancel() {
            }

            @Override public void onAnimationRepeat() {
            }
        });
        animator.start();
    }

    /** Shows the logo with the configured technique, then starts the title animation. */
    public void startLogoAnimation() {
        logo.setVisibility(View.VISIBLE);
        YoYo.with(config.getAnimLogoSplashTechnique())
                .duration(config.getAnimLogoSplashDuration())
                .withListener(new AnimatorListenerAdapter() {
                    @Override public void onAnimationEnd(Animator animation) {
                        startTextAnimation();
                    }
                })
                .playOn(logo);
    }

    /** Fades the title in, then calls animationsFinished(). */
    public void startTextAnimation() {
        title.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.FadeIn)
                .duration(TITLE_ANIMATION_MS)
                .withListener(new AnimatorListenerAdapter() {
                    @Override public void onAnimationEnd(Animator animation) {
                        animationsFinished();
                    }
                })
                .playOn(title);
    }
}
