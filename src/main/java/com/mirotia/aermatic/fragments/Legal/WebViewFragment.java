/*
 * Shows a page title and a web page, both read as strings from the fragment's arguments under
 * "title" and "url". The arguments must be set, since getArguments() is used without a null check.
 */
package com.mirotia.aermatic.fragments.Legal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.mirotia.aermatic.R;

/**
 * Shows the page at the "url" argument under the "title" argument.
 */
public class WebViewFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_web_view, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        tvTitle.setText(getArguments().getString("title"));
        WebView webView = view.findViewById(R.id.webView);
        // Links open in the same view rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        // The page loads only after the client is set, so redirects during the first load also
        // stay inside this view.
        webView.loadUrl(getArguments().getString("url"));
    }
}
