package com.garvonia.mixedit.controller;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.garvonia.mixedit.MainActivity;

/**
 * Shows the help page at url. While its view is shown, MainActivity.helpIsShowing is set, so that
 * another help page is loaded into the same WebView.
 */
public class HelpViewFragment extends Fragment {
	public String url;
	protected MainActivity activity;
	private WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (MainActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		webView = new WebView(activity);
		webView.loadUrl(url);
		return webView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		activity.helpIsShowing = true;
		activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		activity.getSupportActionBar().setHomeButtonEnabled(true);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		activity.helpIsShowing = false;
	}

	public WebView getWebView() {
		return webView;
	}
}
