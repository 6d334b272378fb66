/* Stand-in for the unserved library TextDrawable (package com.amulyakhare.textdrawable): only the members this app calls. */
package com.amulyakhare.textdrawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;

import java.util.Arrays;

/** Draws a short text (such as a contact's initials) centred on a coloured rounded rectangle. */
public class TextDrawable extends ShapeDrawable {
    private final String text;
    private final float radius;
    private final int fontSize;
    private final int borderThickness;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private TextDrawable(Builder builder, String text, int color, float radius) {
        super(roundRect(radius));
        this.text = text == null ? "" : text;
        this.radius = radius;
        this.fontSize = builder.fontSize;
        this.borderThickness = builder.borderThickness;
        getPaint().setColor(color);
        setIntrinsicWidth(builder.width);
        setIntrinsicHeight(builder.height);

        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderThickness);
        // The border is a darker shade of the fill colour.
        borderPaint.setColor(Color.rgb((int) (Color.red(color) * 0.9f),
                (int) (Color.green(color) * 0.9f), (int) (Color.blue(color) * 0.9f)));
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect bounds = getBounds();
        if (borderThickness > 0) {
            RectF border = new RectF(bounds);
            border.inset(borderThickness / 2f, borderThickness / 2f);
            canvas.drawRoundRect(border, radius, radius, borderPaint);
        }
        textPaint.setTextSize(fontSize > 0 ? fontSize : Math.min(bounds.width(), bounds.height()) / 2f);
        float baseline = bounds.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text, bounds.exactCenterX(), baseline, textPaint);
    }

    @Override public void setAlpha(int alpha) {
        super.setAlpha(alpha);
        textPaint.setAlpha(alpha);
        borderPaint.setAlpha(alpha);
    }

    private static RoundRectShape roundRect(float radius) {
        float[] radii = new float[8];
        Arrays.fill(radii, radius);
        return new RoundRectShape(radii, null, null);
    }

    /** Collects the size, font size and border between beginConfig() and endConfig(). */
    public static class Builder {
        private int width = -1;
        private int height = -1;
        private int fontSize = -1;
        private int borderThickness = 0;

        private Builder() {
        }

        public Builder beginConfig() {
            return this;
        }

        public Builder withBorder(int thickness) {
            borderThickness = thickness;
            return this;
        }

        public Builder width(int width) {
            this.width = width;
            return this;
        }

        public Builder height(int height) {
            this.height = height;
            return this;
        }

        public Builder fontSize(int size) {
            fontSize = size;
            return this;
        }

        public Builder endConfig() {
            return this;
        }

        public TextDrawable buildRoundRect(String text, int color, int radius) {
            return new TextDrawable(this, text, color, radius);
        }
    }
}
