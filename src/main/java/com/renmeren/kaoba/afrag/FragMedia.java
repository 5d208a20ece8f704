/*
 * Plays one audio or video URL full-page inside the shared fragment host. launch puts the URL and
 * a width multiplier into the intent, and onAttach reads them back, closing the activity when the
 * URL is empty. onCreateView then wires a VideoView to a MediaController and starts playback at
 * once. The progress bar and placeholder background stay until onPrepared, and completion closes
 * the page. onPause and onResume share positionWhenPaused to carry the playback position across a
 * pause.
 */
package com.renmeren.kaoba.afrag;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.renmeren.kaoba.R;
import com.dratera.lib.bitmap.ImageWorkFactory;
import com.dratera.lib.frag.FragBase;
import com.dratera.lib.util.DensityUtil;
import com.dratera.lib.util.MLog;
import com.dratera.lib.util.StringUtil;

import java.util.Locale;

public class FragMedia extends FragBase implements OnCompletionListener,
			OnErrorListener, OnPreparedListener {
	
	private static final String mediaUrlKey = "media_url";
	private static final String headerUrlKey = "header_url";
	private static final String widthMultiplierKey = "width_multier";
	private static final String logTag = "zhav";
	
	private String mediaUrl;
	private String headerUrl;
	private Uri mediaUri;
	/**
	 * Fraction of the screen width used as the side of a square play area; zero or less leaves the
	 * layout unpadded.
	 */
	private float widthMultiplier = 0;
		
	private View rootView;
	private VideoView videoView;
	private ImageView headerImage;
	private ProgressBar progressBar;
	
	private MediaController mediaController;
	
	/**
	 * Playback position in milliseconds saved by onPause; -1 means there is nothing to restore.
	 */
	private int positionWhenPaused = -1;
	
	/**
	 * Opens the host activity with this fragment. No header URL extra is set here, so onAttach
	 * reads null for it and the header image is hidden.
	 */
	public static void launch(Context ctx, String mediaUrl, float widthMultiplier) {
		CommonFragActivity.CommonFragParams p = new CommonFragActivity.CommonFragParams();
		p.title = "视频播放";
		p.enableBack = true;
		p.clsFrag = FragMedia.class;
		Intent i = CommonFragActivity.createIntent(ctx, p);
		i.putExtra(FragMedia.mediaUrlKey, mediaUrl);
		i.putExtra(FragMedia.widthMultiplierKey, widthMultiplier);
		ctx.startActivity(i);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		mediaUrl = getActivity().getIntent().getStringExtra(mediaUrlKey);
		headerUrl = getActivity().getIntent().getStringExtra(headerUrlKey);
		if (StringUtil.isNullOrEmpty(mediaUrl)) {
			getActivity().finish();
		}else {
			this.mediaUri = Uri.parse(mediaUrl);
			// A missing extra yields -1, which onCreateView treats like zero and so skips the
			// padding.
			widthMultiplier = getActivity().getIntent()
					.getFloatExtra(widthMultiplierKey, -1);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.df_media, null);
		
		videoView = (VideoView) rootView.findViewById(R.id.df_media_videoview);
		headerImage = (ImageView) rootView.findViewById(R.id.df_media_videoheader);
		progressBar = (ProgressBar) rootView.findViewById(R.id.df_media_progressbar);
		
		// For an address ending in mp3 the video surface shows a placeholder drawable until
		// onPrepared clears it.
		if (mediaUrl != null && mediaUrl.toLowerCase(Locale.getDefault()).endsWith("mp3")) {
			videoView.setBackgroundResource(R.drawable.view_pager_mine_icon);
		}
		if (!StringUtil.isNullOrEmpty(headerUrl)) {
			headerImage.setVisibility(View.VISIBLE);
			ImageWorkFactory.getImageWorker().loadImage(headerUrl, headerImage);
		}else {
			headerImage.setVisibility(View.GONE);
		}
		
		mediaController = new MediaController(getActivity());
		videoView.setMediaController(mediaController);
		videoView.setOnCompletionListener(this);
		videoView.setOnErrorListener(this);
		videoView.setOnPreparedListener(this);
		videoView.requestFocus();
		// Setting the URI starts asynchronous preparation; start is accepted before the player is
		// ready, and playback begins once preparation finishes.
		videoView.setVideoURI(mediaUri);
		videoView.start();
		
		mediaController.setAnchorView(rootView);
		
		// Makes the play area a square and pads above and below it. For example, take a 1080x1920
		// screen, multiplier 1, a 60 px status bar and a 150 px title: the square is 1080,
		// extraSpace is 1920-60-150-1080 = 630 and verticalPadding is 315, so the view gets 157 on
		// top and 315 at the bottom.
		if (widthMultiplier > 0) {
			int width = (int)(DensityUtil.getScreenWidth() * widthMultiplier);
			int height = width;
			int extraSpace = (DensityUtil.getScreenHeight()
					- DensityUtil.getStatusBarHeight()
					- getResources().getDimensionPixelOffset(R.dimen.atrium_title_height_with_padding)
					- height);
			int verticalPadding = extraSpace / 2;
			int horizontalPadding = 0;
			rootView.setPadding(horizontalPadding, verticalPadding / 2, 
					horizontalPadding, verticalPadding);
		}
		return rootView;
	}

	
	// ===========Handles video play events===========
	@Override
	public void onPrepared(MediaPlayer mp) {
		progressBar.setVisibility(View.GONE);
		// Once the media is ready, hides the loading indicator and removes any placeholder
		// background set for mp3 addresses.
		videoView.setBackgroundDrawable(null);
	}
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning false leaves the error to VideoView's own handling.
		return false;
	}
	@Override
	public void onCompletion(MediaPlayer mp) {
		// default behaviour is stop play and close this page
		getActivity().finish();
	}
	
	// We are told we are going to lose focus
	// save position and pause
	@Override
	public void onPause() {
		// The position is captured before pausing so that onResume can seek back to it.
		positionWhenPaused = videoView.getCurrentPosition();
		videoView.pause();
		
        MLog.debug(logTag, "OnStop: mPositionWhenPaused = " + positionWhenPaused);
        MLog.debug(logTag, "OnStop: getDuration  = " + videoView.getDuration());
		
		super.onPause();
	}
	
	@Override
	public void onResume() {
		// we are back, and needs to resume
		if (positionWhenPaused >= 0) {
			videoView.requestFocus();
			videoView.seekTo(positionWhenPaused);
			videoView.start();
			positionWhenPaused = -1;
		}
		
		super.onResume();
	}

	
	@Override
	public void onDestroy() {
		// videoView is null if the view was never created; stopPlayback releases the player.
		if (videoView != null) videoView.stopPlayback();
		super.onDestroy();
	}
}
