/*
 * Holds content for display: text, a main icon, a secondary icon and an icon size in pixels. It is
 * assembled through the nested Builder. The spec keeps a reference to its Builder rather than
 * copying the fields, so setters called on the Builder after build also change what the spec
 * returns. toString falls back to a placeholder when there is no text.
 */
package com.bradero.connext.common.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

public class ContentSpec {

    private final Builder builder;

    private ContentSpec(Builder builder)
    {
        this.builder = builder;
    }

    public Drawable getSecondaryIcon() {
        return builder.secondaryIcon;
    }

    public CharSequence getText() {
        return builder.text;
    }

    public Drawable getIcon() {
        return builder.icon;
    }

    public int getIconSize()
    {
        return builder.iconSize;
    }

    @Override
    public String toString()
    {
        return getText() != null ? getText().toString() : "(no content)";
    }

    public static class Builder
    {
        protected Drawable icon;
        protected Drawable secondaryIcon;
        protected CharSequence text;
        /**
         * Stored in pixels; it stays 0 if setIconSize is never called.
         */
        int iconSize;
        private final Context context;
        int color;

        public Builder(Context context)
        {
            this.context = context;
            
            color = Color.parseColor("#BCBCBC");
        }

        public Builder setColor(int color)
        {
            this.color = color;
            return this;
        }

        public ContentSpec build()
        {
            return new ContentSpec(this);
        }

        public Builder setText(CharSequence text)
        {
            this.text = text;
            return this;
        }

        public Builder setIcon(Drawable icon)
        {
            this.icon = icon;
            return this;
        }

        public Builder setSecondaryIcon(Drawable second)
        {
            this.secondaryIcon = second;
            return this;
        }

        /**
         * Converts dp to pixels for the current display and truncates the float. For example, 24
         * dp at density 2.0 gives 48 px, and 10 dp at density 1.5 gives 15 px.
         */
        public Builder setIconSize(int dp)
        {
            iconSize = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    dp,
                    context.getResources().getDisplayMetrics()));

            return this;
        }
    }
}
