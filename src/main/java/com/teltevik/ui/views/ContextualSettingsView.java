/*
 * A settings card shown among the contextual cards, with its icon and title dimmed. A click
 * dismisses the open popups and opens the settings activity. initContent pushes the card holder
 * down so only the minimum card height sits at the bottom of the given height. updateByPosition
 * darkens the card background and shrinks its left padding as the position nears 1, which gives a
 * parallax effect.
 */
package com.teltevik.ui.views;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.teltevik.R;
import com.teltevik.contextual.ContextualPopup;
import com.teltevik.data.TeltevikStatics;
import com.nineoldandroids.view.ViewHelper;
import com.teltevik.settings.TeltevikSettingsActivity;

public class ContextualSettingsView extends LinearLayout {

	private View settingsCardContent;
	private View settingsCardHolder;
	private int revealWidth;
	private int cardBaseColor;
	private int parallaxMaxPadding;

	public ContextualSettingsView(Context context) {
		super(context);
	}

	public ContextualSettingsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();

		final Resources resources = getResources();
		cardBaseColor = resources.getColor(R.color.teltevik_contextual_asset_card_background_color);
		parallaxMaxPadding = (int) resources.getDimension(R.dimen.teltevik_contextual_card_setting_padding);

		settingsCardContent = findViewById(R.id.teltevik_contextual_settings_view);
		settingsCardHolder = findViewById(R.id.teltevik_contextual_settings_card_holder);

		revealWidth = (int) resources.getDimension(R.dimen.teltevik_contextual_card_reveal_width);
        final View cardIcon = findViewById(R.id.teltevik_contextual_settings_card_icon);
        final View cardTitle = findViewById(R.id.teltevik_contextual_settings_card_title);
        // A fixed alpha of 0.3, the same value as the asset card's icon cap.
        ViewHelper.setAlpha(cardIcon, 0.3f);
        ViewHelper.setAlpha(cardTitle, 0.3f);
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Open popups are dismissed before the activity starts.
                ContextualPopup.dismissAllOpenPopups();

                Intent i = new Intent(getContext(), TeltevikSettingsActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
                // application context rather than from an Activity.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                TeltevikStatics.getApplicationContext().startActivity(i);
            }
        });
	}

	/**
	 * Inits the content by positioning the settings card holder within the given height
	 * 
	 * @param screenHeight
	 */
	public void initContent(final int screenHeight) {
		final android.widget.LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) settingsCardHolder.getLayoutParams();
		// For example, a screenHeight of 1200 and a minimum height of 150 give a top margin of
		// 1050.
		final int actualContentViewHeight = screenHeight - (int) getResources().getDimension(R.dimen.teltevik_contextual_card_min_height);
		layoutParams.topMargin = actualContentViewHeight;
		settingsCardHolder.setLayoutParams(layoutParams);
	}

	public void updateByPosition(float position, final int screenWidth) {
		int currentCardColor = getShadedColorByPosition(position, cardBaseColor);
		settingsCardContent.setBackgroundColor(currentCardColor);

		// Position at which the padding starts to shrink. For example, a content width of 400, a
		// reveal width of 40 and a screen width of 1000 give 0.64. Position 0.82 then yields half
		// of parallaxMaxPadding, and 1.0 or more yields none.
		final float zeroPadding = 1 - (settingsCardContent.getWidth() - revealWidth) / (float) screenWidth;

		if (position <= zeroPadding) {
			settingsCardContent.setPadding(parallaxMaxPadding, 0, 0, 0);
		} else if (position < 1.0f) {
			final int currentPadding = (int) (parallaxMaxPadding * (1 - (position - zeroPadding) / (1.0f - zeroPadding)));
			settingsCardContent.setPadding(currentPadding, 0, 0, 0);
		} else {
			settingsCardContent.setPadding(0, 0, 0, 0);
		}
	}

	private static int getShadedColorByPosition(float position, int baseColor) {
		// Up to and including 1.0 the brightness stays fixed at 0.88. Just above 1 the formula
		// gives about 1 - 0.12 - a small fade, so the shade stays continuous across 1.
		if (position <= 1.0f) {
			return changeColorBrightness(baseColor, 0.88f);
		} else {
			final float fraction = position % 1;
			final float maxSahdeDiv = 0.12f;
			final float maxDecreaseLevl = 0.7f;
			final float fade = (fraction > maxDecreaseLevl ? maxDecreaseLevl : fraction) / maxDecreaseLevl * maxSahdeDiv;
			return changeColorBrightness(baseColor, 1.0f - maxSahdeDiv * (int) position - fade);
		}
	}

	private static int changeColorBrightness(int color, float fraction) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		hsv[2] *= fraction;
		color = Color.HSVToColor(hsv);
		return color;
	}

}
