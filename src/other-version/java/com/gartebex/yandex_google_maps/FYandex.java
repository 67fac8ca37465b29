/*
 * A map fragment built on Yandex MapKit that serves the app's map interface: camera moves, driver
 * car placemarks, numbered address markers, a route polyline and the user-location layer. MapKit
 * is initialised in onCreate and started or stopped in onResume and onPause. The map object itself
 * is only fetched after the first global layout, in recreateMaps. Until then, and while the
 * fragment is hidden, isDisabledWork makes most entry points do nothing. Finished camera moves go
 * through onCameraIdle, which writes the camera target into the shared client data from Injector
 * and notifies the route helper. The settings store keeps the zoom between sessions.
 */
package com.gartebex.yandex_google_maps;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.g;
import android.view.View;
import android.view.ViewTreeObserver;

import butterknife.InjectView;
import butterknife.OnClick;

import com.badoo.mobile.util.WeakHandler;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.SphericalUtil;
import com.gartebex.App;
import com.gartebex.BuildConfig;
import com.gartebex.Injector;
import com.gartebex.R;
import com.gartebex.bus.BusOkRem;
import com.gartebex.model.CreateRequest;
import com.gartebex.network.rest.Address;
import com.gartebex.network.rest.Driver;
import com.gartebex.network.rest.GpsPosition;
import com.gartebex.network.rest.Tarif;
import com.gartebex.ui.creating_an_order.V3FRoute;
import com.gartebex.utils.TintIcons;
import com.gartebex.utils.Utilites;
import com.squareup.otto.Subscribe;
import com.yandex.mapkit.Animation;
import com.yandex.mapkit.MapKitFactory;
import com.yandex.mapkit.geometry.BoundingBox;
import com.yandex.mapkit.geometry.Point;
import com.yandex.mapkit.geometry.Polyline;
import com.yandex.mapkit.layers.ObjectEvent;
import com.yandex.mapkit.logo.Alignment;
import com.yandex.mapkit.logo.HorizontalAlignment;
import com.yandex.mapkit.logo.VerticalAlignment;
import com.yandex.mapkit.map.CameraListener;
import com.yandex.mapkit.map.CameraPosition;
import com.yandex.mapkit.map.CameraUpdateSource;
import com.yandex.mapkit.map.InputListener;
import com.yandex.mapkit.map.Map;
import com.yandex.mapkit.map.MapObjectCollection;
import com.yandex.mapkit.map.PlacemarkMapObject;
import com.yandex.mapkit.map.PolylineMapObject;
import com.yandex.mapkit.mapview.MapView;
import com.yandex.mapkit.user_location.UserLocationLayer;
import com.yandex.mapkit.user_location.UserLocationObjectListener;
import com.yandex.mapkit.user_location.UserLocationTapListener;
import com.yandex.mapkit.user_location.UserLocationView;
import com.yandex.runtime.image.ImageProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own MapKit listener. recreateMaps registers it for camera changes, and
 * initClientDinamiMarkerPos registers it for user-location taps and objects. Its map-tap and
 * long-tap handlers are empty.
 */
public class FYandex extends FBaseMaps implements IUPmaps, CameraListener, InputListener, UserLocationObjectListener, UserLocationTapListener {

    /**
     * Set by the view injector and nulled by its reset; isDisabledWork treats null as "not ready".
     */
    @InjectView(R.id.map_view)
    MapView mapView;
    @InjectView(R.id.map_pause)
    View mapPause;

    /**
     * Fetched once from mapView in recreateMaps. It stays null until the first global layout has
     * run, which keeps every guarded method inert before then.
     */
    private Map mapYandex;
    private UserLocationLayer userLocationLayer;
    private PlacemarkMapObject clientDinamiMarker;//маркер на позиции клиента которая слушается
    /**
     * One shared collection holds every placemark and polyline the fragment draws. clearMarkers
     * empties all of it at once: cars, addresses, route lines and flags.
     */
    private MapObjectCollection mapObjects;
    /**
     * Car placemarks kept by addArrayPointToMap; each one carries its Driver as user data, and
     * that data is matched by id on every refresh.
     */
    private ArrayList<PlacemarkMapObject> arrMarkerCar;
    /**
     * Fragment argument. Null means the normal map. "searshCar" and "searsh" choose fixed bottom
     * paddings, and "searshCar" also skips the camera listener. Any non-null value stops camera
     * moves from overwriting the shared marker location.
     */
    private String search;
    /**
     * True for 500 ms after zoomToBounds moves the camera, so that programmatic move does not fire
     * the route helper's idle callback.
     */
    private boolean isDisabledCameraIdle;
    private boolean isPage0;
    /**
     * -1 means the view has not been measured yet. onActivityCreated installs its layout listener
     * only while the value is -1, and the margin methods record the height once.
     */
    private int mapViewHeight = -1;
    /**
     * Arms marker clearing: a finished move sets it, and the next unfinished update consumes it,
     * so markers are cleared once per new camera motion rather than on every frame.
     */
    private boolean statusChangePosition;

    @InjectView(R.id.controller_cont_disabled)
    View controllerDisabled;
    /**
     * A one-element array so the posted runnables read the current opacity when they run.
     * showDrivers resets it to 0.3, and each animation frame adds onePX.
     */
    private final float[] alphaMarker = new float[]{0.3f};
    private final float onePX = 0.1f;
    /**
     * Frame counter from 0 to 6 for the driver fade-in. It is also passed to
     * createScaleIconDrawableToMaps as the scale step.
     */
    private int posAnimate = 0;
    /**
     * Bound to the main looper, so every posted runnable touches map objects on the UI thread, one
     * after another, in post order.
     */
    private final WeakHandler mHandler = new WeakHandler(Looper.getMainLooper());
    /**
     * The single car marker drawn by showCarLocation. Its user data is the last position that set
     * its heading, not simply the newest position.
     */
    private PlacemarkMapObject placemarkCarLocation;

    public FYandex() {
        super();
    }

    public static g newInstance(final boolean isPage0) {
        return new FYandex()
                .withArgument("isPage0", isPage0)
                .withViewId(R.layout.f_yandex_maps);
    }

    /**
     * A search argument of "searshCar" later gives 60 bottom padding and no camera listener.
     * "searsh" gives zero padding.
     */
    public static g newInstance(final String search) {
        return new FYandex()
                .withArgument("search", search)
                .withViewId(R.layout.f_yandex_maps);
    }

    public static g newInstance() {
        return new FYandex()
                .withViewId(R.layout.f_yandex_maps);
    }

    /**
     * Acts only while the map is ready and visible: it asks the base class to show the
     * enable-location dialog and hides the disabled-controller overlay.
     */
    @OnClick(R.id.controller_cont_disabled)
    public void onControllerDisabled() {
        if (!isDisabledWork()) {
            super.showDialogSetEnamledLocation();
            super.hideControllerDisabled(controllerDisabled, false);
        }
    }

    /**
     * Otto bus subscriber: a BusOkRem event sends the user to the application's location settings.
     */
    @Subscribe
    public void onBusOkRem(BusOkRem busOkRem) {
        super.openApplicationSettingsLocation();
    }

    /**
     * The API key has to be set before MapKitFactory.initialize. Both run before super.onCreate,
     * so MapKit is ready before the layout holding the MapView is created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        MapKitFactory.setApiKey(getString(R.string.yandex_api_key));
        MapKitFactory.initialize(getAWork());
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        MapKitFactory.getInstance().onStart();
        mapView.setVisibility(View.VISIBLE);
        mapView.onStart();
        super.onResume();
    }

    @Override
    public void onPause() {
        setMemoryZoomMaps();
        mapView.setVisibility(View.GONE);
        mapView.onStop();
        MapKitFactory.getInstance().onStop();
        super.onPause();
    }

    @Override
    void responseValidateMyLoc(Location location) {
        if (!isDisabledWork()) {
            if (!Injector.getClientData().isLatLngDisabled(location)) {
                CameraPosition cameraPosition = new CameraPosition(new Point(location.getLatitude(), location.getLongitude()), Injector.getSettingsStore().getZoomMaps(), 0, 0);
                mapYandex.move(cameraPosition);
                if (getIUtilsV3Route() != null) {
                    if (!isDisabledCameraIdle) {
                        super.onCameraIdle(controllerDisabled);
                        getIUtilsV3Route().onCameraIdle(new LatLng(location.getLatitude(), location.getLongitude()), true);
                    }
                }
            }
        }
    }

    @Override
    void showDialogPermissions() {
    }

    @Override
    void geolocationDisabledAll(boolean is) {//отключил геолокацию в телефоне
        if (!isDisabledWork()) {
            StringBuilder sb = new StringBuilder("отключил геолокацию в телефоне " + is);
            super.hideControllerDisabled(controllerDisabled, is);
        }
    }

    @Override
    void disabledStorage(boolean is) {//запретил приложению доступ к карте памятии
        StringBuilder sb = new StringBuilder("запретил приложению доступ к карте памятии " + is);
    }

    @Override
    void geolocationDisabled(boolean is) {//отключил геолокацию в телефоне
        StringBuilder sb = new StringBuilder("отключил геолокацию в телефоне " + is);
    }

    @Override
    void onlyOtherMetodsLocation(boolean is) {//хороший вариант как минимум жпс + сеть
        StringBuilder sb = new StringBuilder("хороший вариант как минимум жпс + сеть " + is);
    }

    @Override
    void unknownMethod(boolean is) {//неизвестный метод
        StringBuilder sb = new StringBuilder("неизвестный метод " + is);
    }

    @Override
    void onlyGPS(boolean is) {
    }

    @Override
    void onlyNetwork(boolean is) {
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isPage0 = getArguments().getBoolean("isPage0");
        search = getArguments().getString("search", null);
        // The map cannot be fetched until the view has a size, so setup is deferred to the first
        // global layout pass. This only happens while the height is still unrecorded.
        if (mapViewHeight == -1) {
            if (mapView != null && mapView.getViewTreeObserver() != null) {
                final ViewTreeObserver viewTreeObserver = mapView.getViewTreeObserver();
                viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener is removed first so that it runs once and not again on
                        // every later layout pass.
                        removeGOLListener(viewTreeObserver, this);
                        if (mapViewHeight == -1) {
                            if (getIUtilsV3Route() != null) {
                                // Order matters here: the route helper is told first, then
                                // recreateMaps fetches the map and positions the camera, and only
                                // then can padding be applied, because the margin methods need
                                // mapYandex.
                                getIUtilsV3Route().onMapReady();
                            }
                            recreateMaps();
                            setMarginMapsDefault(!isPage0);
                        }
                    }
                });
            }
        }
    }

    /**
     * Handles a finished camera move. It only runs when the map works, the target is allowed, the
     * fragment is visible and an order request exists. dist starts at 1000, so without a default
     * tariff the route update flag is always true. With a tariff, the movement is measured from
     * the tariff's stored coordinates, and those coordinates are then moved to the camera target
     * and saved to both stores.
     */
    private void onCameraIdle(CameraPosition cameraPosition) {
        if (!isDisabledWork()) {
            if (!Injector.getClientData().isLatLngDisabled(cameraPosition.getTarget())) {
                CreateRequest createRequest = Injector.getClientData().getCreateRequest();
                if (isVisible()) {
                     if (createRequest != null) {
                        int dist = 1000;
                        Point target = cameraPosition.getTarget();
                        LatLng cameraLatLng = new LatLng(target.getLatitude(), target.getLongitude());
                        if (Injector.getClientData().getDefTarif() != null) {
                            Tarif tarif = Injector.getClientData().getDefTarif();
                            final float[] dResults = new float[1];
                            // distanceBetween writes metres into dResults[0]. The int cast
                            // truncates, so 10.9 m becomes 10, which does not pass the "> 10" test
                            // below. A 50 m move does pass and asks the route helper to refresh.
                            Location.distanceBetween(tarif.lat, tarif.lon, cameraLatLng.latitude, cameraLatLng.longitude, dResults);
                            dist = (int) dResults[0];
                            tarif.lat = cameraLatLng.latitude;
                            tarif.lon = cameraLatLng.longitude;
                            LatLng latLngTarifDef = new LatLng(tarif.lat, tarif.lon);
                            Injector.getSettingsStore().setLatLngTarifDef(latLngTarifDef);
                            Injector.getClientData().setDefTarif(tarif);
                        }
                        if (search == null) {//исключ того что в поиске маркер анологичная проверка
                            Injector.getClientData().setMarkerLocation(cameraLatLng);
                        }
                        boolean upDateDist = false;
                        if (dist > 10) {
                            upDateDist = true;
                        }
                        if (getIUtilsV3Route() != null) {
                            if (!isDisabledCameraIdle) {
                                super.onCameraIdle(controllerDisabled);
                                getIUtilsV3Route().onCameraIdle(cameraLatLng, upDateDist);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Guard used by most entry points: the map counts as disabled while the view is missing, the
     * map has not been fetched, or the fragment is not visible.
     */
    private boolean isDisabledWork() {
        boolean isDisabled = false;
        if (mapView == null || mapYandex == null || !isVisible()) {
            isDisabled = true;
        }
        return isDisabled;
    }

    @Override
    public void onObjectAdded(@NonNull UserLocationView view) {
        if (!isDisabledWork()) {
            userLocationLayer.setAnchor(new PointF((float) (mapView.getWidth() * 0.5), (float) (mapView.getHeight() * 0.5)), new PointF((float) (mapView.getWidth() * 0.5), (float) (mapView.getHeight() * 0.83)));
            view.getPin().setIcon(ImageProvider.fromResource(this.getActivity(), R.drawable.user_arrow));
            view.getArrow().setIcon(ImageProvider.fromResource(this.getActivity(), R.drawable.user_arrow));
            view.getAccuracyCircle().setFillColor(Color.GRAY);
        }
    }

    @Override
    public void onObjectRemoved(@NonNull UserLocationView view) {
    }

    @Override
    public void onObjectUpdated(@NonNull UserLocationView view, @NonNull ObjectEvent objectEvent) {
    }

    @Override
    public void onUserLocationObjectTap(@NonNull Point point) {
    }

    @Override
    public void initErrorGeozoneMapReady() {
        if (!isDisabledWork()) {
            mapView.setPadding(getPX(0), getPX(0), getPX(0), getPX(0));
            if (Injector.getClientData().getMarkerLocation() != null) {
                LatLng latLng = Injector.getClientData().getMarkerLocation();
                CameraPosition cameraPosition = new CameraPosition(new Point(latLng.latitude, latLng.longitude), getZoom(), 0, 0);
                mapYandex.move(cameraPosition);
            }
        }
    }

    @Override
    public void initMapReady(boolean isPage0) {
        if (!isDisabledWork()) {
            this.isPage0 = isPage0;
            setMarginMapsDefault(isPage0);
            setCenterMap();
        }
    }

    @Override
    public void setMarginMapsDefault() {
        if (!isDisabledWork()) {
            if (mapView != null && isVisible()) {
                if (mapView.getContext() != null && mapYandex != null) {
                    if (mapViewHeight == -1) mapViewHeight = mapView.getHeight();
                    g fragment = getParentFragment();
                    if (search == null) {
                        if (fragment instanceof V3FRoute) {
                            V3FRoute v3FRoute = (V3FRoute) getParentFragment();
                            mapView.setPadding(0, 0, 0, getPX(v3FRoute.getPageDP()));
                        }
                    }
                }
            }
        }
    }

    /**
     * Picks the padding by search mode: null delegates to the public method, "searshCar" uses 60
     * bottom, "searsh" uses 0, and any other string leaves the padding as it is. requestLayout
     * runs in every case.
     */
    private void setMarginMapsDefault(boolean isPage0) {
        if (mapView != null && isVisible()) {
            if (mapView.getContext() != null && mapYandex != null) {
                this.isPage0 = isPage0;
                if (mapViewHeight == -1) mapViewHeight = mapView.getHeight();
                if (search == null) {
                    setMarginMapsDefault();
                } else {
                    if ("searshCar".equals(search)) {
                        mapView.setPadding(0, 0, 0, getPX(60));
                    } else if ("searsh".equals(search)) {
                        mapView.setPadding(0, 0, 0, getPX(0));
                    }
                }
                mapView.requestLayout();
            }
        }
    }

    /**
     * finished is MapKit's flag. A finished move runs the idle handling. The first in-progress
     * update after it clears every map object.
     */
    @Override
    public void onCameraPositionChanged(@NonNull Map map, @NonNull CameraPosition cameraPosition, @NonNull CameraUpdateSource cameraUpdateSource, boolean finished) {
        // Targets that client data flags as disabled are ignored completely: they neither run idle
        // handling nor use up the armed marker clearing.
        if (!Injector.getClientData().isLatLngDisabled(cameraPosition.getTarget())) {
            if (finished) {
                statusChangePosition = true;
                onCameraIdle(cameraPosition);
            } else if (statusChangePosition) {
                statusChangePosition = false;
                clearMarkers();
            }
        }
    }

    /**
     * Fetches the map once, pins the logo to the bottom left, and registers the camera listener
     * except in "searshCar" mode, where idle handling therefore never runs. After that, the camera
     * either restores the stored zoom and goes to the device location, or, if a marker location is
     * already known, moves straight to it at the stored zoom.
     */
    private void recreateMaps() {
        if (mapView != null && isVisible()) {
            if (mapYandex == null) {
                mapYandex = mapView.getMap();
                mapObjects = mapYandex.getMapObjects();
                mapYandex.getLogo().setAlignment(new Alignment(HorizontalAlignment.LEFT, VerticalAlignment.BOTTOM));
                if (!"searshCar".equals(search)) {
                    mapYandex.addCameraListener(this);
                }
            }
            if (!Injector.getClientData().isNotNullmarkerLocation) {
                setZoom(Injector.getSettingsStore().getZoomMaps());
                setMyLocation();
            } else {
                LatLng latLng = Injector.getClientData().getMarkerLocation();
                CameraPosition cameraPosition = new CameraPosition(new Point(latLng.latitude, latLng.longitude), Injector.getSettingsStore().getZoomMaps(), 0, 0);
                mapYandex.move(cameraPosition);
            }
        }
    }

    /**
     * Fallback chain for the camera centre: the stored marker location, then the device's current
     * location, then BuildConfig.defaultLatLon, read as [latitude, longitude]. It always keeps the
     * current zoom. In the normal mode a fallback point is also saved as the marker location. If
     * all three are missing, the camera does not move.
     */
    private void setCenterMap() {
        if (!isDisabledWork()) {
            if (Injector.getClientData().getMarkerLocation() != null) {
                LatLng latLng = Injector.getClientData().getMarkerLocation();
                CameraPosition cameraPosition = new CameraPosition(new Point(latLng.latitude, latLng.longitude), getZoom(), 0, 0);
                mapYandex.move(cameraPosition);
            } else {
                Location location = App.app.mMyGoogleLocation.showCurrentLocation();
                if (location != null) {
                    LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                    if (search == null) {
                        Injector.getClientData().setMarkerLocation(latLng);
                    }
                    CameraPosition cameraPosition = new CameraPosition(new Point(latLng.latitude, latLng.longitude), getZoom(), 0, 0);
                    mapYandex.move(cameraPosition);
                } else {
                    Double[] defaultLatLon = BuildConfig.defaultLatLon;
                    if (defaultLatLon != null) {
                        LatLng latLng = new LatLng(defaultLatLon[0], defaultLatLon[1]);
                        if (search == null) {
                            Injector.getClientData().setMarkerLocation(latLng);
                        }
                        CameraPosition cameraPosition = new CameraPosition(new Point(latLng.latitude, latLng.longitude), getZoom(), 0, 0);
                        mapYandex.move(cameraPosition);
                    }
                }
            }
        }
    }

    @Override
    public void initMapReady(GoogleMap googleMap, boolean isPage0) {
        if (!isDisabledWork()) {
            initMapReady(isPage0);
        }
    }

    public void setMemoryZoomMaps() {
        if (mapYandex != null && mapYandex.getCameraPosition() != null) {
            float zoom = mapYandex.getCameraPosition().getZoom();
            Injector.getSettingsStore().setZoomMaps(zoom);
        }
    }

    @Override
    public void setMyLocation() {
        if (!isDisabledWork()) {
            Location location = App.app.mMyGoogleLocation.getMLocation();
            boolean isReturn = super.initSetMyLoation(location);
            if (!isReturn) {
                responseValidateMyLoc(location);
            }
        }
    }

    private float getZoom() {
        // Reads the live camera zoom, so mapYandex has to be set already.
        return mapYandex.getCameraPosition().getZoom();
    }

    private void setZoom(float zoom) {
        // Changes only the zoom: the target, azimuth and tilt are copied, and the move is not
        // animated.
        CameraPosition cameraPosition = mapYandex.getCameraPosition();
        CameraPosition newCameraPos = new CameraPosition(
                cameraPosition.getTarget(),
                zoom,
                cameraPosition.getAzimuth(),
                cameraPosition.getTilt());
        mapYandex.move(newCameraPos);
    }

    @Override
    public void showDrivers(final List<Driver> drivers) {
        if (Injector.getClientData().getMarkerLocation() != null && mapView != null && drivers != null && drivers.size() != 0) {
            //если отображение во вкладки машины то двигать карту не будем
            if (search == null && BuildConfig.zoomMaxMapsCarList != null && BuildConfig.zoomMinMapsCarList != null) {
                zoomToBounds(drivers);
            }
            posAnimate = 0;
            alphaMarker[0] = 0.3f;
            clearMarkers();
            forAnimate(drivers);
        }
    }

    /**
     * Builds a box centred on the marker location whose half-sizes are the largest latitude and
     * longitude gaps to any driver, plus 0.001. For a marker at (55.750, 37.600) and drivers at
     * (55.755, 37.610) and (55.748, 37.590), the half-sizes are 0.006 and 0.011. That gives
     * south-west (55.744, 37.589) and north-east (55.756, 37.611).
     */
    private void zoomToBounds(List<Driver> driverList) {
        // Raised before the move. The idle event that follows still updates client data, but it
        // skips the route-helper calls until the 500 ms timer clears the flag.
        isDisabledCameraIdle = true;
        Point centerLatLng = new Point(Injector.getClientData().getMarkerLocation().latitude, Injector.getClientData().getMarkerLocation().longitude);
        double lonSpanMax = 0, latSpanMax = 0;//начальная зона видимости
        for (Driver tempDriver : driverList) {//увеличение зоны видимости
            GpsPosition gpsPosition = tempDriver.location;
            double latSpanTemp = Math.abs(Injector.getClientData().getMarkerLocation().latitude - gpsPosition.lat);
            double lonSpanTemp = Math.abs(Injector.getClientData().getMarkerLocation().longitude - gpsPosition.lon);
            if (latSpanTemp > latSpanMax) latSpanMax = latSpanTemp;
            if (lonSpanTemp > lonSpanMax) lonSpanMax = lonSpanTemp;
        }
        latSpanMax = latSpanMax + 0.001;
        lonSpanMax = lonSpanMax + 0.001;
        double south = centerLatLng.getLatitude() - latSpanMax;
        double west = centerLatLng.getLongitude() - lonSpanMax;
        double north = centerLatLng.getLatitude() + latSpanMax;
        double east = centerLatLng.getLongitude() + lonSpanMax;
        BoundingBox boundingBox = new BoundingBox(new Point(south, west), new Point(north, east));
        CameraPosition position = mapView.getMap().cameraPosition(boundingBox);
        //если даже при автоматической регулировке будет превышена евдленность то карта сама приблизается до максимального значения.... тоесть в зоне видимости.
        if (position.getZoom() > BuildConfig.zoomMaxMapsCarList) {
            position = new CameraPosition(position.getTarget(),
                    BuildConfig.zoomMaxMapsCarList,
                    position.getAzimuth(),
                    position.getTilt());
        }
        mapView.getMap().move(position);
        mapView.invalidate();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isDisabledCameraIdle = false;
            }
        }, 500);
    }

    private void forAnimate(final List<Driver> driverList) {
        // Frames are spaced 28 ms apart, and each frame is posted separately on the main-looper
        // handler.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                bodyAnimDrivers(driverList);
            }
        }, 28);
    }

    /**
     * Each frame posts one placemark per driver, then raises the opacity and advances the counter
     * before those posts run. The frames therefore draw with opacity 0.4, 0.5 and so on up to
     * about 1.0, and with scale steps 1 to 6, then 6 again. That makes seven frames; the seventh
     * does not schedule another.
     */
    private void bodyAnimDrivers(List<Driver> driverList) {
        for (Driver d : driverList) {
            postD(d);
        }
        alphaMarker[0] = alphaMarker[0] + onePX;
        if (posAnimate < 6) {
            posAnimate = posAnimate + 1;
            forAnimate(driverList);
        }
    }

    /**
     * Deferred with post, so posAnimate and alphaMarker are read when the runnable runs, after the
     * scheduling frame has already bumped them. The icon is rotated by the driver's own rotade
     * value.
     */
    private void postD(final Driver driver) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Bitmap icon = Utilites.createScaleIconDrawableToMaps(34, 42, R.drawable.car_icon, posAnimate);
                GpsPosition gpsPosition = driver.location;
                Point point = new Point(gpsPosition.lat, gpsPosition.lon);
                ImageProvider imageProvider = ImageProvider.fromBitmap(rotateBitmap(icon, driver.rotade));
                PlacemarkMapObject placemarkMapObject = mapObjects.addPlacemark(point, imageProvider);
                placemarkMapObject.setOpacity(alphaMarker[0]);
            }
        });
    }

    /**
     * With filtering on, the rotation is smoothed. For angles that are not multiples of 90
     * degrees, the result is sized to the rotated bounds, so it can be larger than the source.
     */
    private Bitmap rotateBitmap(Bitmap icon, float rotateD) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotateD);
        Bitmap b = Bitmap.createBitmap(icon, 0, 0, icon.getWidth(), icon.getHeight(), matrix, true);
        return b;
    }

    /**
     * удаляет все маркеры наличее которых не приемлимо
     */
    @Override
    public void clearMarkers() {
        if (isVisible()) {
            if (mapYandex != null) {
                if (mapObjects == null) {
                    mapObjects = mapYandex.getMapObjects();
                }
                mapObjects.clear();
            }
        }
    }

    @Override
    public void setLatLngBounds(LatLng SouthWest, LatLng NorthEast, boolean animate) {

    }

    @Override
    public void initializeMap(LatLng latLng) {

    }

    @Override
    public void setPaddingButtonMaps(int w, int h, int l, int b) {
    }

    @Override
    public void addMarkerAddress(ArrayList<Address> arrAddress) {
        // Labels are 1-based: the third address gets a marker reading "3". The return leaves the
        // whole method, so anything after the fifth address or after the first address without a
        // position is never drawn.
        if (arrAddress != null && arrAddress.size() != 0) {
            int i = 0;
            for (Address address : arrAddress) {
                if (i == 5 || address == null || address.position == null) return;//не более 5 адресов, на пустом адресе выходим из цикла
                double lat = address.position.lat;
                double lng = address.position.lon;
                ImageProvider imageProvider = ImageProvider.fromBitmap(Utilites.createMarker(initColor(R.color.colorPrimary), initColor(R.color.text_white), (i + 1) + "", initColor(R.color.text_white), 24, 24));
                Point point = new Point(lat, lng);
                mapObjects.addPlacemark(point, imageProvider);
                i++;
            }
        }
    }

    @Override
    public void animateCarForMap(double lat, double lng) {
        // Glides to the point with a 500 ms linear animation at the current zoom, resetting
        // azimuth and tilt to 0. The completion callback does nothing.
        CameraPosition cameraPosition = new CameraPosition(new Point(lat, lng), getZoom(), 0, 0);
        mapYandex.move(cameraPosition,
                new Animation(Animation.Type.LINEAR, 500),
                new Map.CameraCallback() {
                    @Override
                    public void onMoveFinished(boolean b) {

                    }
                });
    }

    @Override
    public void moveCameraZoomMinus() {
        // Zooms out one level, clamped to the map minimum: at 3.5 with a minimum of 2, the result
        // is 2.5; at 2.4 it becomes 2, not 1.4.
        float minZoom = mapYandex.getMinZoom();
        float zoom = getZoom() - 1;
        zoom = zoom < minZoom ? minZoom : zoom;
        setZoom(zoom);
    }

    @Override
    public void moveCameraZoomPlus() {
        // Zooms in one level, clamped to the map maximum in the same way.
        float maxZoom = mapYandex.getMaxZoom();
        float zoom = getZoom() + 1;
        zoom = zoom > maxZoom ? maxZoom : zoom;
        setZoom(zoom);
    }

    @Override
    public void setCenterMaps(LatLng latLng) {
        // Rejects null and any point with a zero latitude or longitude. The camera moves only when
        // the target differs by exact double comparison, and it keeps the zoom, azimuth and tilt.
        if (latLng != null && latLng.latitude != 0 && latLng.longitude != 0) {
            if (!isDisabledWork()) {
                CameraPosition cameraPosition = mapYandex.getCameraPosition();
                Point centr = cameraPosition.getTarget();{
                    if (centr.getLatitude() != latLng.latitude || centr.getLongitude() != latLng.longitude) {
                        Point point = new Point(latLng.latitude, latLng.longitude);
                        CameraPosition cameraPositionN = new CameraPosition(point, getZoom(), cameraPosition.getAzimuth(), cameraPosition.getTilt());
                        mapYandex.move(cameraPositionN);
                    }
                }
            }
        }
    }

    @Override
    public Marker addCarMarker(GpsPosition gpsPosition) {
        return null;
    }

    @Override
    public void addArrayPointToMap(List<Driver> drivers, double[] mark) {
        if (!isDisabledWork() && drivers != null && drivers.size() != 0) {
            if (mapObjects == null) {
                mapObjects = mapYandex.getMapObjects();
            }
            if (arrMarkerCar == null) {//первое добавление
                arrMarkerCar = new ArrayList<>();
            }
            //сразу добавляются на карту
            for (Driver dServer : drivers) {
                boolean isMyLastPlasemark = false;
                lastPlasemark:
                for (PlacemarkMapObject placemarkM : arrMarkerCar) {
                    Object obj = placemarkM.getUserData();
                    Driver dLokal = obj != null ? (Driver) obj : null;
                    // A placemark without user data is compared as id 0.
                    if ((dLokal != null ? dLokal.id : 0) == dServer.id) {//если мы найдем таку жу машину но с другим данными а по апи позиция много не меняется
                        isMyLastPlasemark = true;
                        break lastPlasemark;
                    }
                }
                if (!isMyLastPlasemark) {
                    Bitmap icon = Utilites.createIconDrawableToMaps(34, 42, R.drawable.car_icon);
                    GpsPosition gpsPosition = dServer.location;
                    Point point = new Point(gpsPosition.lat, gpsPosition.lon);
                    ImageProvider imageProvider = ImageProvider.fromBitmap(rotateBitmap(icon, dServer.rotade));
                    PlacemarkMapObject placemark = mapObjects.addPlacemark(point, imageProvider);
                    placemark.setUserData(dServer);
                    arrMarkerCar.add(placemark);
                }
            }
            List<PlacemarkMapObject> listValidated = new ArrayList<>();

            for (PlacemarkMapObject placemarkMapObject : arrMarkerCar) {//обновляем позиции маркеров, отсутствующие в выборке удаляем
                Object obj = placemarkMapObject.getUserData();
                Driver dLokal = obj != null ? (Driver) obj : null;
                boolean isRem = false;
                for (Driver dServer : drivers) {
                    if ((dLokal != null ? dLokal.id : 0) == dServer.id) {
                        Bitmap icon = Utilites.createIconDrawableToMaps(34, 42, R.drawable.car_icon);
                        final GpsPosition gpsPosition = dServer.location;
                        Point point = new Point(gpsPosition.lat, gpsPosition.lon);
                        Driver drServer = (Driver) placemarkMapObject.getUserData();
                        LatLng latLng1 = new LatLng(drServer.location.lat, drServer.location.lon);
                        LatLng latLng2 = new LatLng(dServer.location.lat, dServer.location.lon);
                        double distance = SphericalUtil.computeDistanceBetween(latLng1, latLng2);
                        // The heading is measured from the previously stored driver to the new
                        // one. Placemarks just added in the first pass are 0 m from their own
                        // data, so they keep their initial rotade orientation.
                        if (distance > 10) {//при движении машины если она проехал 10 метров, то она будет повернута по направлению движения
                            ImageProvider imageProvider = ImageProvider.fromBitmap(rotateBitmap(icon, getAzimut(latLng1, latLng2)));
                            placemarkMapObject.setIcon(imageProvider);
                        }
                        placemarkMapObject.setGeometry(point);
                        placemarkMapObject.setUserData(dServer);
                        listValidated.add(placemarkMapObject);
                        isRem = true;
                    }
                }
                if (!isRem) {
                    mapObjects.remove(placemarkMapObject);
                }
            }
            arrMarkerCar.clear();
            arrMarkerCar.trimToSize();
            arrMarkerCar.addAll(listValidated);
        }
    }

    private float getAzimut(LatLng latLng1, LatLng latLng2) {
        // computeHeading gives degrees clockwise from north, and Matrix.postRotate turns clockwise
        // on screen for positive angles, so the icon faces the direction of travel.
        return (float) SphericalUtil.computeHeading(latLng1, latLng2);
    }

    @Override
    public void initPolyline(List<LatLng> ontLtPolyline) {
        //route shadow and line
        if (userLocationLayer != null) {
            if (!userLocationLayer.isEnabled()) {
                setEnabledULoc();
            }
        } else {
            setEnabledULoc();
        }
        // The two polylines share the same points and differ only in colour and in width, getPX(6)
        // against getPX(3). Both live in the shared collection, so clearMarkers also removes the
        // route.
        List<Point> geomertyRoute = new ArrayList<>();
        for (LatLng latLng : ontLtPolyline) {
            Point pointRoute = new Point(latLng.latitude, latLng.longitude);
            geomertyRoute.add(pointRoute);
        }
        Polyline shadowLine = new Polyline(geomertyRoute);
        PolylineMapObject polylineMapObjectShadow = mapObjects.addPolyline(shadowLine);
        polylineMapObjectShadow.setStrokeColor(initColor(R.color.bg_while));
        polylineMapObjectShadow.setStrokeWidth(getPX(6));
        Polyline line = new Polyline(geomertyRoute);
        PolylineMapObject polylineMapObjectPrimary = mapObjects.addPolyline(line);
        polylineMapObjectPrimary.setStrokeColor(initColor(R.color.colorPrimary));
        polylineMapObjectPrimary.setStrokeWidth(getPX(3));
    }

    @Override
    public void exitWork() {
    }

    @Override
    public void initClientDinamiMarkerPos(LatLng latLng) {
        if (clientDinamiMarker == null) {
            Bitmap icon = TintIcons.getBitmap(R.drawable.ic_flag);
            Point point = new Point(latLng.latitude, latLng.longitude);
            ImageProvider imageProvider = ImageProvider.fromBitmap(icon);
            if (mapObjects == null) {
                mapObjects = mapYandex.getMapObjects();
            }
            clientDinamiMarker = mapObjects.addPlacemark(point, imageProvider);
        }
        if (userLocationLayer != null) {
            userLocationLayer.resetAnchor();
        }
        userLocationLayer = mapYandex.getUserLocationLayer();
        userLocationLayer.setEnabled(true);
        userLocationLayer.setHeadingEnabled(true);
        userLocationLayer.setTapListener(this);
        userLocationLayer.setObjectListener(this);
    }

    @Override
    public void setEnabledULoc() {
        if (userLocationLayer != null) {
            userLocationLayer.resetAnchor();
        }
        userLocationLayer = mapYandex.getUserLocationLayer();
        userLocationLayer.setEnabled(true);
        userLocationLayer.setHeadingEnabled(false);
    }

    @Override
    public void setDisabledULoc() {

    }

    @Override
    public void removeClientDinamiMarker(LatLng latLng) {
        if (clientDinamiMarker != null) {
            if (mapObjects != null) {
                mapObjects.remove(clientDinamiMarker);
                clientDinamiMarker = null;
            }
        }
    }

    @Override
    public void removeCarMarker() {

    }

    @Override
    public void clearMarkerCar() {
        if (arrMarkerCar == null) {
            arrMarkerCar = new ArrayList<>();
        }
        for (PlacemarkMapObject marker : arrMarkerCar) {
            mapObjects.remove(marker);
        }
        arrMarkerCar.clear();
        arrMarkerCar.trimToSize();
    }

    @Override
    public void animateHidePinMaps() {

    }

    @Override
    public void onMapTap(@NonNull Map map, @NonNull Point point) {
    }

    @Override
    public void onMapLongTap(@NonNull Map map, @NonNull Point point) {
    }

    @Override
    public void showCarLocation(GpsPosition gpsPosition) {
        Bitmap icon = Utilites.createIconDrawableToMaps(34, 42, R.drawable.car_icon);
        Point point = new Point(gpsPosition.lat, gpsPosition.lon);
        if (placemarkCarLocation == null) {
            setCenterMaps(new LatLng(gpsPosition.lat, gpsPosition.lon));
            final ImageProvider imageProvider = ImageProvider.fromBitmap(icon);
            placemarkCarLocation = mapObjects.addPlacemark(point, imageProvider);
            placemarkCarLocation.setUserData(gpsPosition);
        } else {
            final ImageProvider imageProvider;
            GpsPosition gpsPositionLast = (GpsPosition) placemarkCarLocation.getUserData();
            LatLng latLng1 = new LatLng(gpsPositionLast.lat, gpsPositionLast.lon);
            LatLng latLng2 = new LatLng(gpsPosition.lat, gpsPosition.lon);
            double distance = SphericalUtil.computeDistanceBetween(latLng1, latLng2);
            if (distance > 10) {//при движении машины если она проехал 10 метров, то она будет повернута по направлению движения
                imageProvider = ImageProvider.fromBitmap(rotateBitmap(icon, getAzimut(latLng1, latLng2)));
                placemarkCarLocation.setUserData(gpsPosition);
                placemarkCarLocation.setIcon(imageProvider);
            }
            placemarkCarLocation.setGeometry(point);
        }
    }
}
