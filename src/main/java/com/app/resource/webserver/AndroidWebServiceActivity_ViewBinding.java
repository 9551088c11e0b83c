/*
 * Connects the AndroidWebServiceActivity fields to views in the layout and wires the start/stop
 * card's clicks to the activity's onClick. The constructor looks up each required view by id and
 * assigns it to its field, keeping the clickable view so its listener can be removed later. unbind
 * clears every field and the click listener, then calls the base unbind, and throws if called a
 * second time.
 */
package com.app.resource.webserver;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.utils.base.LBaseSupportActivity_ViewBinding;
import com.topdev.filemanager.R;

public class AndroidWebServiceActivity_ViewBinding extends LBaseSupportActivity_ViewBinding {
	private AndroidWebServiceActivity target;
	
	private View startStopView;
	
	public AndroidWebServiceActivity_ViewBinding(AndroidWebServiceActivity target, View source) {
		super(target, source);
		
		this.target = target;
		
		View view;
		// findRequiredView throws if the id is absent; the description string is used only in that
		// error message.
		view = Utils.findRequiredView(source, R.id.btn_start_stop, "field 'startStopButton' and method 'onClick'");
		target.startStopButton = Utils.castView(view, R.id.btn_start_stop, "field 'startStopButton'",
				CardView.class);
		// Kept so unbind can detach the click listener from the same view.
		startStopView = view;
		// The debouncing listener ignores clicks that arrive in quick succession before passing a
		// click to the activity's onClick.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onClick(v);
			}
		});
		target.tvStartStopButton = Utils.findRequiredViewAsType(source, R.id.tv_btn_start_stop, "field 'tvStartStopButton'", TextView.class);
		target.ll_step_connect = Utils.findRequiredViewAsType(source, R.id.ll_step_by_connect, "field 'll_step_connect'", LinearLayout.class);
		target.ll_show_ip_address = Utils.findRequiredViewAsType(source, R.id.ll_show_ip_address, "field 'll_show_ip_address'", LinearLayout.class);
		target.tv_ip_address_wifi = Utils.findRequiredViewAsType(source, R.id.tv_ip_address_wifi, "field 'tv_ip_address_wifi'", TextView.class);
		target.rootView = Utils.findRequiredView(source, R.id.root_view, "field 'rootView'");
		target.toolbar = Utils.findRequiredViewAsType(source, R.id.tool_bar_store, "field 'toolbar'", Toolbar.class);
	}
	
	@Override
	public void unbind() {
		AndroidWebServiceActivity target = this.target;
		// target is set to null on the first unbind, so a second call fails here.
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		this.target = null;
		
		target.startStopButton = null;
		target.tvStartStopButton = null;
		target.ll_step_connect = null;
		target.ll_show_ip_address = null;
		target.tv_ip_address_wifi = null;
		target.rootView = null;
		target.toolbar = null;
		
		startStopView.setOnClickListener(null);
		startStopView = null;
		
		// The base class is unbound only after this class has cleared its own fields and listener.
		super.unbind();
	}
}
