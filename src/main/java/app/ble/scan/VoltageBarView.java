/*
 * Draws one battery cell as a horizontal bar. A numbered circle sits on the left, then a rounded
 * body filled in proportion to where the voltage lies between minVoltage and maxVoltage. The
 * voltage is written in the middle, and a small terminal sits on the right. Every size is in dp
 * multiplied by density, which no setter assigns; with density at 0, every one of those sizes
 * collapses to 0. Each setter stores its value and invalidates so the next draw uses it.
 */
package app.ble.scan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public final class VoltageBarView extends View {
    public static final int ACCENT_COLOR = Color.parseColor("#32CFDF");

    // 默认配色常量（使用 parseColor 处理字符串颜色）
    public static final int TRACK_COLOR = Color.parseColor("#E0E0E0");
    public static final int BAR_COLOR = Color.parseColor("#32CFDF");   // 主题色
    public static final int CAPSULE_COLOR = Color.parseColor("#32CFDF"); // 主题色
    public static final int BALANCING_COLOR = Color.parseColor("#fadb14"); // 均衡状态颜色

    /**
     * Pixels per dp; every dp amount used in measuring and drawing is multiplied by it.
     */
    public float density;
    /**
     * Outer spacing in dp, used at the left of the head, at the body's top, bottom and right, and
     * as the limit for the terminal.
     */
    public float margin;
    public int cellNumber;
    /**
     * Gap in dp, added before the head and again between the head and the body.
     */
    public float offset;
    public boolean balancing;

    public Paint fillPaint;
    public Paint strokePaint;
    public Paint textPaint;
    public Paint borderPaint;
    public Paint circlePaint;

    public float voltage;
    public float maxVoltage;
    public float minVoltage;

    /**
     * Voltage text size in dp.
     */
    public float textScale;

    public VoltageBarView(Context context) {
        super(context);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int width = getWidth();
        final int height = getHeight();
        // A zero-sized view draws nothing.
        if (width <= 0 || height <= 0) return;

        // ========== 几何计算 ==========
        // 圆形头部尺寸计算
        float headSize = height * 0.5f; // 使用高度的一半作为圆的直径
        // For example, density 2, margin 4, offset 2 and height 72 give a 36 px head from x 12 to
        // 48 and y 18 to 54, and the body starts at x 52.
        float headLeft = margin * density + offset * density;
        float headTop = (height - headSize) / 2f;
        float headRadius = headSize / 2f; // 半径
        float headRight = headLeft + headSize;
        float headBottom = headTop + headSize;

        // 电池主体参数
        float bodyLeft = headRight + offset * density;
        float bodyRight = width - margin * density - 5 * density;
        // The vertical insets add a plain 5 px to the dp margin, while the right edge takes off 5
        // dp.
        float bodyTop = margin * density + 5;
        float bodyBottom = height - margin * density - 5;
        float bodyWidth = bodyRight - bodyLeft;
        float bodyHeight = bodyBottom - bodyTop;

        // If the head and margins use up the whole width there is no body, so nothing else is
        // drawn.
        if (bodyWidth <= 0) return;

        // 圆心坐标
        float head_centreX = (headLeft + headRight) / 2;
        float  head_centreY = (headTop + headBottom) / 2;
        // While the cell is balancing, the head uses the balancing colour instead of the accent.
        if(!balancing) {
            circlePaint.setColor(ACCENT_COLOR);
        } else {
            circlePaint.setColor(BALANCING_COLOR);
        }
        canvas.drawCircle(head_centreX, head_centreY, headRadius, circlePaint);
        // 在圆形内部绘制单元编号
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(headRadius * 1.2f);
        String text = String.valueOf(cellNumber);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Sets the baseline so the text's ascent-to-descent box is centred on the circle's centre;
        // the voltage text is centred in the body with the same formula.
        float textBaseline = head_centreY + (fm.descent - fm.ascent) / 2 - fm.descent;
        canvas.drawText(text, head_centreX, textBaseline, textPaint);

        // ========== 绘制电池体 ==========
        // 边框背景
        RectF bodyRect = new RectF(bodyLeft, bodyTop, bodyRight, bodyBottom);
        float cornerRadius = 3 * density;
        // The body is drawn first with borderPaint, so the fill and outline drawn later lie over
        // it.
        canvas.drawRoundRect(bodyRect, cornerRadius, cornerRadius, borderPaint);

        // 填充计算
        // 当电压小于minVoltage时设为0，大于maxVoltage时设为1，其他情况按比例计算
        final float range = maxVoltage - minVoltage;
        float fillRatio;
        // For example, min 3.0, max 4.2 and voltage 3.6 give 0.6 / 1.2 = 0.5. Voltages below 3.0
        // give 0, and voltages above 4.2 give 1.
        if (voltage < minVoltage) {
            fillRatio = 0f;
        } else if (voltage > maxVoltage) {
            fillRatio = 1f;
        } else {
            fillRatio = (voltage - minVoltage) / range;
        }
        float fillWidth = bodyWidth * fillRatio;
        if (fillWidth > 0) {
            float innerPadding = 0.7f * density;
            float fillStart = bodyLeft + innerPadding;
            // Both start and end shift by 0.7 dp, so a full bar ends exactly at bodyRight while
            // its drawn width is fillWidth minus 0.7 dp.
            float fillEnd = fillStart + fillWidth - innerPadding;

            // 填充条上下留出间距
            float fillTop = bodyTop + 0.7f * density;    // 顶部间距
            float fillBottom = bodyBottom - 0.7f * density;// 底部间距

            // A fill no wider than the 0.7 dp inset leaves nothing to draw.
            if (fillEnd > fillStart) {
                RectF fillRect = new RectF(
                        fillStart,
                        fillTop,
                        fillEnd,
                        fillBottom
                );
                float requiredWidth = cornerRadius * 2;
                // At density 2 the threshold is 12 px: a 10 px fill is drawn square, and a 20 px
                // fill is drawn with 4.8 px corners.
                if (fillWidth < requiredWidth) {
                    // 填充区域不足以绘制完整圆角，使用矩形
                    canvas.drawRect(fillRect, fillPaint);
                } else {
                    // 计算安全圆角尺寸
                    float safeRadius = cornerRadius * 0.8f;
                    canvas.drawRoundRect(
                            fillRect,
                            safeRadius,
                            safeRadius,
                            fillPaint
                    );
                }
            }
        }

        // 绘制边框（使用圆角矩形）
        canvas.drawRoundRect(bodyRect, cornerRadius, cornerRadius, strokePaint);

        // ========== 绘制电压值 ==========
        String voltageText = String.format("%.3fV", voltage);
        // String.format follows the default locale, so some locales show a decimal comma; three
        // decimals show the value down to millivolts.
        textPaint.setTextSize(textScale * density);
        float textWidth = textPaint.measureText(voltageText);
        float textX = bodyLeft + bodyWidth / 2f;
        Paint.FontMetrics voltageFm = textPaint.getFontMetrics();
        float textY = bodyTop + bodyHeight / 2f + (voltageFm.descent - voltageFm.ascent)/2 - voltageFm.descent;

        // 文字颜色判断：与填充区域重叠时用白色，否则用黑色
        float textLeft = textX - textWidth/2f;
        float textRight = textX + textWidth/2f;
        // The text turns white when any part of it overlaps the filled span from bodyLeft to
        // bodyLeft plus fillWidth. With no fill, it stays black unless it is wider than the body.
        if (textLeft < (bodyLeft + fillWidth) && textRight > bodyLeft) {
            textPaint.setColor(Color.WHITE);
        } else {
            textPaint.setColor(Color.BLACK);
        }
        canvas.drawText(voltageText, textX, textY, textPaint);

        // 电池凸起部分
        float gap = 2.5f * density;
        // The terminal is 30 percent of the body height and is centred vertically in the view.
        float protrusionHeight = bodyHeight * 0.3f;
        float protrusionLeft = bodyRight + gap;
        float protrusionTop = (height - protrusionHeight)/2f;
        float protrusionBottom = protrusionTop + protrusionHeight;

        // 边界保护
        final float maxProtrusionRight = width - margin * density;
        // The terminal is drawn only if its right edge, a gap past the body, stays within the
        // right margin. It spans from bodyRight to that edge and is filled, then outlined, with
        // the theme paints.
        if (protrusionLeft <= maxProtrusionRight) {
            RectF protrusionRect = new RectF(
                    bodyRight,
                    protrusionTop,
                    protrusionLeft,
                    protrusionBottom
            );

            canvas.drawRect(protrusionRect, fillPaint);
            canvas.drawRect(protrusionRect, strokePaint);
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int specWidth = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // Height defaults to 36 dp, or 72 px at density 2. An exact spec replaces it, and an
        // at-most spec can only shrink it.
        int height = (int) (36 * density); // 默认高度36dp

        if (heightMode == MeasureSpec.EXACTLY) {
            // 如果精确指定高度，使用指定值
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else if (heightMode == MeasureSpec.AT_MOST) {
            // 如果最大限制，取较小值
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }

        // AT_MOST 时宽度至少为 90dp
        int finalWidth = widthMode == MeasureSpec.AT_MOST ?
                Math.max((int) (90 * density), specWidth) :
                specWidth;

        // With an at-most width spec, the width is raised to at least 90 dp, even past the spec's
        // size; other modes take the spec size as it is.
        setMeasuredDimension(finalWidth, height);
    }

    public void setBalancing(boolean balancing) {
        this.balancing = balancing;
        invalidate();
    }

    public void setCellNumber(int cellNumber) {
        this.cellNumber = cellNumber;
        invalidate();
    }
    public void setVoltage(float voltage) {
        this.voltage = voltage;
        invalidate();
    }
    public void setVoltageFromMV(int mv) {
        // 转换为有符号int值
        int signedMV = (mv > 32767) ? (mv - 65536) : mv;
        this.voltage = signedMV / 1000f;
        invalidate();
    }
    public void setMargin(float margin) {
        this.margin = margin;
        invalidate();
        // requestLayout follows invalidate, so a margin change also triggers a new measure and
        // layout pass.
        requestLayout();
    }
    public void setThemeColor(int color) {
        // The theme colour goes to the fill and the outline, and through them to the terminal; the
        // text and head colours stay as they are.
        fillPaint.setColor(color);
        strokePaint.setColor(color);
        invalidate();
    }
}
