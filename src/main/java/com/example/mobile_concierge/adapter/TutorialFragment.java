/*
 * Shows one tutorial slide per page. newInstance stores the page position in the arguments, and
 * onCreateView maps it to a slide drawable. The slide is decoded downsampled toward 500x500 and
 * placed in a full-size LinearLayout. The bitmap is decoded in two passes: the first pass reads
 * only the bounds, then calculateInSampleSize picks a power-of-two factor, and the second pass
 * decodes the pixels.
 */
package com.example.mobile_concierge.adapter;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;


import hdb.android.R;

public class TutorialFragment extends Fragment {

	protected static final int[] CONTENT = new int[] {
		R.drawable.concierge_slide1,
		R.drawable.concierge_slide2,
		R.drawable.concierge_slide3,
		R.drawable.concierge_slide4,
		R.drawable.concierge_slide5
	};


	int prevId = 0;

	public static TutorialFragment newInstance(int position) {
		TutorialFragment f = new TutorialFragment();

		Bundle args = new Bundle();
		args.putInt("position", position);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The slide is chosen from this fragment's own page, which the pager may create ahead of
		// time. Pages 0 to 3 map to slides 1 to 4, and anything higher shows slide 5.
		prevId = getArguments().getInt("position");

		// pick the slide for this fragment's page
		ImageView imageView = new ImageView(getActivity());

		int drawable = prevId == 0 ? R.drawable.concierge_slide1 :
			prevId == 1 ? R.drawable.concierge_slide2 :
				prevId == 2 ? R.drawable.concierge_slide3 :
					prevId == 3 ? R.drawable.concierge_slide4 :
						R.drawable.concierge_slide5;


		// Decoding toward 500x500 keeps the in-memory bitmap smaller than the full-size resource.
		Bitmap dest = decodeSampledBitmapFromResource(getResources(), drawable, 500, 500);

		imageView.setImageBitmap(dest);

		LinearLayout layout = new LinearLayout(getActivity());
		ViewGroup.LayoutParams layoutParams;
		// FILL_PARENT has the same value as MATCH_PARENT, so the layout fills its container.
		layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		layout.setLayoutParams(layoutParams);
		layout.addView(imageView);

		return layout;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	// for check bitmap sample size
	public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth,int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds set, decodeResource returns no bitmap and only fills outWidth
		// and outHeight.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);

		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

		// Must be reset so the second decode returns actual pixels.
		options.inJustDecodeBounds = false;

		return BitmapFactory.decodeResource(res, resId, options);
	}

	// for check bitmap sample size
	public static int calculateInSampleSize(BitmapFactory.Options options,int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Doubles while both halved sides still exceed the target. For example, 2000x1600 with
			// a 500x500 target gives halves of 1000x800: at factor 1, 1000 > 500 and 800 > 500, so
			// the factor becomes 2; at 2, 500 > 500 fails, so it returns 2 and decodes about
			// 1000x800. An image no larger than the target returns 1.
			while ((halfHeight / inSampleSize) > reqHeight&& (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}
}
