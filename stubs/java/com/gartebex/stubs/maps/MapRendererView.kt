/*
 * Keeps a map's camera, zoom, bottom padding and markers, asking its view to redraw when one is
 * set or a marker is added or removed, and draws a grid with each marker's bitmap placed by its
 * anchor. Points convert to and from screen pixels by Web Mercator, measured from the padded
 * center, with the world spanning 256·2^zoom pixels (8,388,608 at zoom 15).
 */
package com.gartebex.stubs.maps

// STAND-IN for the Google Maps renderer, which cannot run here. It keeps the camera, zoom, padding
// and markers, projects points with the Web Mercator projection that map tiles use, and draws a
// plain placeholder: a grid, the markers' bitmaps and the camera's coordinates.

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.view.View
import com.gartebex.map.model.GeoPoint
import com.gartebex.map.model.MapMarker
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.tan

class MapRendererView {

    var camera = GeoPoint(0.0, 0.0)
        set(value) { field = value; view?.invalidate() }
    var zoom = 15.0
        set(value) { field = value; view?.invalidate() }
    var bottomPadding = 0f
        set(value) { field = value; view?.invalidate() }
    var satellite = false
        set(value) { field = value; view?.invalidate() }
    var gesturesEnabled = true
    var resumed = false
        private set

    val markers = LinkedHashMap<String, MapMarker>()

    private var view: View? = null
    private var viewWidth = 0
    private var viewHeight = 0

    fun createView(context: Context): View = MapView(context).also { view = it }

    private inner class MapView(context: Context) : View(context) {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 14f * resources.displayMetrics.density }

        override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
            viewWidth = w
            viewHeight = h
        }

        override fun onDraw(canvas: Canvas) {
            canvas.drawColor(if (satellite) Color.rgb(46, 77, 52) else Color.rgb(232, 228, 216))
            paint.color = Color.rgb(190, 186, 176)
            val step = 48f * resources.displayMetrics.density
            generateSequence(0f) { it + step }.takeWhile { it < w() }.forEach { canvas.drawLine(it, 0f, it, h(), paint) }
            generateSequence(0f) { it + step }.takeWhile { it < h() }.forEach { canvas.drawLine(0f, it, w(), it, paint) }
            markers.values.forEach {
                val p = toScreenPoint(it.location)
                canvas.drawBitmap(it.bitmap, p.x - it.bitmap.width * it.anchorX, p.y - it.bitmap.height * it.anchorY, null)
            }
            paint.color = Color.BLACK
            canvas.drawText("%.6f, %.6f".format(camera.latitude, camera.longitude), 8f, paint.textSize + 8f, paint)
        }

        private fun w() = viewWidth.toFloat()
        private fun h() = viewHeight.toFloat()
    }

    fun resume() { resumed = true }

    fun pause() { resumed = false }

    fun addMarker(marker: MapMarker) {
        markers[marker.id] = marker
        view?.invalidate()
    }

    fun removeMarker(markerId: String) {
        markers.remove(markerId)
        view?.invalidate()
    }

    /** Where the camera's point is drawn: the middle of the part above the bottom padding. */
    fun paddedCenter() = Point(viewWidth / 2, ((viewHeight - bottomPadding) / 2).roundToInt())

    fun toScreenPoint(point: GeoPoint): Point {
        val center = paddedCenter()
        return Point(
            (center.x + (worldX(point.longitude) - worldX(camera.longitude))).roundToInt(),
            (center.y + (worldY(point.latitude) - worldY(camera.latitude))).roundToInt()
        )
    }

    fun fromScreenPoint(point: Point): GeoPoint {
        val center = paddedCenter()
        val x = worldX(camera.longitude) + point.x - center.x
        val y = worldY(camera.latitude) + point.y - center.y
        val latitude = atan(exp(PI * (1 - 2 * y / worldSize()))) * 360 / PI - 90
        return GeoPoint(latitude, x / worldSize() * 360 - 180)
    }

    private fun worldSize() = 256.0 * 2.0.pow(zoom)

    private fun worldX(longitude: Double) = (longitude + 180) / 360 * worldSize()

    private fun worldY(latitude: Double) =
        (1 - ln(tan(PI / 4 + latitude * PI / 360)) / PI) / 2 * worldSize()
}
