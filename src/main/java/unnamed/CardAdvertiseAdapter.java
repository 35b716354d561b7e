/*
 * Pages ads in a ViewPager, building one view per position on demand in instantiateItem and
 * removing it in destroyItem. Each page gets its image via bindAdView and the ImageLoader, a
 * styled CTA button, and click handlers that open the ad URL with AppUtils2 and report the tap to
 * AdsManager. The page view itself is the key object returned to the pager, which isViewFromObject
 * checks by identity.
 */
package unnamed;

import androidx.viewpager.widget.PagerAdapter;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.DataSource;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.digitalvideobusinesscardmakes.R;

import java.util.ArrayList;

public class CardAdvertiseAdapter extends PagerAdapter {

	private ArrayList<AppAd> ads = new ArrayList<>();
	private ImageLoader imageLoader;
	private Activity activity;

	public CardAdvertiseAdapter(Activity activity, ArrayList<AppAd> ads, ImageLoader imageLoader) {
		this.ads.addAll(ads);
		this.imageLoader = imageLoader;
		this.activity = activity;
		Log.i("CardAdvertiseAdapter", "advLists Size :" + ads.size());
	}

	@Override
	public int getCount() {
		return ads.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A null ad yields a null page object and no view is added to the container.
		if (ads.get(position) != null) {
			// Inflated with attachToRoot false and added by hand just below, so this method owns
			// the add that destroyItem later undoes with removeView.
			View view = LayoutInflater.from(container.getContext()).inflate(R.layout.card_pager_adv, container, false);
			bindAdView(ads.get(position), view);
			container.addView(view);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The page click needs a non-null ad whose URL is longer than one character.
					if (ads != null && (ads == null || ads.size() != 0)) {
						if (ads.get(position) != null) {
							if (ads.get(position).getUrl() != null && ads.get(position).getUrl().length() > 1) {
								AppUtils2.openWebLink(activity, ads.get(position).getUrl());
								AdsManager.getInstance().trackAppInstall(ads.get(position).getAdsId(), 1, false);
							}
						}
					}
				}
			});

			Button button = view.findViewById(R.id.btnInstall);

			try {
				button.setTextColor(Color.parseColor(ads.get(position).getCtaTextColor() != null ? ads.get(position).getCtaTextColor() : "#FFFFFF"));
				button.setText(ads.get(position).getCtaText() != null ? ads.get(position).getCtaText() : "Install");

				// mutate() keeps the recolour local to this page's button; the cast requires a
				// GradientDrawable background, or the catch takes over.
				GradientDrawable drawable = (GradientDrawable) button.getBackground().mutate().getCurrent();
				drawable.setColor(Color.parseColor(ads.get(position).getCtaBgColor() != null ? ads.get(position).getCtaBgColor() : "#5FCE4E"));
			} catch (Throwable e) {
				e.printStackTrace();
			}

			// The button opens the link and tracks the tap without a URL check of its own.
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					AppUtils2.openWebLink(activity, ads.get(position).getUrl());
					AdsManager.getInstance().trackAppInstall(ads.get(position).getAdsId(), 1, false);
				}
			});
			return view;
		} else {
			return null;
		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The cast holds because instantiateItem returns the inflated View as the page key.
		View linearLayout = (View) object;
		container.removeView(linearLayout);
	}

	private void bindAdView(final AppAd ad, View view) {
		ImageView imageView = view.findViewById(R.id.imageView);
		final ProgressBar progressBar = view.findViewById(R.id.progressBar);

		String imgUrl = null;

		if (ad.getFgCompressedImg() != null && ad.getFgCompressedImg().length() > 0) {
			imgUrl = ad.getFgCompressedImg();
			Log.i("CardAdvertiseAdapter", ad.getFgCompressedImg());
		}

		// The spinner is shown before the load starts and hidden by whichever callback fires,
		// whether the image arrives or fails.
		progressBar.setVisibility(View.VISIBLE);
		imageLoader.loadInto(imageView, imgUrl, new RequestListener<Drawable>() {
			@Override
			public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
				progressBar.setVisibility(View.GONE);
				return false;
			}

			@Override
			public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
				progressBar.setVisibility(View.GONE);
				return false;
			}
		});
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity works because the key object handed back by instantiateItem is the page view
		// itself.
		return view == object;
	}
}
