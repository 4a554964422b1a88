/*
 * Fills an inflated self-render layout from a native ad's material and records in the SDK prepare
 * info which view holds which asset. Each slot is shown and registered only when the material
 * supplies that asset; otherwise the slot is set to GONE. The icon, CTA and media views that are
 * actually shown are collected into one click list, which is handed to the prepare info after all
 * slots are bound. The layout id the caller passes decides which containers get rounded corners,
 * and dip2px supplies the pixel sizes for the logo and the corners.
 */
package com.cocos.game.adc.platform.topon;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import com.anythink.nativead.api.ATNativeImageView;
import com.anythink.nativead.api.ATNativeMaterial;
import com.anythink.nativead.api.ATNativePrepareExInfo;
import com.anythink.nativead.api.ATNativePrepareInfo;
import com.cocos.game.adc.AppThread;
import com.cocos.game.adc.util.AdCommonUtil;

import java.util.ArrayList;
import java.util.List;

public class SelfRenderViewUtil {
    private static final String TAG = "SelfRenderViewUtil";

    /**
     * Binds the material of a native ad to a self-rendered view.
     *
     * @param context           context used to create image views
     * @param nativeMaterial    the ad material
     * @param view              the inflated self-render layout
     * @param nativePrepareInfo prepare info to fill, a new one is used when null
     * @param layoutId          the layout resource of {@code view}
     */
    public static void bindSelfRenderView(final Context context, ATNativeMaterial nativeMaterial, @NonNull final View view, ATNativePrepareInfo nativePrepareInfo, @LayoutRes final int layoutId) {

        printNativeAdMaterial(nativeMaterial);

        // views of the self-render layout
        TextView titleView = view.findViewById(2131296344);
        TextView descView = view.findViewById(2131296343);
        TextView ctaView = view.findViewById(2131296330);
        // The icon and media containers may be absent from a layout and are null-checked below.
        // The title, description and CTA views are used without a check, so every layout passed
        // here must contain them.
        FrameLayout iconLayout = view.findViewById(2131296334);
        FrameLayout mediaLayout = view.findViewById(2131296339);

        //adChoice
        ATNativeImageView adChoiceIconImageView = view.findViewById(2131296336);
        FrameLayout adLogoFrameLayout = view.findViewById(2131296331);

        // The domain, warning and advertiser views are optional; each one is null-checked before
        // use.
        TextView domainView = view.findViewById(2131296333);
        TextView warningView = view.findViewById(2131296347);
        TextView adFromView = view.findViewById(2131296327);

        // When the caller passes a prepare info, every registration below goes into that object;
        // otherwise a fresh one is filled.
        ATNativePrepareInfo prepare = nativePrepareInfo;
        if (prepare == null) {
            prepare = new ATNativePrepareInfo();
        }

        //clickView list
        List<View> clickViews = new ArrayList<>();

        // bind title
        String title = nativeMaterial.getTitle();
        // TextUtils.isEmpty treats both null and "" as missing, so either one hides the title and
        // leaves it unregistered. The same rule applies to every text slot below.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            prepare.setTitleView(titleView);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }

        // bind Description
        String desc = nativeMaterial.getDescriptionText();
        if (!TextUtils.isEmpty(desc)) {
            descView.setText(desc);
            prepare.setDescView(descView);
            descView.setVisibility(View.VISIBLE);
        } else {
            descView.setVisibility(View.GONE);
        }

        //bind icon view
        if (iconLayout != null) {
            // A ready-made icon view from the material takes priority over the icon URL. The URL
            // is loaded into a new ATNativeImageView only when no view is given.
            View iconView = nativeMaterial.getAdIconView();
            String iconUrl = nativeMaterial.getIconImageUrl();

            // Clearing first stops a reused layout from stacking an earlier ad's icon under the
            // new one.
            iconLayout.removeAllViews();
            ATNativeImageView iconImage = new ATNativeImageView(context);
            if (iconView != null) {
                iconLayout.addView(iconView);
                prepare.setIconView(iconView);
                clickViews.add(iconView);
                iconLayout.setVisibility(View.VISIBLE);
            } else {
                if (!TextUtils.isEmpty(iconUrl)) {
                    iconLayout.addView(iconImage);
                    iconImage.setImage(iconUrl);
                    prepare.setIconView(iconImage);

                    clickViews.add(iconImage);
                    iconLayout.setVisibility(View.VISIBLE);
                } else {
                    iconLayout.setVisibility(View.GONE);
                }
            }
        }

        //bind CTA button
        String cta = nativeMaterial.getCallToActionText();
        // The CTA is the only text view that is added to the click list.
        if (!TextUtils.isEmpty(cta)) {
            ctaView.setText(cta);
            prepare.setCtaView(ctaView);

            clickViews.add(ctaView);
            ctaView.setVisibility(android.view.View.VISIBLE);
        } else {
            ctaView.setVisibility(View.GONE);
        }

        if (mediaLayout != null) {
            // The container is passed to getAdMediaView, and a non-null result is treated as video
            // that takes precedence over any image URLs.
            View mediaView = nativeMaterial.getAdMediaView(mediaLayout);
            FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

            // With more than one image URL, only the first is shown. For example, a list of three
            // shows index 0, while a list of one or zero falls through to getMainImageUrl.
            List<String> imageList = nativeMaterial.getImageUrlList();
            mediaLayout.removeAllViews();
            if (mediaView != null) {//video
                // A view can have only one parent, and addView throws IllegalStateException if the
                // media view is still attached elsewhere, so it is detached first.
                if (mediaView.getParent() != null) {
                    ((ViewGroup) mediaView.getParent()).removeView(mediaView);
                }
                layoutParam.gravity = Gravity.CENTER;
                mediaView.setLayoutParams(layoutParam);
                mediaLayout.addView(mediaView, layoutParam);

                clickViews.add(mediaView);
                mediaLayout.setVisibility(View.VISIBLE);
            } else {
                //imagelist
                if (imageList != null && imageList.size() > 1) {
                    ATNativeImageView imageView = new ATNativeImageView(context);
                    String url = imageList.get(0);
                    imageView.setImage(url);
                    imageView.setLayoutParams(layoutParam);
                    mediaLayout.addView(imageView, layoutParam);

                    prepare.setMainImageView(imageView);
                    clickViews.add(imageView);
                    mediaLayout.setVisibility(View.VISIBLE);
                } else {
                    if (!TextUtils.isEmpty(nativeMaterial.getMainImageUrl())) {
                        ATNativeImageView imageView = new ATNativeImageView(context);
                        String url = nativeMaterial.getMainImageUrl();
                        imageView.setImage(url);
                        imageView.setLayoutParams(layoutParam);
                        mediaLayout.addView(imageView, layoutParam);

                        prepare.setMainImageView(imageView);
                        clickViews.add(imageView);
                        mediaLayout.setVisibility(View.VISIBLE);
                    } else {
                        mediaLayout.removeAllViews();
                        mediaLayout.setVisibility(View.GONE);
                    }

                }

            }
        }

        //bind Ad logo
        View logoView = nativeMaterial.getAdLogoView();
        // An SDK-supplied logo view goes into the logo frame. Otherwise the frame is hidden and
        // the adChoice image shows the adChoice URL or, failing that, the logo bitmap.
        if (logoView != null) {
            adLogoFrameLayout.setVisibility(View.VISIBLE);
            adLogoFrameLayout.removeAllViews();
            adLogoFrameLayout.addView(logoView);
        } else {
            adLogoFrameLayout.setVisibility(View.GONE);
            String adChoiceUrl = nativeMaterial.getAdChoiceIconUrl();
            Bitmap logoBitmap = nativeMaterial.getAdLogo();
            if (!TextUtils.isEmpty(adChoiceUrl)) {
                adChoiceIconImageView.setImage(adChoiceUrl);
                prepare.setAdLogoView(adChoiceIconImageView);
                adChoiceIconImageView.setVisibility(View.VISIBLE);

            } else if (logoBitmap != null) {
                // The bitmap fallback displays the logo but, unlike the URL branch, does not
                // register it through setAdLogoView.
                adChoiceIconImageView.setImageBitmap(logoBitmap);
                adChoiceIconImageView.setVisibility(View.VISIBLE);
            } else {
                // Clearing the bitmap keeps a reused image view from showing a previous ad's logo.
                adChoiceIconImageView.setImageBitmap(null);
                adChoiceIconImageView.setVisibility(View.GONE);
            }
        }

        //logo size
        FrameLayout.LayoutParams logoLayoutParam = new FrameLayout.LayoutParams(dip2px(context, 40f), dip2px(context, 10f));
        logoLayoutParam.gravity = Gravity.END | Gravity.TOP;
        prepare.setChoiceViewLayoutParams(logoLayoutParam);

        //bind Ad domain
        if (domainView != null) {
            String domain = nativeMaterial.getDomain();
            if (!TextUtils.isEmpty(domain)) {
                domainView.setVisibility(View.VISIBLE);
                domainView.setText(domain);
                prepare.setDomainView(domainView);
            } else {
                domainView.setVisibility(View.GONE);
            }
        }

        //bind Ad warning
        if (warningView != null) {
            String warning = nativeMaterial.getWarning();
            if (!TextUtils.isEmpty(warning)) {
                warningView.setVisibility(View.VISIBLE);
                warningView.setText(warning);
                prepare.setWarningView(warningView);
            } else {
                warningView.setVisibility(View.GONE);
            }
        }

        // Advertiser/Author
        if (adFromView != null) {
            String adFrom = nativeMaterial.getAdFrom();
            if (!TextUtils.isEmpty(adFrom)) {
                adFromView.setText(adFrom);
                adFromView.setVisibility(View.VISIBLE);

            } else {
                adFromView.setVisibility(View.GONE);
            }
            // Unlike the domain and warning views, the advertiser view is registered even when it
            // is hidden for lack of text.
            prepare.setAdFromView(adFromView);
        }

        // The list is set only after every slot is bound, so it holds just the icon, CTA and media
        // views that were shown; the title and description never join it.
        prepare.setClickViewList(clickViews);
        // Only the extended prepare info takes creative click views. The CTA goes there even when
        // it was hidden because the material had no CTA text.
        if (prepare instanceof ATNativePrepareExInfo) {
            List<View> creativeViews = new ArrayList<>();
            creativeViews.add(ctaView);
            ((ATNativePrepareExInfo) prepare).setCreativeClickViewList(creativeViews);
        }

        // The 5 dp radius is converted with the app's main context rather than the context
        // argument; both conversions scale by display density.
        int round = AdCommonUtil.dip2px(AppThread.getMainContext(), 5);
        // Rounding depends on which layout was inflated, and any other layout id gets no rounding
        // at all.
        if (layoutId == 2131492908) {
            // full image layout: round the cover, media and icon
            AdCommonUtil.setViewRoundCorner(view.findViewById(2131296338), round);
            AdCommonUtil.setViewRoundCorner(mediaLayout, round);
            AdCommonUtil.setViewRoundCorner(iconLayout, round);
        } else if (layoutId == 2131492907) {
            // small image layout: round the icon only
            AdCommonUtil.setViewRoundCorner(iconLayout, round);
        }

        // consume clicks on the container itself
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Converts dp to pixels by display density, adding 0.5 before the int cast so that positive
     * values round to the nearest pixel. For example, 10 dp at density 2.75 gives 27.5 + 0.5 = 28.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources()
                .getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    private static void printNativeAdMaterial(ATNativeMaterial nativeMaterial) {
    }
}
