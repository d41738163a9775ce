package com.norvafen.edit.montage.ad;

import com.norvafen.edit.montage.base.BaseFragment;

/** A panel whose confirm is unlocked by its screen's rewarded ad: after the ad, onConfirm runs. */
public abstract class AdFragment extends BaseFragment {
    protected void showAd() {
        ((AdActivity) requireActivity()).playRewardAd(this::onConfirm);
    }

    protected void onConfirm() {
    }
}
