package com.rallato.whatsapp.frag;

import com.rallato.whatsapp.statics.EffectCategoryCode;

/**
 * Second page of the effect sound grid: the second half of the effect categories.
 */
public class EffectSoundFragment2 extends EffectSoundFragment1 {

    @Override
    int getFirstCode() {
        // Page one covers ANIMALS to ANIMALS + 9; this page's ten codes start at HOUSE.
        return EffectCategoryCode.HOUSE;
    }
}
