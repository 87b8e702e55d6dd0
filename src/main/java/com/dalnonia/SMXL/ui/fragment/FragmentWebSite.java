package com.dalnonia.SMXL.ui.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalnonia.SMXL.R;

/**
 * Shows the web page passed to newInstance: a brand website, a shopping search or the legal notice.
 * Links open in the same WebView. It never navigates itself; Back returns through the parent's
 * child back stack.
 */
public class FragmentWebSite extends Fragment {

    /**
     * Argument key written by newInstance and read in onViewCreated.
     */
    private static final String URL = "Url";

    public FragmentWebSite() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_web_site, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // vide le titre de la toolbar de l'activité
        ((TextView) ((AppCompatActivity) getActivity()).findViewById(R.id.toolbar_title)).setText("");

        WebView webView = (WebView) view.findViewById(R.id.fragment_web_site_web_view);
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.fragment_web_site_progress_bar);

        // Shopping searches and brand websites need JavaScript.
        webView.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, clicked links load in this WebView instead of a browser. The
        // progress bar shows while a page loads.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }
        });

        if (getArguments() != null) {
            webView.loadUrl(getArguments().getString(URL));
        }
    }

    /**
     * Puts the url in the arguments bundle so it survives recreation of the fragment.
     */
    public static FragmentWebSite newInstance(String url) {
        FragmentWebSite fragment = new FragmentWebSite();
        Bundle bundle = new Bundle();
        bundle.putString(URL, url);
        fragment.setArguments(bundle);
        return fragment;
    }
}
