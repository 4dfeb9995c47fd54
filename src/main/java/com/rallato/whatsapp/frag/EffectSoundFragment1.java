/*
 * Builds, in code, a two-column grid of ten text cells labelled from the effect_sound_menus array.
 * Tapping a cell posts its effect category code on the shared bus. The page's first code comes
 * from getFirstCode, which a subclass overrides to show another run of ten codes with the same
 * layout.
 */
package com.rallato.whatsapp.frag;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.rallato.whatsapp.R;
import com.rallato.whatsapp.bus.BusNotifyEffectSubCategoryClick;
import com.rallato.whatsapp.bus.BusProvider;
import com.rallato.whatsapp.statics.EffectCategoryCode;
import com.rallato.whatsapp.utils.UtilView;

/**
 * First page of the effect sound grid: the first half of the effect categories. A click asks
 * MainActivity to open that category's list.
 */
public class EffectSoundFragment1 extends Fragment {

    static final int PAGE_SIZE = 10;

    /**
     * The effect category code of this page's first cell.
     */
    int getFirstCode() {
        // ANIMALS is also the base of the name lookup in onCreateView, so it maps to the first
        // entry of effect_sound_menus.
        return EffectCategoryCode.ANIMALS;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String[] names = getResources().getStringArray(R.array.effect_sound_menus);
        GridLayout glEffect = new GridLayout(getContext());
        glEffect.setColumnCount(2);
        int padding = UtilView.dpToPx(getContext(), 8);
        for (int i = 0; i < PAGE_SIZE; i++) {
            int code = getFirstCode() + i;
            TextView tvEffect = new TextView(getContext());
            // Names are indexed by offset from ANIMALS, so code ANIMALS+3 reads names[3]. The
            // array needs an entry for every code up to getFirstCode()+9, or this line throws
            // ArrayIndexOutOfBoundsException.
            tvEffect.setText(names[code - EffectCategoryCode.ANIMALS]);
            tvEffect.setGravity(Gravity.CENTER);
            tvEffect.setPadding(padding, padding, padding, padding);
            // A column spec with weight 1 plus a width of 0 makes both columns share the row width
            // equally instead of sizing to their text.
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED), GridLayout.spec(GridLayout.UNDEFINED, 1f));
            lp.width = 0;
            tvEffect.setLayoutParams(lp);
            // code is a fresh local on each pass, so each listener posts its own cell's code.
            tvEffect.setOnClickListener(v -> {
                BusNotifyEffectSubCategoryClick event = new BusNotifyEffectSubCategoryClick();
                event.setSubCategoryCode(code);
                BusProvider.getInstance().post(event);
            });
            glEffect.addView(tvEffect);
        }
        return glEffect;
    }
}
