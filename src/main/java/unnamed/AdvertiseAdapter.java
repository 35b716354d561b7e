/*
 * Shows a list of in-app ads in a RecyclerView, one inflated card per ad with an image, a progress
 * spinner and a call-to-action button. The adapter copies the given ads into its own list, and
 * onBindViewHolder reads them by position to style the button, start the image load through the
 * ImageLoader, and wire the clicks. Both the card and its button open the ad's URL through
 * AppUtils2 and then report the tap to AdsManager.
 */
package unnamed;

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

import androidx.recyclerview.widget.RecyclerView;

import com.digitalvideobusinesscardmakes.R;

import java.util.ArrayList;

public class AdvertiseAdapter extends RecyclerView.Adapter {
	/**
	 * Filled by copying the constructor's list with addAll, so adding to or removing from the
	 * caller's list later does not change what this adapter shows.
	 */
	private ArrayList<AppAd> ads = new ArrayList<>();
	private ImageLoader imageLoader;
	private Activity activity;

	public static class AdvertiseViewHolder extends RecyclerView.ViewHolder {
		private Button installButton;
		private ProgressBar progressBar;
		private ImageView imageView;

		public AdvertiseViewHolder(View view) {
			super(view);
			installButton = view.findViewById(R.id.btnInstall);
			progressBar = view.findViewById(R.id.progressBar);
			imageView = view.findViewById(R.id.imageView);
			imageView.setVisibility(View.VISIBLE);
		}
	}

	public AdvertiseAdapter(Activity activity, ArrayList<AppAd> ads, ImageLoader imageLoader) {
		this.ads.addAll(ads);
		this.imageLoader = imageLoader;
		this.activity = activity;
		Log.i("AdvertiseAdapter", "advLists Size :" + ads.size());
	}

	@Override
	public AdvertiseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflated with a null parent, so the layout_ attributes on the card's root are not
		// resolved against the RecyclerView.
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_inhouse_ad, null);
		return new AdvertiseViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder x1, int i) {
		try {
			final AdvertiseViewHolder holder = (AdvertiseViewHolder) x1;
			final AppAd ad = ads.get(i);
			// Stays null when the ad has no compressed image or it is empty, and that null is
			// still passed on to the image loader.
			String imgUrl = null;

			if (ad.getFgCompressedImg() != null && ad.getFgCompressedImg().length() > 0) {
				imgUrl = ad.getFgCompressedImg();
			}

			Log.i("AdvertiseAdapter", "advertise: " + ad.getFgCompressedImg());
			String finalImgUrl = imgUrl;
			Log.i("AdvertiseAdapter", "tempURL: " + finalImgUrl);

			final int pos = i;

			try {
				// Each CTA field falls back to a fixed default when null: white text, an "Install"
				// label and a green background. An unparseable colour string makes
				// Color.parseColor throw, which the surrounding catch absorbs so binding goes on
				// to the image and the clicks.
				holder.installButton.setTextColor(Color.parseColor(ads.get(pos).getCtaTextColor() != null ? ads.get(pos).getCtaTextColor() : "#FFFFFF"));
				holder.installButton.setText(ads.get(pos).getCtaText() != null ? ads.get(pos).getCtaText() : "Install");

				// mutate() gives this button its own drawable state, so recolouring one card does
				// not recolour others that share the same background resource. The cast needs the
				// current background to be a GradientDrawable; anything else throws into the
				// catch.
				GradientDrawable drawable = (GradientDrawable) holder.installButton.getBackground().mutate().getCurrent();
				drawable.setColor(Color.parseColor(ads.get(pos).getCtaBgColor() != null ? ads.get(pos).getCtaBgColor() : "#5FCE4E"));
			} catch (Throwable e) {
				e.printStackTrace();
			}

			imageLoader.loadInto(holder.imageView, finalImgUrl, new RequestListener<Drawable>() {
				@Override
				public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
					// Both callbacks only hide the spinner and return false, which leaves Glide to
					// set the image or its error drawable itself.
					holder.progressBar.setVisibility(View.GONE);
					return false;
				}

				@Override
				public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
					holder.progressBar.setVisibility(View.GONE);
					return false;
				}
			});

			// The card and button listeners behave the same: with a null or empty URL nothing
			// happens, and tracking runs only after the link is opened.
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (ad.getUrl() != null && ad.getUrl().length() > 0) {
						AppUtils2.openWebLink(activity, ad.getUrl());
						AdsManager.getInstance().trackAppInstall(ads.get(i).getAdsId(), 1, false);
					}
				}
			});
			holder.installButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (ad.getUrl() != null && ad.getUrl().length() > 0) {
						AppUtils2.openWebLink(activity, ad.getUrl());
						AdsManager.getInstance().trackAppInstall(ads.get(i).getAdsId(), 1, false);
					}
				}
			});
		} catch (Throwable e) {
			// Any failure while binding is printed and leaves the row partly bound instead of
			// ending the list's layout.
			e.printStackTrace();
		}
	}

	@Override
	public int getItemCount() {
		return ads.size();
	}
}
