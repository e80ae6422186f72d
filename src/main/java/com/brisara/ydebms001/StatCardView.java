/*
 * Builds a statistics card by inflating a layout into itself and binding an icon, a value text and
 * a description text from XML attributes. The constructor first reads the view's own attribute
 * array, then fills empty texts with "--" and "label", fixes text sizes, colours and an icon tint,
 * and finally reads orientation, gravity, padding and background. The fields iconResId, valueText
 * and descText keep what was set, and only setValueText changes anything after construction.
 */
package com.brisara.ydebms001;

import app.ble.scan.ColorAttrs;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 用于显示统计信息的自定义复合视图。
 * 将值、描述词和图标显示在水平或垂直方向布局中。
 * 此组件支持通过 XML 属性设置文本和图标。
 */
public class StatCardView extends LinearLayout {
    public final ImageView iconView; // 对显示图标的 ImageView 的引用。
    public final TextView valueView; // 对显示值的 TextView 的引用。
    public final TextView descView; // 对显示描述/标签的 TextView 的引用。
    /**
     * Stays 0 when no icon attribute is given, leaving the inflated layout's own image.
     */
    public int iconResId = 0; // 存储设置的图标资源 ID。
    /**
     * These fields hold the attribute values as read. The "--" and "label" fallbacks go only to
     * the views, so getValueText returns "" while the card shows "--".
     */
    public String valueText = ""; // 存储要显示的值。
    public String descText = ""; // 存储要显示的描述。

    public StatCardView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot true places the inflated children inside this LinearLayout, so the
        // findViewById lookups below search them.
        LayoutInflater.from(context).inflate(2131427457, this, true);
        iconView = findViewById(R.id.stat_card_icon);
        valueView = findViewById(R.id.stat_card_value);
        descView = findViewById(R.id.stat_card_desc);
        // 从 XML 中将值、文本和图标属性绑定到视图
        if (attrs != null) {
            final TypedArray a = context.obtainStyledAttributes(attrs, ColorAttrs.statCardView);
            try {
                final int indexCount = a.getIndexCount();
                for (int i = 0; i < indexCount; i++) {
                    final int attr = a.getIndex(i);
                    // getIndex yields the position within ColorAttrs.statCardView: 1 sets the
                    // icon, 2 the value and 0 the description. Other positions are ignored.
                    if (attr == 1) {
                        iconResId = a.getResourceId(attr, 0);
                        if (iconResId != 0) {
                            iconView.setImageResource(iconResId);
                        }
                    } else if (attr == 2) {
                        // getString's result is stored even when null, so the getter can then
                        // return null; the view is only updated for a non-null string. The
                        // description branch below works the same way.
                        valueText = a.getString(attr);
                        if (valueText != null) {
                            valueView.setText(valueText);
                        }
                    } else if (attr == 0) {
                        descText = a.getString(attr);
                        if (descText != null) {
                            descView.setText(descText);
                        }
                    }
                }
            } finally {
                // The finally block makes recycle() run even if a lookup throws.
                a.recycle();
            }
        }
        // 设置文本和颜色
        if (valueView.getText().toString().isEmpty()) {
            valueView.setText("--");
        }
        if (descView.getText().toString().isEmpty()) {
            descView.setText("label");
        }
        // These fixed sizes and colours override whatever the inflated layout set.
        valueView.setTextSize(14.0f);
        valueView.setTextColor(Color.parseColor("#81D4FA"));  // 浅蓝色
        descView.setTextSize(12.0f);
        descView.setTextColor(0xFF888888);  // 灰色
        iconView.setColorFilter(Color.parseColor("#50C8EE"), PorterDuff.Mode.SRC_IN);  // 蓝色
        iconView.setVisibility(View.VISIBLE);
        valueView.setVisibility(View.VISIBLE);
        descView.setVisibility(View.VISIBLE);
        // 应用标准布局属性（方向、重力、填充、背景）
        if (attrs != null) {
            // obtainStyledAttributes needs the attribute ids in ascending order.
            final TypedArray a = context.obtainStyledAttributes(attrs, new int[]{
                    android.R.attr.gravity,
                    android.R.attr.orientation,
                    android.R.attr.background,
                    android.R.attr.padding,
                    android.R.attr.paddingLeft,
                    android.R.attr.paddingTop,
                    android.R.attr.paddingRight,
                    android.R.attr.paddingBottom
            });
            try {
                setOrientation(a.getInt(1, LinearLayout.HORIZONTAL));
                setGravity(a.getInt(0, Gravity.CENTER_VERTICAL));
                // -1 marks an absent padding attribute. With padding present, one uniform value
                // goes on all four sides; without it, each side reads its own attribute or falls
                // back to getDefaultPadding.
                final int padding = a.getDimensionPixelSize(3, -1);
                if (padding != -1) {
                    super.setPadding(padding, padding, padding, padding);
                } else {
                    super.setPadding(
                            a.getDimensionPixelSize(4, getDefaultPadding()),
                            a.getDimensionPixelSize(5, getDefaultPadding()),
                            a.getDimensionPixelSize(6, getDefaultPadding()),
                            a.getDimensionPixelSize(7, getDefaultPadding())
                    );
                }
                // The background is replaced only when one is given; otherwise the layout's own
                // background stays.
                final Drawable bg = a.getDrawable(2);
                if (bg != null) {
                    setBackground(bg);
                }
            } finally {
                a.recycle();
            }
        }
    }

    /**
     * 获取默认填充值（以 dp 为单位）转换为像素。
     *
     * @return 以像素为单位的默认填充。
     */
    public int getDefaultPadding() {
        // Eight dp scaled by screen density and truncated: density 2.0 gives 16 px, 1.5 gives 12
        // px, and 1.33 gives 10.64, cut to 10.
        return (int) (8 * getResources().getDisplayMetrics().density);
    }

    @Override
    public void setGravity(final int gravity) {
        // Only forwards to LinearLayout. When a gravity attribute is missing, the constructor
        // passes CENTER_VERTICAL here.
        super.setGravity(gravity);
    }

    @Override
    public void setOrientation(final int orientation) {
        // Only forwards to LinearLayout. When an orientation attribute is missing, the constructor
        // passes HORIZONTAL here.
        super.setOrientation(orientation);
    }

    /**
     * 以编程方式设置要显示的值。
     *
     * @param value 值文本。
     */
    public void setValueText(final String value) {
        // A null value is stored and shown as an empty string, unlike the "--" shown at
        // construction.
        if (valueView != null) {
            valueText = (value != null) ? value : "";
            valueView.setText(valueText);
        }
    }

    /**
     * 返回当前描述文本。
     *
     * @return 用于描述/标签显示的文本。
     */
    public String getDescText() {
        // Holds the XML string, or "" when none was given; the "label" fallback shown on screen is
        // not reflected here.
        return descText;
    }

    /**
     * 返回当前图标资源 ID。
     *
     * @return 用于图标显示的可绘制资源 ID。
     */
    public int getIconSrc() {
        // 0 means no icon attribute was read.
        return iconResId;
    }

    /**
     * 返回当前值文本。
     *
     * @return 用于值显示的文本。
     */
    public String getValueText() {
        return valueText;
    }
}
