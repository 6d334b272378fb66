/* Stand-in for the unserved library AlphabetIndex-Fast-Scroll-RecyclerView (package in.myinnos.alphabetsindexfastscrollrecycler): only the members this app calls. */
package in.myinnos.alphabetsindexfastscrollrecycler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SectionIndexer;

/**
 * A RecyclerView with a letter index bar along its right edge. The letters are the sections of
 * the adapter when it is a SectionIndexer; touching or dragging over a letter scrolls the list to
 * that section's first row and shows the letter large in the middle of the list.
 */
public class IndexFastScrollRecyclerView extends RecyclerView {
    private static final float PREVIEW_TEXT_SP = 50;

    private final float density;
    private final float scaledDensity;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint previewPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint previewTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF barRect = new RectF();

    private int indexTextSizeSp = 12;
    private int indexBarColor = Color.BLACK;
    private int indexBarCornerRadiusDp = 5;
    private float indexBarTransparentValue = 0.6f;
    private float indexbarMarginDp = 5;
    private float indexbarWidthDp = 20;
    private int previewPaddingDp = 5;
    private int indexBarTextColor = Color.WHITE;
    private boolean indexBarVisible = true;

    private boolean touchingBar;
    private int currentSection = -1;

    public IndexFastScrollRecyclerView(Context context) {
        this(context, null);
    }

    public IndexFastScrollRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndexFastScrollRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        density = context.getResources().getDisplayMetrics().density;
        scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        textPaint.setTextAlign(Paint.Align.CENTER);
        previewPaint.setColor(Color.BLACK);
        previewPaint.setAlpha(96);
        previewTextPaint.setColor(Color.WHITE);
        previewTextPaint.setTextAlign(Paint.Align.CENTER);
        previewTextPaint.setTextSize(PREVIEW_TEXT_SP * scaledDensity);
    }

    public void setIndexTextSize(int sizeSp) {
        indexTextSizeSp = sizeSp;
        invalidate();
    }

    public void setIndexBarColor(String color) {
        indexBarColor = Color.parseColor(color);
        invalidate();
    }

    public void setIndexBarCornerRadius(int radiusDp) {
        indexBarCornerRadiusDp = radiusDp;
        invalidate();
    }

    /** Opacity of the bar background, from 0 (transparent) to 1 (opaque). */
    public void setIndexBarTransparentValue(float value) {
        indexBarTransparentValue = Math.max(0f, Math.min(1f, value));
        invalidate();
    }

    public void setIndexbarMargin(float marginDp) {
        indexbarMarginDp = marginDp;
        invalidate();
    }

    public void setIndexbarWidth(float widthDp) {
        indexbarWidthDp = widthDp;
        invalidate();
    }

    public void setPreviewPadding(int paddingDp) {
        previewPaddingDp = paddingDp;
        invalidate();
    }

    public void setIndexBarTextColor(String color) {
        indexBarTextColor = Color.parseColor(color);
        invalidate();
    }

    public void setIndexBarVisibility(boolean shown) {
        indexBarVisible = shown;
        if (!shown) {
            touchingBar = false;
        }
        invalidate();
    }

    @Override protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        String[] sections = sections();
        if (!indexBarVisible || sections.length == 0) {
            return;
        }
        updateBarRect();
        float radius = indexBarCornerRadiusDp * density;
        barPaint.setColor(indexBarColor);
        barPaint.setAlpha(Math.round(255 * indexBarTransparentValue));
        canvas.drawRoundRect(barRect, radius, radius, barPaint);

        textPaint.setColor(indexBarTextColor);
        textPaint.setTextSize(indexTextSizeSp * scaledDensity);
        float slot = barRect.height() / sections.length;
        float centring = (textPaint.descent() + textPaint.ascent()) / 2f;
        for (int i = 0; i < sections.length; i++) {
            canvas.drawText(sections[i], barRect.centerX(), barRect.top + slot * i + slot / 2f - centring, textPaint);
        }

        if (touchingBar && currentSection >= 0 && currentSection < sections.length) {
            drawPreview(canvas, sections[currentSection]);
        }
    }

    private void drawPreview(Canvas canvas, String letter) {
        float padding = previewPaddingDp * density;
        float size = previewTextPaint.getTextSize() + 2 * padding;
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        RectF box = new RectF(left, top, left + size, top + size);
        canvas.drawRoundRect(box, 5 * density, 5 * density, previewPaint);
        float baseline = box.centerY() - (previewTextPaint.descent() + previewTextPaint.ascent()) / 2f;
        canvas.drawText(letter, box.centerX(), baseline, previewTextPaint);
    }

    @Override public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && isOnBar(event)) {
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (isOnBar(event)) {
                    touchingBar = true;
                    scrollToSection(event.getY());
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchingBar) {
                    scrollToSection(event.getY());
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchingBar) {
                    touchingBar = false;
                    currentSection = -1;
                    invalidate();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    private boolean isOnBar(MotionEvent event) {
        if (!indexBarVisible || sections().length == 0) {
            return false;
        }
        updateBarRect();
        return barRect.contains(event.getX(), event.getY());
    }

    private void scrollToSection(float y) {
        String[] sections = sections();
        if (sections.length == 0) {
            return;
        }
        int section = (int) ((y - barRect.top) / (barRect.height() / sections.length));
        currentSection = Math.max(0, Math.min(sections.length - 1, section));
        int position = ((SectionIndexer) getAdapter()).getPositionForSection(currentSection);
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
        } else {
            scrollToPosition(position);
        }
        invalidate();
    }

    private void updateBarRect() {
        float margin = indexbarMarginDp * density;
        float width = indexbarWidthDp * density;
        barRect.set(getWidth() - margin - width, margin, getWidth() - margin, getHeight() - margin);
    }

    private String[] sections() {
        Adapter adapter = getAdapter();
        Object[] sections = adapter instanceof SectionIndexer ? ((SectionIndexer) adapter).getSections() : null;
        if (sections == null) {
            return new String[0];
        }
        String[] letters = new String[sections.length];
        for (int i = 0; i < sections.length; i++) {
            letters[i] = String.valueOf(sections[i]);
        }
        return letters;
    }
}
