/*
 * Binds the three view fields of an FYandex fragment from a source view tree and clears them
 * again. Each id is looked up as a required view, so a missing id fails inside inject rather than
 * leaving a null field. reset nulls the same three fields.
 */
package com.gartebex.yandex_google_maps;

import android.view.View;

import butterknife.ButterKnife;

import com.gartebex.R;
import com.yandex.mapkit.mapview.MapView;

public class FYandex$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final FYandex target, Object source) {
        target.mapView = (MapView) finder.findRequiredView(source, R.id.map_view, "field 'mapView'");
        target.mapPause = finder.findRequiredView(source, R.id.map_pause, "field 'mapPause'");
        View view;
        view = finder.findRequiredView(source, R.id.controller_cont_disabled, "field 'controllerDisabled' and method 'onControllerDisabled'");
        target.controllerDisabled = view;
        // The anonymous listener captures the final target, so a tap on the disabled-controller
        // view calls back into that exact fragment instance.
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public final void onClick(
                            View p0
                    ) {
                        target.onControllerDisabled();
                    }
                });
    }

    public static void reset(FYandex target) {
        target.mapView = null;
        target.mapPause = null;
        target.controllerDisabled = null;
    }
}
