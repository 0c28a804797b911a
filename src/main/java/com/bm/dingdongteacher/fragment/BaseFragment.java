/*
 * Base fragment that mirrors BaseActivity's hook sequence, so subclasses find their views before
 * init and attach listeners last.
 */
package com.bm.dingdongteacher.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

/**
 * Fragment基类：onCreateView 中依次调用 inflateContentView -> findViews -> init -> addListeners
 */
public abstract class BaseFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The hooks run again each time the view is recreated, for example when the fragment comes
		// back from the back stack.
		View view = inflateContentView(inflater, container);
		findViews(view);
		init();
		addListeners();
		return view;
	}

	protected abstract View inflateContentView(LayoutInflater inflater, ViewGroup container);

	protected abstract void findViews(View view);

	protected abstract void init();

	protected abstract void addListeners();

	protected void showToast(String msg) {
		// getActivity is null while the fragment is not attached, and a toast needs a context.
		if (getActivity() == null) {
			return;
		}
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}
}
