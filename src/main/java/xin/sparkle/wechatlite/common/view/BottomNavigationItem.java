/*
 * Builds one bottom-navigation tab from XML attributes: it inflates an icon and a label, reads the
 * icon and title from the attribute set, and tints both with one ColorStateList. That list gives
 * disabled tabs the disabled shade of the theme's secondary text color, selected tabs
 * colorPrimary, and all other tabs the secondary color's default. The tab therefore recolors
 * itself whenever its selected or enabled state changes.
 */
package xin.sparkle.wechatlite.common.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.graphics.drawable.DrawableCompat;

import xin.sparkle.wechatlite.R;

public class BottomNavigationItem extends FrameLayout {

    AppCompatImageView iconView;
    TextView labelView;

    Drawable icon;
    String title;

    /**
     * These state sets key the built list and also query the theme color. The minus sign means the
     * state must be absent, so disabledState matches any view that is not enabled.
     */
    private static final int[] selectedState = new int[]{android.R.attr.state_selected};
    private static final int[] disabledState = new int[]{-android.R.attr.state_enabled};

    public BottomNavigationItem(Context context) {
        super(context);
    }

    public BottomNavigationItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.layout_bottom_navigation_item, this);

        iconView = findViewById(R.id.icon);
        labelView = findViewById(R.id.label);


        // Recycle the array only after both reads.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BottomNavigationItem);

        Drawable iconDrawable = ta.getDrawable(R.styleable.BottomNavigationItem_android_icon);

        title = ta.getString(R.styleable.BottomNavigationItem_android_title);

        ta.recycle();

        // Taking a fresh instance from the constant state and then calling mutate() keeps the tint
        // below from changing other drawables loaded from the same resource.
        Drawable.ConstantState state = iconDrawable.getConstantState();
        if (null != state) {
            iconDrawable = state.newDrawable();
        }

        icon = DrawableCompat.wrap(iconDrawable).mutate();

        ColorStateList textColorList = createStateColorList(android.R.attr.textColorSecondary);

        DrawableCompat.setTintList(icon, textColorList);


        iconView.setImageDrawable(icon);
        labelView.setTextColor(textColorList);
        labelView.setText(title);
    }

    /**
     * 利用属性(attr) 的颜色创建 ColorStateList
     */
    private ColorStateList createStateColorList(int attr) {
        TypedValue typedValue = new TypedValue();
        // attr is resolved through references and its resourceId is loaded as a ColorStateList.
        // The method returns null if this lookup or the colorPrimary lookup fails.
        boolean success = getContext().getTheme().resolveAttribute(attr, typedValue, true);
        if (!success) {
            return null;
        }

        ColorStateList attrColorList = AppCompatResources.getColorStateList(getContext(), typedValue.resourceId);


        success = getContext().getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
        if (!success) {
            return null;
        }


        // 选中时的颜色
        int selectedColor = typedValue.data;
        // 默认情况下的颜色
        int defaultColor = attrColorList.getDefaultColor();

        // The first matching state set wins, so a disabled, selected tab gets the disabled color.
        // EMPTY_STATE_SET matches anything, so it must come last as the fallback.
        return new ColorStateList(

                new int[][]{disabledState, selectedState, EMPTY_STATE_SET},

                new int[]{
                        attrColorList.getColorForState(disabledState, defaultColor),
                        selectedColor,
                        defaultColor
                }
        );

    }


}
