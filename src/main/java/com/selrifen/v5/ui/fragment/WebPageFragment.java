/*
 * onCreate reads the url and title from the arguments. onCreateView finds the web view, progress
 * bar and title view that BaseWebViewFragment uses, then loads the url as an address with type
 * "normal", so links open inside the web view. Tapping the title goes back while the page has
 * history; otherwise that tap, like the close button, finishes the hosting activity.
 */
package com.selrifen.v5.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.selrifen.v5.R;
import butterknife.ButterKnife;
import com.selrifen.v5.ui.BaseWebViewFragment;

/**
 * A web page under a title bar: the in-app browser ("Browser") and the user centre's web tabs.
 * The title goes back in the page's history, the close button closes the screen.
 */
public class WebPageFragment extends BaseWebViewFragment implements View.OnClickListener {

    private String url;
    private String title;

    public static WebPageFragment NewInstance(String url, String title) {
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("title", title);
        WebPageFragment fragment = new WebPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Missing arguments or keys give "", so loadUrl is never called with null.
        url = args == null ? "" : args.getString("url", "");
        title = args == null ? "" : args.getString("title", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.com_gamota_fragment_web_page, container, false);
        mWebView = ButterKnife.findById(mParent, R.id.webView);
        mProgressBar = ButterKnife.findById(mParent, R.id.progressBar);
        btnBack = ButterKnife.findById(mParent, R.id.btnBack);
        ImageButton btnClose = ButterKnife.findById(mParent, R.id.com_gamota_btnClose);
        btnBack.setText(title);
        btnBack.setOnClickListener(this);
        btnClose.setOnClickListener(this);
        // false means url is an address rather than HTML; "normal" keeps followed links in the web
        // view, so no callback is needed.
        initWebView(false, url, "normal", null);
        return mParent;
    }

    @Override
    public void initVariables() {

    }

    @Override
    public void loadData() {

    }

    @Override
    public void onClick(View view) {
        // With no history left, tapping the title closes the activity just like close; as a user
        // centre tab, that closes the whole user centre.
        if (view.getId() == R.id.btnBack && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            getActivity().finish();
        }
    }

    @Override
    public String initTag() {
        return "WebPageFragment";
    }
}
